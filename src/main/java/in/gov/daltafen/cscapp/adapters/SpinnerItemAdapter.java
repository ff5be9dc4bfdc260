/*
 * Builds every row in code rather than from a layout. getView takes the TextView passed back as
 * convertView, or creates one, then restyles it and fills it from the DropdownItem at that
 * position.
 */
package in.gov.daltafen.cscapp.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.gov.daltafen.cscapp.model.DropdownItem;
import in.gov.daltafen.vlesurvey.R;

import java.util.List;

/**
 * Adapter that shows each DropdownItem as a centred label of at most two lines, with its icon
 * above.
 */
public class SpinnerItemAdapter extends BaseAdapter {
    private Context context;
    private List<DropdownItem> items;

    public SpinnerItemAdapter(Context context, List<DropdownItem> items) {
        this.context = context;
        this.items = items;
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
        // The cast holds because this method only returns TextViews; styling is reapplied on each
        // call so a reused view looks the same as a new one.
        TextView textView = convertView == null ? new TextView(context) : (TextView) convertView;
        textView.setGravity(Gravity.CENTER);
        // The float overload of setTextSize uses scaled pixels, so this is 9sp and follows the
        // user's font size setting.
        textView.setTextSize(9f);
        textView.setMaxLines(2);
        textView.setHintTextColor(context.getColor(R.color.colorViolet));
        textView.setText(items.get(position).getTitle());
        // Icon is drawn above the label
        textView.setCompoundDrawablesWithIntrinsicBounds(0, items.get(position).getIconResId(), 0, 0);
        return textView;
    }
}
