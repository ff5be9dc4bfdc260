/*
 * Binds profile records into rows whose content and tap actions depend on the user type, read from
 * shared preferences on each bind. Type V shows the state, the district with a trailing comma and
 * the group, and its search tap animates the row. Type E shows the address or district, and its
 * search tap opens VleDetailAcceptRejectActivity with the profile as JSON. A field holding the
 * text "null" counts as missing, and updateItems and removeItem change the held list and notify
 * the RecyclerView.
 */
package in.gov.daltafen.cscapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import in.gov.daltafen.cscapp.Activities.AppConstants;
import in.gov.daltafen.cscapp.Activities.VleDetailAcceptRejectActivity;
import in.gov.daltafen.cscapp.model.ProfileData;
import in.gov.daltafen.vlesurvey.R;

import java.util.List;

public class VleVerifyAdapter extends RecyclerView.Adapter<VleVerifyAdapter.VleVerifyViewHolder> {
    private Context context;
    private List<ProfileData> items;
    private SharedPreferences preferences;
    /**
     * Overwritten from preferences on every bind and read by all the type checks below. The
     * default "" matches neither V nor E, so both type-specific blocks at the end are skipped.
     */
    private String userType;

    public VleVerifyAdapter(Context context, List<ProfileData> items) {
        this.context = context;
        this.items = items;
        // Opened once per adapter, but the user type inside is read again on each bind, so a
        // stored change shows on the next bind.
        this.preferences = context.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(VleVerifyViewHolder holder, int position) {
        final ProfileData profile = items.get(position);
        if(profile != null){
            // "V" and "E" are the user types that get different layouts
            userType =preferences.getString("user_type", "");

            // A field equal to the literal string "null" counts as absent. The profile id and
            // full name are compared without a null check, so both must be non-null.
            if(profile.getProfileId().equals("null")){
                holder.code.setText("");
            }else{
                holder.code.setText(profile.getProfileId());
            }

            if(profile.getFullName().equals("null")){
                holder.name.setText("");
            }else{
                holder.name.setText(profile.getFullName());
            }

            // The state is checked first: if it is null, empty or "null", the address view is
            // cleared for every user type, even an E user with a usable address. Otherwise type V
            // shows the state, and other types go on to the address check.
            if(profile.getState() != null && !profile.getState().isEmpty() && !profile.getState().equals("null")){
                if(userType.equals("V")){
                    holder.address.setText(profile.getState());
                }else{
                    // A usable address is written only for type E, matched ignoring case; a
                    // missing address clears the view.
                    if(profile.getAddress() != null && !profile.getAddress().isEmpty() && !profile.getAddress().equals("null")){
                        if(userType.equalsIgnoreCase("E")){
                            holder.address.setText(profile.getAddress());
                        }
                    }else{
                        holder.address.setText("");
                    }
                }
            }else{
                holder.address.setText("");
            }


            // With a usable district, type V shows it with a trailing comma, so "Pune" becomes
            // "Pune, ". Type E shows the district only when the address is missing and hides it
            // otherwise.
            if(profile.getDistrict() != null && !profile.getDistrict().isEmpty() && !profile.getDistrict().equals("null")){
                if(userType.equals("V")){
                    holder.district.setText(profile.getDistrict() +", ");
                }else if(userType.equalsIgnoreCase("E")){
                    if(profile.getAddress() != null && !profile.getAddress().isEmpty() && !profile.getAddress().equals("null")){
                        holder.district.setVisibility(View.GONE);
                    }else{
                        holder.district.setVisibility(View.VISIBLE);
                        holder.district.setText(profile.getDistrict());
                    }
                }
            }else{
                holder.district.setText("");
            }

            // The designation is compared to "null" ignoring case, while the profile id and full
            // name use an exact match.
            if(profile.getDesignation() != null && !profile.getDesignation().isEmpty() && !profile.getDesignation().equalsIgnoreCase("null")){
                holder.designation.setText(profile.getDesignation());
                holder.designation.setVisibility(View.VISIBLE);
            }else{
                holder.designation.setVisibility(View.GONE);
            }

            holder.interest.setText(profile.getCreationDate());
            // Clearing the listener first matters because rows are recycled: without it, a profile
            // whose mobile is "null" would dial the number of the profile the row showed before.
            holder.callButton.setOnClickListener(null);
            if(!profile.getMobile().equals("null")){
                holder.callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:"+profile.getMobile()));
                        context.startActivity(intent);
                    }
                });
            }

