package in.gov.daltafen.cscapp.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import in.gov.daltafen.cscapp.Activities.AppConstants;
import in.gov.daltafen.cscapp.Activities.BrowseVleNewActivityTest;
import in.gov.daltafen.cscapp.Activities.VleDetailAcceptRejectActivity;
import in.gov.daltafen.cscapp.model.ProfileData;
import in.gov.daltafen.vlesurvey.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VleVerifyAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void rowCallsShowsTheWayAndOpensTheDetail() throws Exception {
        Activity screen = BrowseVleNewActivityTest.open(context, "EMP0000001");
        RecyclerView recycler = BrowseVleNewActivityTest.list(screen);
        View row = recycler.findViewHolderForAdapterPosition(0).itemView;

        row.findViewById(R.id.call_button).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9822222222", dial.getDataString());

        row.findViewById(R.id.direction_button).performClick();
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("http://maps.google.com/maps?q=loc:26.9124,80.8721 (VleAddress)", map.getDataString());

        row.findViewById(R.id.ll_Searchh_VleNew).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(VleDetailAcceptRejectActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("CSC100000002", new Gson().fromJson(detail.getStringExtra("Model"), ProfileData.class).getProfileId());
    }

    private static ProfileData profile(String gender, String mobile, String lat) {
        return new ProfileData("1", "CSC1", "Asha", gender, "1990-01-01", mobile, "a@example.in", "09", "146", "U",
                lat, "80.9", "G1", "2024-01-15", "2024-06-01", "Y", "PAN", "GP", "Road", "226018", "{}", "4",
                "Uttar Pradesh", "Lucknow", "0", "A", "");
    }

    @Test
    public void recycledRowKeepsNoOtherRowsActionsAndShowsItsGender() {
        context.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("user_type", "E").commit();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        VleVerifyAdapter adapter = new VleVerifyAdapter(screen, Arrays.asList(
                profile("M", "9811111111", "26.8"), profile("null", "null", "null")));
        VleVerifyAdapter.VleVerifyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(screen), 0);

        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        holder.itemView.findViewById(R.id.call_button).performClick();
        holder.itemView.findViewById(R.id.direction_button).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.iv_gender).getVisibility());

        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.iv_gender).getVisibility());
    }
}
