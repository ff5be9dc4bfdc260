/*
 * Supplies a spinner with one inflated row per string in the given list, and that row's text view
 * holds the string.
 */
package in.gov.daltafen.cscapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.gov.daltafen.vlesurvey.R;

import java.util.List;

/**
 * Spinner adapter that shows one name per row, in list order.
 */
public class GramPanchayatAdapter extends BaseAdapter {
    /**
     * The caller's list, read on each getCount and getView call, so its current size sets the
     * number of rows.
     */
    List<String> items;
    LayoutInflater inflater;

    public GramPanchayatAdapter(Context context, List<String> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no view from an
        // earlier position carries over.
        View view = inflater.inflate(R.layout.itemcustom_gram_panchayat, null);
        TextView names = view.findViewById(R.id.tv_GramPanchayat);
        names.setText(items.get(position));

        return view;
    }
}
