package in.gov.daltafen.cscapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.gov.daltafen.cscapp.database.customer.Customer;
import in.gov.daltafen.vlesurvey.R;

import java.util.List;

/**
 * RecyclerView adapter for the customer list. Each row shows name, mobile, service, initial and
 * rating.
 */
public class CustomerListAdapter extends RecyclerView.Adapter<CustomerListAdapter.CustomerViewHolder> {
    private Context context;
    private List<Customer> customers;

    public CustomerListAdapter(Context context, List<Customer> customers) {
        this.context = context;
        this.customers = customers;
    }

    @Override
    public int getItemCount() {
        return customers.size();
    }

    @Override
    public void onBindViewHolder(CustomerViewHolder holder, int position) {
        Customer customer = customers.get(position);
        holder.name.setText(customer.getName());
        holder.mobile.setText(customer.getMobile());
        // The service is wrapped in spaced parentheses, so "Pension" is shown as "( Pension )".
        holder.service.setText("( "+customer.getService()+" )");
        // The initial is the first character of the name. String.valueOf turns it into text; a
        // char passed straight to setText would widen to int and be taken as a string resource ID.
        holder.initial.setText(String.valueOf(customer.getName().charAt(0)));
        // The rating arrives as a string. If it is not numeric, the bar shows no stars rather
        // than the value of the customer this recycled row showed before.
        try {
            holder.rating.setRating(Float.parseFloat(customer.getRating()));
        }
        catch (NumberFormatException e){
            holder.rating.setRating(0);
            e.printStackTrace();
        }
    }

    @Override
    public CustomerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_customer_list, parent, false);
        return new CustomerViewHolder(view);
    }

    public class CustomerViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView service;
        private TextView initial;
        private TextView mobile;
        RatingBar rating;

        public CustomerViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_Name);
            service = itemView.findViewById(R.id.tv_Service);
            initial = itemView.findViewById(R.id.tv_search_image);
            mobile = itemView.findViewById(R.id.tv_Mobile);
            rating = itemView.findViewById(R.id.rb_Rating);
        }
    }
}
