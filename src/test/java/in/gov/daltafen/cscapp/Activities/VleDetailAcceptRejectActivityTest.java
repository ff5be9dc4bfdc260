package in.gov.daltafen.cscapp.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import in.gov.daltafen.cscapp.AppRunner;
import in.gov.daltafen.cscapp.Custom.CustomGridView;
import in.gov.daltafen.cscapp.database.question.Question;
import in.gov.daltafen.cscapp.database.question.QuestionDatabase;
import in.gov.daltafen.cscapp.database.vleqc.VleQcHelper;
import in.gov.daltafen.cscapp.model.ProfileData;
import in.gov.daltafen.vlesurvey.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VleDetailAcceptRejectActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Opens the browse screen as the user and taps the row with the VLE's name. */
    private Activity detail(String userId, String name) throws Exception {
        Activity browse = BrowseVleNewActivityTest.open(context, userId);
        RecyclerView recycler = BrowseVleNewActivityTest.list(browse);
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            if (BrowseVleNewActivityTest.text(recycler, i, R.id.tv_Name_VleNew).equals(name)) {
                recycler.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ll_Searchh_VleNew).performClick();
            }
        }
        return AppRunner.start(shadowOf(browse).getNextStartedActivity());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String status(Context context, String code) {
        for (ProfileData row : new VleQcHelper(context).getAllVleQc()) {
            if (row.getProfileId().equals(code)) {
                return row.getStatus();
            }
        }
        return null;
    }

    private void submitApproved(Activity screen) {
        screen.findViewById(R.id.rb_Approve).performClick();
        screen.findViewById(R.id.check_box).performClick();
        screen.findViewById(R.id.mb_Submit).performClick();
    }

    @Test
    public void showsTheProfileWithItsServices() throws Exception {
        Activity screen = detail("EMP0000001", "Meena Kumari");

        assertEquals("Meena Kumari", text(screen, R.id.tv_Name));
        assertEquals("CSC100000001", text(screen, R.id.tv_Code));
        assertEquals("12 Aminabad Road", text(screen, R.id.tv_Address));
        assertEquals("Aminabad", text(screen, R.id.tv_PanchayatName));
        assertEquals(4.5f, ((RatingBar) screen.findViewById(R.id.rtbProductRating)).getRating(), 0);
        assertEquals(R.drawable.ic_woman, shadowOf(((ImageView) screen.findViewById(R.id.img_view_profile_screen)).getDrawable()).getCreatedFromResId());
        CustomGridView grid = screen.findViewById(R.id.gridView);
        List<String> services = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            services.add(((TextView) grid.getAdapter().getView(i, null, grid)).getText().toString());
        }
        assertEquals(List.of("Digital Seva Portal", "Banking Services", "DigiPay", "Printer"), services);
        assertEquals(View.GONE, screen.findViewById(R.id.tv_services_not_available).getVisibility());
    }

    @Test
    public void acceptLocksTheVleAndMarksItInTheQcStore() throws Exception {
        Activity screen = detail("EMP0000005", "Arjun Singh");

        screen.findViewById(R.id.mb_Submit).performClick();
        assertEquals("Please accept the conditions.", ShadowToast.getTextOfLatestToast());

        submitApproved(screen);
        assertTrue(AppRunner.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null));
        assertEquals(DashboardActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1", status(context, "CSC100000002"));
        assertEquals("0", status(context, "CSC100000001"));
    }

    @Test
    public void surveyOfTheVleStartsFromTheDetail() throws Exception {
        new QuestionDatabase(context).add(new Question("3", "301", "VLEREVIEW", "VLE review", "[]", "O", "1", "1",
                "2099-12-31", "2026-01-01", "2026-01-01", "Admin", "Review of the VLE"));
        Activity screen = detail("EMP0000001", "Kavita Rani");

        screen.findViewById(R.id.mb_StartFeedback).performClick();
        Intent survey = shadowOf(screen).getNextStartedActivity();
        assertEquals(SurveyQuestionActivity.class.getName(), survey.getComponent().getClassName());
        assertEquals("VLEREVIEW", survey.getStringExtra("question_id"));
        assertEquals("VLE review", survey.getStringExtra("tv_titleDaily"));
        assertEquals("Kavita Rani", survey.getStringExtra("CustomerName"));
        assertEquals("CSC200000003", survey.getStringExtra("vle_id"));
    }

    @Test
    public void callsTheVleAndShowsItOnTheMap() throws Exception {
        Activity screen = detail("EMP0000001", "Meena Kumari");

        screen.findViewById(R.id.tv_CallVle).performClick();
        assertEquals("tel:9811111111", shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.mb_Direction).performClick();
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:26.8467,80.9462?q=26.8467%2C80.9462()&z=16", map.getDataString());
    }

    @Test
    public void failedLockClosesTheDialogAndCallStillDialsTheVle() throws Exception {
        Activity screen = detail("EMP0000001", "Meena Kumari");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        submitApproved(screen);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0", status(context, "CSC100000001"));
        screen.findViewById(R.id.tv_CallVle).performClick();
        assertEquals("tel:9811111111", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void missingValuesAreLeftOutAndTheCodeStillShown() throws Exception {
        ProfileData vle = new ProfileData("9", "CSC900000009", "null", "M", "null", "null", "null", "09", "146", "U",
                "null", "null", "G1", "2024-01-15", "2024-06-01", "Y", "null", "null", "null", "null", "null", "null",
                "Uttar Pradesh", "Lucknow", "0", "n", "null");
        Intent intent = new Intent(context, VleDetailAcceptRejectActivity.class).putExtra("Model", new Gson().toJson(vle));
        Activity screen = AppRunner.start(intent);

        assertEquals("", text(screen, R.id.tv_Name));
        assertEquals("CSC900000009", text(screen, R.id.tv_Code));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_Address).getVisibility());
        assertEquals(R.drawable.ic_man, shadowOf(((ImageView) screen.findViewById(R.id.img_view_profile_screen)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_services_not_available).getVisibility());
        screen.findViewById(R.id.mb_Direction).performClick();
        assertEquals("The location of this VLE is not available.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withLocationOffTheDetailAsksToTurnItOn() throws Exception {
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        Activity screen = detail("EMP0000001", "Meena Kumari");

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }
}
