package in.gov.daltafen.cscapp.Activities;

import static in.gov.daltafen.cscapp.Activities.SurveyFixture.answer;
import static in.gov.daltafen.cscapp.Activities.SurveyFixture.click;
import static in.gov.daltafen.cscapp.Activities.SurveyFixture.dialogText;
import static in.gov.daltafen.cscapp.Activities.SurveyFixture.idle;
import static in.gov.daltafen.cscapp.Activities.SurveyFixture.next;
import static in.gov.daltafen.cscapp.Activities.SurveyFixture.rate;
import static in.gov.daltafen.cscapp.Activities.SurveyFixture.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import in.gov.daltafen.cscapp.AppRunner;
import in.gov.daltafen.cscapp.TestBackend;
import in.gov.daltafen.cscapp.database.customer.Customer;
import in.gov.daltafen.cscapp.database.customer.CustomerDatabase;
import in.gov.daltafen.cscapp.database.rating.RatingDatabase;
import in.gov.daltafen.vlesurvey.R;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomerDetailActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Types the name and mobile, picks the service (none when null) and clicks Next. */
    private static void fill(Activity form, String name, String mobile, String service) {
        ((EditText) form.findViewById(R.id.ed_Name)).setText(name);
        ((EditText) form.findViewById(R.id.ed_Mobileno)).setText(mobile);
        RadioGroup services = form.findViewById(R.id.rg_Services);
        for (int i = 0; service != null && i < services.getChildCount(); i++) {
            if (((RadioButton) services.getChildAt(i)).getText().toString().equals(service)) {
                click(services.getChildAt(i));
            }
        }
        click(form.findViewById(R.id.mb_question_submit));
    }

    private static SurveyQuestionActivity questions(Activity form) throws Exception {
        SurveyQuestionActivity screen = (SurveyQuestionActivity) AppRunner.next(form, Duration.ZERO);
        idle();
        return screen;
    }

    @Test
    public void customerFormChecksItsFieldsThenTheFeedbackIsSentWithTheTypedMobile() throws Exception {
        TestBackend.registerUser(context, "123456789012");
        SurveyFixture.storeQuestions(context, "V");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(26.85);
        here.setLongitude(80.95);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Activity form = AppRunner.start(new Intent(context, CustomerDetailActivity.class));
        assertEquals("Customer feedback", ((TextView) form.findViewById(R.id.tv_title)).getText().toString());
        fill(form, "", "", null);
        assertEquals("Please enter your name.", dialogText());
        fill(form, "Asha Devi", "98765", null);
        assertEquals("Please enter your 10 digit mobile number.", dialogText());
        fill(form, "Asha Devi", "9876501234", null);
        assertEquals("Please select you service.", dialogText());
        fill(form, "Asha Devi", "9876501234", "PMG Disha");

        SurveyQuestionActivity screen = questions(form);
        assertEquals("Customer", ((TextView) screen.findViewById(R.id.tv_screen_title)).getText().toString());
        assertEquals("2026-01-01", ((TextView) screen.findViewById(R.id.tv_EndDate)).getText().toString());
        rate(screen, 4);
        next(screen);
        answer(screen, "Yes");
        next(screen);
        submit(screen);
        assertTrue(AppRunner.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null));
        assertEquals(SuccessActivity.class, AppRunner.next(screen, Duration.ZERO).getClass());

        Map<String, String> sent = SurveyFixture.lastReceived();
        assertEquals("CUSTOMER|Asha Devi|9876501234|4.0|Yes|26.85|80.95", sent.get("data_set") + "|" + sent.get("cust_name") + "|"
                + sent.get("cust_mobile") + "|" + sent.get("q1") + "|" + sent.get("q2") + "|" + sent.get("geo_lat") + "|" + sent.get("geo_long"));
        Customer kept = new CustomerDatabase(context).getCustomers().get(0);
        assertEquals("Asha Devi|9876501234|4|PMG Disha", kept.getName() + "|" + kept.getMobile() + "|" + kept.getRating() + "|" + kept.getService());
        assertEquals(1, new RatingDatabase(context).getAllRatings().get(0).getFourStar());
    }

    @Test
    public void employeeReviewIsSentAsVleFeedback() throws Exception {
        TestBackend.registerUser(context, "EMP0000001");
        SurveyFixture.storeQuestions(context, "E");
        Activity form = AppRunner.start(new Intent(context, CustomerDetailActivity.class));
        fill(form, "Mohan Lal", "9000012345", "Other");
        SurveyQuestionActivity screen = questions(form);
        assertEquals("Vle Review", ((TextView) screen.findViewById(R.id.tv_screen_title)).getText().toString());
        rate(screen, 5);
        next(screen);
        next(screen);
        submit(screen);
        assertTrue(AppRunner.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null));

        Map<String, String> sent = SurveyFixture.lastReceived();
        assertEquals("VLE|EMP0000001|NA|5.0|", sent.get("data_set") + "|" + sent.get("usr_id") + "|"
                + sent.get("cust_mobile") + "|" + sent.get("q1") + "|" + sent.get("q2"));
    }
}
