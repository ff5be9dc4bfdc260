/*
 * Binds each MessageItem to a RecyclerView row showing its body, title, timestamp and a one-letter
 * avatar. onCreateViewHolder inflates the row without attaching it, and the holder looks up the
 * four text views once. onBindViewHolder overwrites all four on every bind, so a recycled row
 * carries nothing over. The item list is the one given to the constructor and is only read here.
 */
package in.gov.daltafen.cscapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.gov.daltafen.cscapp.model.MessageItem;
import in.gov.daltafen.vlesurvey.R;

import java.util.List;

public class MessageOptAdapter extends RecyclerView.Adapter<MessageOptAdapter.MessageViewHolder> {
    private Context context;
    private List<MessageItem> items;

    public MessageOptAdapter(Context context, List<MessageItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        MessageItem messageOpt = items.get(position);
        holder.body.setText(items.get(position).getContent());
        // When the content starts with the text "null", replaceAll strips every "null" in it, not
        // only the leading one: "nullHello null" becomes "Hello ". The pattern is a regex, but
        // these four letters match literally.
        if (items.get(position).getContent().startsWith("null")) {
            holder.body.setText(items.get(position).getContent().replaceAll("null",""));
        }
        else {
            holder.body.setText(items.get(position).getContent());
        }
        holder.title.setText(items.get(position).getTitle());
        holder.timestamp.setText(items.get(position).getDateTime());

        // Avatar shows the first letter of the title
        String avatar = items.get(position).getTitle();
        // A null or empty title gives "-", so charAt(0) is never called on an empty string.
        if(avatar != null && !avatar.isEmpty()) {
            avatar = String.valueOf(avatar.charAt(0));
        } else {
            avatar = "-";
        }
        holder.avatar.setText(avatar);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_message_opt, parent, false);
        return new MessageViewHolder(view);
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        private TextView body;
        private TextView title;
        private TextView timestamp;
        private TextView avatar;

        public MessageViewHolder(View itemView) {
            super(itemView);
            body = itemView.findViewById(R.id.tv_item_message_otp_body);
            title = itemView.findViewById(R.id.tv_item_message_otp_title);
            timestamp = itemView.findViewById(R.id.tv_item_message_otp_timestamp);
            avatar =itemView.findViewById(R.id.tv_item_message_otp_avatar);
            LinearLayout layout = itemView.findViewById(R.id.ll_otp);
        }
    }
}
