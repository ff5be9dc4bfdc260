package in.gov.daltafen.cscapp.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.gov.daltafen.cscapp.AppRunner;
import in.gov.daltafen.cscapp.TestBackend;
import in.gov.daltafen.cscapp.database.userset.UserSetDatabase;
import in.gov.daltafen.cscapp.database.geostate.GeoState;
import in.gov.daltafen.cscapp.database.geostate.GeoStateHelper;
import in.gov.daltafen.cscapp.database.vleqc.VleQcHelper;
import in.gov.daltafen.cscapp.model.ProfileData;
import in.gov.daltafen.vlesurvey.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BrowseVleNewActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Registers the user and opens the browse screen as the dashboard's browse card does. */
    public static Activity open(Context context, String userId) throws Exception {
        TestBackend.registerUser(context, userId);
        return AppRunner.start(new Intent(context, BrowseVleNewActivity.class));
    }

    /** Waits for the fetched list, then lays the rows out. */
    public static RecyclerView list(Activity screen) throws Exception {
        RecyclerView recycler = screen.findViewById(R.id.rv_Search_Vle_Verify);
        assertTrue(AppRunner.waitFor(() -> recycler.getAdapter() != null));
        layout(recycler);
        return recycler;
    }

    public static void layout(RecyclerView recycler) {
        shadowOf(Looper.getMainLooper()).idle();
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 4000);
    }

    public static String text(RecyclerView recycler, int position, int id) {
        return ((TextView) recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static List<String> names(RecyclerView recycler) {
        layout(recycler);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            names.add(text(recycler, i, R.id.tv_Name_VleNew));
        }
        return names;
    }

    /** The text a person sees in the spinner's row. */
    private static String label(Spinner spinner, int position) {
        View row = spinner.getAdapter().getView(position, null, spinner);
        return ((TextView) row.findViewById(spinner.getId() == R.id.sp_State ? R.id.textView : R.id.tv_GramPanchayat)).getText().toString();
    }

    private void saveStates() {
        GeoStateHelper states = new GeoStateHelper(context);
        states.saveState(new GeoState("09", "Uttar Pradesh", "S", "UP", "146", "Lucknow", "4589838", "1200", "Y"));
        states.saveState(new GeoState("09", "Uttar Pradesh", "S", "UP", "147", "Kanpur Nagar", "4581268", "950", "Y"));
        states.saveState(new GeoState("10", "Bihar", "S", "BR", "201", "Patna", "5838465", "1100", "Y"));
    }

    @Test
    public void employeeBrowsesVlesFetchedIntoTheQcStore() throws Exception {
        Activity screen = open(context, "EMP0000001");
        RecyclerView recycler = list(screen);

        assertEquals("Browse VLEs", ((TextView) screen.findViewById(R.id.tv_MainTitle)).getText().toString());
        assertEquals(Arrays.asList("Arjun Singh", "Kavita Rani", "Manoj Yadav", "Meena Kumari"), names(recycler).subList(0, 4));
        assertEquals("CSC100000002", text(recycler, 0, R.id.tv_Code_VleNew));
        assertEquals("Village Itaunja", text(recycler, 0, R.id.tv_Address_VleNew));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        List<ProfileData> stored = new VleQcHelper(context).getAllVleQc();
        assertEquals(recycler.getAdapter().getItemCount(), stored.size());
        assertEquals("Meena Kumari", stored.get(0).getFullName());
        assertEquals("0", stored.get(0).getStatus());
    }

    @Test
    public void vleBrowsesEmployeesGroupedByDesignation() throws Exception {
        Activity screen = open(context, "123456789012");
        RecyclerView recycler = list(screen);

        assertEquals("Browse CSCs", ((TextView) screen.findViewById(R.id.tv_MainTitle)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_Filter).getVisibility());
        assertEquals(Arrays.asList("Ravi Kumar", "Deepak Mishra", "Sunita Verma", "Anil Gupta", "Pooja Sharma",
                "Bharat Lal", "Chetan Das"), names(recycler));
        assertEquals("Uttar Pradesh", text(recycler, 0, R.id.tv_Address_VleNew));
        assertEquals("DM", text(recycler, 0, R.id.tv_emp_group));
    }

    @Test
    public void stateDistrictAndTextFilters() throws Exception {
        saveStates();
        Activity screen = open(context, "EMP0000002");
        RecyclerView recycler = list(screen);
        Spinner states = screen.findViewById(R.id.sp_State);
        Spinner districts = screen.findViewById(R.id.sp_GramPanchayat);

        screen.findViewById(R.id.tv_Filter).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_spinner1).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ed_CscId).getVisibility());
        assertEquals(3, states.getAdapter().getCount());
        states.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Patna", label(districts, 1));
        districts.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        recycler = screen.findViewById(R.id.rv_Search_Vle_Verify);
        assertEquals(Arrays.asList("Kavita Rani", "Manoj Yadav"), names(recycler));

        screen.findViewById(R.id.iv_Search).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ed_CscId).getVisibility());
        ((EditText) screen.findViewById(R.id.ed_CscId)).setText("csc1000000");
        assertTrue(names(recycler).containsAll(Arrays.asList("Arjun Singh", "Meena Kumari")));
        assertFalse(names(recycler).contains("Kavita Rani"));
    }

    @Test
    public void swipeRightRemovesTheRowAndLeftRevealsItsLayer() throws Exception {
        Activity screen = open(context, "EMP0000001");
        RecyclerView recycler = list(screen);
        int count = recycler.getAdapter().getItemCount();

        swipe(recycler, 0, 300);
        assertEquals(count - 1, recycler.getAdapter().getItemCount());
        assertNotEquals("Arjun Singh", names(recycler).get(0));

        swipe(recycler, 1, -300);
        assertEquals(count - 1, recycler.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, recycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.frameLayout).getVisibility());
        assertEquals(count, new VleQcHelper(context).countVleQc());
    }

    /** A quick drag of the row by dx, as a finger does. */
    private static void swipe(RecyclerView recycler, int position, int dx) {
        View row = recycler.findViewHolderForAdapterPosition(position).itemView;
        float x = 240;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 5; step++) {
            recycler.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x + dx * step / 5f, y, 0));
        }
        recycler.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        layout(recycler);
    }

    @Test
    public void stateChoicesFollowTheDesignationAndItsFilterSettings() throws Exception {
        saveStates();
        // Offline: each user's screen starts without a stored list.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Spinner states = open(context, "EMP0000003").findViewById(R.id.sp_State);
        assertEquals(2, states.getAdapter().getCount());
        assertEquals("Bihar", label(states, 1));

        // A designation with no filter settings gets only the placeholder. Each user is on a
        // fresh install: the stored user is encrypted with its own key.
        context.deleteDatabase("user_set.db");
        Activity screen = open(context, "EMP0000004");
        assertEquals(1, ((Spinner) screen.findViewById(R.id.sp_State)).getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_Filter).getVisibility());

        context.deleteDatabase("user_set.db");
        assertEquals(View.GONE, open(context, "EMP0000001").findViewById(R.id.tv_Filter).getVisibility());

        // Settings naming the mode but no states give only the placeholder.
        context.deleteDatabase("user_set.db");
        TestBackend.registerUser(context, "EMP0000003");
        new UserSetDatabase(context).getWritableDatabase().execSQL("UPDATE user_set SET state_charge = '{\"filter\":\"S\"}'");
        screen = AppRunner.start(new Intent(context, BrowseVleNewActivity.class));
        assertEquals(1, ((Spinner) screen.findViewById(R.id.sp_State)).getAdapter().getCount());
    }

    @Test
    public void failedFetchClosesTheDialogAndLeavesTheFilterUsable() throws Exception {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity screen = open(context, "EMP0000002");
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        screen.findViewById(R.id.tv_Filter).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_spinner1).getVisibility());
        assertEquals(0, new VleQcHelper(context).countVleQc());
    }
}
