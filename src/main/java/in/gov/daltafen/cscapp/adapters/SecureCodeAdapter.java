/*
 * Shows ContactInfo records in a RecyclerView, one row per record with its secure code, reference
 * number and date time. The holder caches the three text views once. onBindViewHolder then copies
 * the record at the requested position into them, so each bind fully overwrites a recycled row.
 */
package in.gov.daltafen.cscapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.gov.daltafen.cscapp.model.ContactInfo;
import in.gov.daltafen.vlesurvey.R;

import java.util.List;

public class SecureCodeAdapter extends RecyclerView.Adapter<SecureCodeAdapter.SecureCodeViewHolder> {
    private Context context;
    /**
     * Held by reference, so the row count follows the caller's list; positions passed to
     * onBindViewHolder must lie within its current size.
     */
    private List<ContactInfo> items;

    public SecureCodeAdapter(Context context, List<ContactInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SecureCodeViewHolder holder, int position) {
        ContactInfo secureCode = items.get(position);
        holder.secure.setText(secureCode.getSecureCode());
        holder.reference.setText(secureCode.getRefNo());
        // The time view shows the stored date_time (ContactInfo.dateTime).
        holder.time.setText(secureCode.getDateTime());
    }

    @Override
    public SecureCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the layout's own layout parameters
        // and leaves it to RecyclerView to add the view.
        View view = LayoutInflater.from(context).inflate(R.layout.item_securecode, parent, false);
        return new SecureCodeViewHolder(view);
    }

    public class SecureCodeViewHolder extends RecyclerView.ViewHolder {
        private TextView secure;
        private TextView reference;
        private TextView time;

        public SecureCodeViewHolder(View itemView) {
            super(itemView);
            secure = itemView.findViewById(R.id.textview_Secure);
            reference = itemView.findViewById(R.id.textView_Reference);
            time = itemView.findViewById(R.id.textview_Time);
        }
    }
}