            // Cleared for the same recycling reason; a listener is set only when both coordinates
            // differ from "null".
            holder.directionButton.setOnClickListener(null);
            if(!profile.getGeoLat().equals("null") && !profile.getGeoLong().equals("null") ){
                holder.directionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String uri = "http://maps.google.com/maps?q=loc:" +
                                profile.getGeoLat() + ","+profile.getGeoLong()+" (" + "VleAddress"+ ")";
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(uri));
                        // Setting the class pins the intent to the Google Maps app's activity; if
                        // that app is not installed, startActivity throws
                        // ActivityNotFoundException.
                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        context.startActivity(intent);
                    }
                });
            }

            holder.searchImage.setText(profile.getInitial());

            // Initial badges alternate by position: even positions such as 0 and 2 are tinted red,
            // odd ones blue.
            if (position%2==0){
                holder.searchImage.getBackground().setTint(context.getColor(R.color.profile_red));

            }
            else {
                holder.searchImage.getBackground().setTint(context.getColor(R.color.profile_blue));

            }

            // For type V the directions button is hidden and the group label shown, and the search
            // tap slides rl_Layout in from the left over 2000 ms.
            if(userType.equals("V")){
                holder.directionButton.setVisibility(View.GONE);
                holder.employeeGroup.setVisibility(View.VISIBLE);
                holder.employeeGroup.setText(profile.getVleGroup());

                holder.searchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Animation slide;
                        slide = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
                        slide.setDuration(2000);
                        holder.itemView.findViewById(R.id.rl_Layout).startAnimation(slide);

                        // Keep the overlay visible while the slide animation runs
                        new CountDownTimer(2000, 100)
                        {

                            // Each tick, every 100 ms across the same 2000 ms, sets frameLayout
                            // visible again. onFinish then makes it INVISIBLE, which keeps its
                            // space in the layout.
                            public void onTick(long millisUntilFinished)
                            {
                                holder.itemView.findViewById(R.id.frameLayout).setVisibility(View.VISIBLE);
                            }

                            public void onFinish()
                            {
                                holder.itemView.findViewById(R.id.frameLayout).setVisibility(View.INVISIBLE);
                            }
                        }.start();
                    }
                });
            }

            if(userType.equals("E")){
                holder.employeeGroup.setVisibility(View.GONE);
                holder.searchButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, VleDetailAcceptRejectActivity.class);
                        // The whole profile travels as a Gson JSON string under the extra key
                        // "Model", so the receiving screen has to parse it back with the same
                        // field names.
                        intent.putExtra("Model", new Gson().toJson(profile));
                        // NEW_TASK lets startActivity run from a context that is not an Activity;
                        // CLEAR_TOP finishes any activities above an existing instance of the
                        // target in its task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                });
            }

                // Made visible first so a row hidden for an earlier profile shows again. M or Male
                // picks the male icon and F or Female the female one, in any case, and any other
                // value hides the image.
                holder.gender.setVisibility(View.VISIBLE);
                if (profile.getGender().equalsIgnoreCase("M") || profile.getGender().equalsIgnoreCase("Male")) {
                    holder.gender.setImageResource(R.drawable.ic_male);
                } else if (profile.getGender().equalsIgnoreCase("F") || profile.getGender().equalsIgnoreCase("Female")) {
                    holder.gender.setImageResource(R.drawable.ic_female);
                } else {
                    holder.gender.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public VleVerifyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_vle_verify_new, parent, false);
        return new VleVerifyViewHolder(view);
    }

    /**
     * Swaps in the new list itself and redraws every row, since notifyDataSetChanged carries no
     * detail of what changed.
     */
    public void updateItems(List<ProfileData> newItems) {
        this.items = newItems;
        this.notifyDataSetChanged();
    }

    /**
     * Removes from the held list, so that list must be modifiable and the position in range.
     * notifyItemRemoved animates the row out and moves later rows up by one.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Looks up each row's views once at creation, so binds only set text, visibility and listeners
     * on these cached references.
     */
    public class VleVerifyViewHolder extends RecyclerView.ViewHolder {
        private TextView code,district;
        private TextView name;
        private TextView address;
        private TextView interest;
        private TextView searchImage;
        private TextView designation;
        private TextView employeeGroup;
        ImageView gender;
        LinearLayout searchButton;
        LinearLayout callButton;
        LinearLayout directionButton;

        public VleVerifyViewHolder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();

            RelativeLayout layout = itemView.findViewById(R.id.rl_Layout);
            code = itemView.findViewById(R.id.tv_Code_VleNew);
            gender =itemView.findViewById(R.id.iv_gender);
            name = itemView.findViewById(R.id.tv_Name_VleNew);
            address = itemView.findViewById(R.id.tv_Address_VleNew);
            interest = itemView.findViewById(R.id.tv_Interest_VleNew);
            district = itemView.findViewById(R.id.tv_district);
            searchImage = itemView.findViewById(R.id.tv_search_image);
            searchButton = itemView.findViewById(R.id.ll_Searchh_VleNew);
            designation = itemView.findViewById(R.id.tv_designation);
            employeeGroup = itemView.findViewById(R.id.tv_emp_group);
            callButton = itemView.findViewById(R.id.call_button);
            directionButton = itemView.findViewById(R.id.direction_button);
        }
    }
}
