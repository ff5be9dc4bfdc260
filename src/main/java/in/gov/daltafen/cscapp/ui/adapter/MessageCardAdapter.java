package in.gov.daltafen.cscapp.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.gov.daltafen.cscapp.model.device.DeviceInfo;
import in.gov.daltafen.vlesurvey.R;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class MessageCardAdapter extends RecyclerView.Adapter<MessageCardAdapter.ViewHolder> {

    private Context context;
    private List<DeviceInfo> items;
    private DeviceInfo currentItem;

    public MessageCardAdapter(Context context, List<DeviceInfo> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public MessageCardAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_message_card_message, parent, false);
        return new MessageCardAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageCardAdapter.ViewHolder holder, int position) {

        currentItem = items.get(position);

        if (currentItem.getPostedBy() != null) {
            holder.postedByView.setText(currentItem.getPostedBy());
        }
        if (currentItem.getNoticeImage() != null) {
            String base64Image = new String(currentItem.getNoticeImage(), StandardCharsets.UTF_8);
            if (!base64Image.equals("NA")) {
                Bitmap decodedBitmap = decodeBase64Image(base64Image);
                holder.image.setVisibility(decodedBitmap != null ? View.VISIBLE : View.GONE);
                holder.image.setImageBitmap(decodedBitmap);
            }else
            {
                holder.image.setVisibility(View.GONE);
            }
        } else {
            holder.image.setVisibility(View.GONE);
        }

        if (currentItem.getPostedBy() == null || currentItem.getPostedBy().equalsIgnoreCase("null")) {
            holder.postedByView.setText("");
        }
        if (currentItem.getDisplayDate() != null) {
            holder.dateTimeView.setText(currentItem.getDisplayDate());
        }
        if (currentItem.getTitle() != null) {
            holder.titleView.setText(currentItem.getTitle());
        } else {
            holder.titleView.setText("");
        }
        if (currentItem.getNotice() != null) {
            holder.contentView.setText(currentItem.getNotice());
        } else {
            holder.contentView.setText("");
        }
        if (currentItem.getPriority() != null) {

            if (currentItem.getPriority().equalsIgnoreCase("L")) {
                holder.cardLayout.getBackground().setColorFilter(Color.parseColor("#E1F9FD"), PorterDuff.Mode.SRC_ATOP);
                holder.colorStrip.setBackgroundColor(Color.parseColor("#002100"));
                holder.titleView.setTextColor(Color.parseColor("#002100"));
                holder.contentView.setTextColor(Color.parseColor("#001800"));
                holder.avatarView.getBackground().setTint(Color.parseColor("#45C7F3")); // For Avatar
                holder.dotImage.setImageTintList(ColorStateList.valueOf(Color.parseColor("#45C7F3")));
            }else if (currentItem.getPriority().equalsIgnoreCase("M")) {
                holder.cardLayout.getBackground().setColorFilter(Color.parseColor("#F8F1E1"), PorterDuff.Mode.SRC_ATOP);
                holder.colorStrip.setBackgroundColor(Color.parseColor("#014C72"));
                holder.titleView.setTextColor(Color.parseColor("#014C72"));
                holder.contentView.setTextColor(Color.parseColor("#00283D"));
                holder.avatarView.getBackground().setTint(Color.parseColor("#F7D425")); // For Avatar
                holder.dotImage.setImageTintList(ColorStateList.valueOf(Color.parseColor("#F7D425")));
            }else if (currentItem.getPriority().equalsIgnoreCase("H")) {
                holder.cardLayout.getBackground().setColorFilter(Color.parseColor("#FCE6F3"), PorterDuff.Mode.SRC_ATOP);
                holder.colorStrip.setBackgroundColor(Color.parseColor("#4F4803"));
                holder.titleView.setTextColor(Color.parseColor("#4F4803"));
                holder.contentView.setTextColor(Color.parseColor("#2e2a02"));
                holder.avatarView.getBackground().setTint(Color.parseColor("#F38CAF")); // For Avatar
                holder.dotImage.setImageTintList(ColorStateList.valueOf(Color.parseColor("#F38CAF")));
            }else if (currentItem.getPriority().equalsIgnoreCase("C")) {
                holder.cardLayout.getBackground().setColorFilter(Color.parseColor("#E4FBE9"), PorterDuff.Mode.SRC_ATOP);
                holder.colorStrip.setBackgroundColor(Color.parseColor("#530B39"));
                holder.titleView.setTextColor(Color.parseColor("#530B39"));
                holder.contentView.setTextColor(Color.parseColor("#310622"));
                holder.avatarView.getBackground().setTint(Color.parseColor("#E4FBE9")); // For Avatar
                holder.dotImage.setImageTintList(ColorStateList.valueOf(Color.parseColor("#E4FBE9")));
            }
        }
        if (currentItem.getFirstCharacter() != null) {
            holder.avatarView.setText(currentItem.getFirstCharacter());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView avatarView, postedByView, dateTimeView, titleView, contentView;
        ImageView dotImage;
        private ImageView image;
        private LinearLayout cardLayout;
        View colorStrip;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.tv_message_card_message_avatar);
            cardLayout = itemView.findViewById(R.id.ll_Layout);
            postedByView = itemView.findViewById(R.id.tv_message_card_message_post_by);
            dateTimeView = itemView.findViewById(R.id.tv_message_card_message_date_and_time);
            titleView = itemView.findViewById(R.id.tv_message_card_message_title);
            contentView = itemView.findViewById(R.id.tv_message_card_message_content);
            image = itemView.findViewById(R.id.image_view_message_card_message);
            dotImage = itemView.findViewById(R.id.iv_Dot_Color);
            colorStrip = itemView.findViewById(R.id.view);
        }
    }

    public Bitmap decodeBase64Image(String base64Image) {
        try {
            // Decode the Base64 string into a byte array
            byte[] decodedBytes = Base64.decode(base64Image, Base64.DEFAULT);
            // Create a Bitmap from the decoded byte array
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        } catch (Exception e) {
            // Handle any exception during decoding
            e.printStackTrace();
            return null;
        }
    }
}
