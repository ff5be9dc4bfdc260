/*
 * Drives an image slider of advertisements, where each page shows either a picture decoded from
 * Base64 or a line of text. The slider takes its size from getCount and builds pages through
 * onCreateViewHolder, whose holder looks up the three views once. onBindViewHolder fills them,
 * picking the visible view per item and sending image payloads through decodeBitmap. The title
 * view is hidden on every branch, so only the image or the second text is ever shown.
 */
package in.gov.daltafen.cscapp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarteist.autoimageslider.SliderViewAdapter;

import in.gov.daltafen.cscapp.database.advertisement.Advertisement;
import in.gov.daltafen.vlesurvey.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AdvertisementAdapter extends SliderViewAdapter<AdvertisementAdapter.AdvertisementViewHolder> {

    /**
     * The constructor replaces this with the caller's list itself, not a copy, so getCount and
     * binding read whatever that list holds at the time.
     */
    private List<Advertisement> items = new ArrayList<>();


    public AdvertisementAdapter(Context context, List<Advertisement> items) {
        this.items = items;
    }


    @Override
    public int getCount() {

        return items.size();

    }


    /**
     * Base64 input that cannot be decoded throws IllegalArgumentException, and bytes that form no
     * image make decodeByteArray return null. Both paths yield null, which setImageBitmap treats
     * as clearing the image.
     */
    public Bitmap decodeBitmap(String encodedString) {
        Bitmap bitmap = null;
        try {
            byte[] decodedString = Base64.decode(encodedString, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;

    }

    @Override
    public void onBindViewHolder(AdvertisementViewHolder holder, int position) {


        final Advertisement advertisement = items.get(position);

        // Items with null data show nothing, so a reused view keeps no earlier advertisement.
        if (advertisement.getAdvertiseImage() != null) {


            // The type test ignores case, so "img" or "Img" shows the picture; every other type
            // shows the advertise text instead.
            if (advertisement.getAdvertiseType().equalsIgnoreCase("IMG")) {
                holder.title.setVisibility(View.GONE);
                holder.secondText.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);

                // The image payload is a Base64 string stored as UTF-8 bytes
                String imageText = new String(advertisement.getAdvertiseImage(), StandardCharsets.UTF_8);
                holder.image.setImageBitmap(decodeBitmap(imageText));


            } else {
                holder.image.setVisibility(View.GONE);
                holder.title.setVisibility(View.GONE);
                holder.secondText.setVisibility(View.VISIBLE);
                holder.secondText.setText(advertisement.getAdvertise());

            }
        } else {
            holder.image.setVisibility(View.GONE);
            holder.title.setVisibility(View.GONE);
            holder.secondText.setVisibility(View.GONE);
        }


    }

    @Override
    public AdvertisementViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_advertisement, null);
        return new AdvertisementViewHolder(view);
    }

    class AdvertisementViewHolder extends SliderViewAdapter.ViewHolder {


        ImageView image;
        TextView secondText;
        TextView title;

        public AdvertisementViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.iv_Advertisement_Image);
            this.secondText = itemView.findViewById(R.id.second_advertisement);
            this.title = itemView.findViewById(R.id.tv_Title);
        }
    }
}
