package in.gov.daltafen.cscapp.Activities;

import static in.gov.daltafen.cscapp.Activities.SurveyFixture.answer;
import static in.gov.daltafen.cscapp.Activities.SurveyFixture.click;
import static in.gov.daltafen.cscapp.Activities.SurveyFixture.dialogText;
import static in.gov.daltafen.cscapp.Activities.SurveyFixture.idle;
import static in.gov.daltafen.cscapp.Activities.SurveyFixture.next;
import static in.gov.daltafen.cscapp.Activities.SurveyFixture.page;
import static in.gov.daltafen.cscapp.Activities.SurveyFixture.rate;
import static in.gov.daltafen.cscapp.Activities.SurveyFixture.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.RatingBar;
import android.widget.TextView;

import in.gov.daltafen.cscapp.AppRunner;
import in.gov.daltafen.cscapp.TestBackend;
import in.gov.daltafen.cscapp.database.question.Question;
import in.gov.daltafen.cscapp.database.question.QuestionDatabase;
import in.gov.daltafen.cscapp.database.requestsync.RequestSync;
import in.gov.daltafen.cscapp.database.requestsync.RequestSyncDatabase;
import in.gov.daltafen.cscapp.network.endpoint.ApiUrls;
import in.gov.daltafen.vlesurvey.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SurveyQuestionActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private SurveyQuestionActivity open(String questionId) throws Exception {
        SurveyQuestionActivity screen = (SurveyQuestionActivity) AppRunner.start(
                new Intent(context, SurveyQuestionActivity.class).putExtra("question_id", questionId));
        idle();
        return screen;
    }

    @Test
    public void surveyCardOpensQuestionsWhoseAnswersAreSentAndKept() throws Exception {
        TestBackend.registerUser(context, "123456789012");
        SurveyFixture.storeQuestions(context, "V");
        Activity cards = AppRunner.start(new Intent(context, SurveyNewActivity.class));
        idle();
        click(cards.findViewById(R.id.mb_open_monthly_survey_questions));
        SurveyQuestionActivity screen = (SurveyQuestionActivity) AppRunner.next(cards, Duration.ZERO);
        idle();
        assertEquals("Monthly survey", ((TextView) screen.findViewById(R.id.tv_survey_question_title)).getText().toString());
        assertEquals("2026-01-01", ((TextView) screen.findViewById(R.id.tv_EndDate)).getText().toString());

        answer(screen, "Yes");
        next(screen);
        answer(screen, "Banking", "Pension");
        next(screen);
        answer(screen, "Rampur");
        next(screen);
        rate(screen, 4);
        next(screen);
        submit(screen);
        assertTrue(AppRunner.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null));

        Activity success = AppRunner.next(screen, Duration.ZERO);
        assertEquals(SuccessActivity.class, success.getClass());
        Map<String, String> sent = SurveyFixture.lastReceived();
        assertEquals("123456789012", sent.get("usr_id"));
        assertEquals("VLESURVEY|102|Yes|Banking,Pension|Rampur|4.0|", sent.get("qtype") + "|" + sent.get("qid") + "|"
                + sent.get("q1") + "|" + sent.get("q2") + "|" + sent.get("q3") + "|" + sent.get("q4") + "|" + sent.get("q5"));
    }

    @Test
    public void unansweredRequiredQuestionStopsSubmitAndMissingSetIsReported() throws Exception {
        TestBackend.registerUser(context, "123456789012");
        SurveyFixture.storeQuestions(context, "V");
        SurveyQuestionActivity screen = open("VLESURVEY");
        for (int i = 0; i < 4; i++) {
            next(screen);
        }
        int before = SurveyFixture.receivedCount();
        click(screen.findViewById(R.id.mb_question_submit));
        assertEquals("Please Complete Question 1.", dialogText());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.mb_Close));
        assertEquals(0, screen.viewPager.getCurrentItem());

        // A text of one letter counts as no answer; the optional last question may stay blank.
        answer(screen, "Yes");
        next(screen);
        answer(screen, "Banking");
        next(screen);
        answer(screen, "R");
        next(screen);
        rate(screen, 2);
        next(screen);
        click(screen.findViewById(R.id.mb_question_submit));
        assertEquals("Please Complete Question 3.", dialogText());
        assertEquals(before, SurveyFixture.receivedCount());

        open("EMPSURVEY");
        assertEquals("Questions not available.", dialogText());
    }

    @Test
    public void offlineAnswersAreQueuedAndTheQueuedRequestIsAcceptedLater() throws Exception {
        TestBackend.registerUser(context, "123456789012");
        SurveyFixture.storeQuestions(context, "V");
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        SurveyQuestionActivity screen = open("VLEDAILY");
        answer(screen, "11-50");
        next(screen);
        submit(screen);

        assertEquals(SuccessActivity.class, AppRunner.next(screen, Duration.ZERO).getClass());
        List<RequestSync> queued = new RequestSyncDatabase(context).getAllRequests();
        assertEquals(1, queued.size());
        assertEquals("Daily", queued.get(0).getTag());
        assertEquals(ApiUrls.pullUrl, queued.get(0).getUrl());

        HttpURLConnection post = (HttpURLConnection) new URL(queued.get(0).getUrl()).openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(new JSONObject().put("req_data", queued.get(0).getReqData()).toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("000", new JSONObject(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("res_code"));
        assertEquals("VLEDAILY|11-50", SurveyFixture.lastReceived().get("qtype") + "|" + SurveyFixture.lastReceived().get("q1"));
    }

    @Test
    public void networkErrorClosesTheProgressDialogAndShowsTheError() throws Exception {
        TestBackend.registerUser(context, "123456789012");
        SurveyFixture.storeQuestions(context, "V");
        String pull = ApiUrls.pullUrl;
        ApiUrls.pullUrl = "http://127.0.0.1:9/app/pull";
        try {
            SurveyQuestionActivity screen = open("VLEDAILY");
            answer(screen, "0-10");
            next(screen);
            submit(screen);
            assertTrue(AppRunner.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_error) != null));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // The progress dialog is the one shown before the error.
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            assertFalse(shown.get(shown.size() - 2).isShowing());
            assertFalse(screen.isFinishing());
        } finally {
            ApiUrls.pullUrl = pull;
        }
    }

    @Test
    public void trackerGivesTheDeviceLocationAndLocationOffShowsSettingsAlert() throws Exception {
        TestBackend.registerUser(context, "123456789012");
        SurveyFixture.storeQuestions(context, "V");
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(26.85);
        here.setLongitude(80.95);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
        SurveyQuestionActivity screen = open("CUSTOMER");
        assertEquals(26.85, screen.latitude, 1e-9);
        assertEquals(80.95, screen.longitude, 1e-9);

        shadowOf(locations).setLocationEnabled(false);
        screen = open("CUSTOMER");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void questionPagesTakeAnOddStarCountAndComeBackWhenTheScreenIsRecreated() throws Exception {
        TestBackend.registerUser(context, "123456789012");
        SurveyFixture.storeQuestions(context, "V");
        QuestionDatabase questions = new QuestionDatabase(context);
        Question survey = questions.getQuestionByType("VLESURVEY");
        JSONArray set = new JSONArray(survey.getQuestion());
        set.getJSONObject(3).put("options", new JSONObject().put("stars", "five"));
        survey.setQuestion(set.toString());
        questions.updateByType(survey, "VLESURVEY");
        ActivityController<SurveyQuestionActivity> screen = Robolectric.buildActivity(SurveyQuestionActivity.class,
                new Intent(context, SurveyQuestionActivity.class).putExtra("question_id", "VLESURVEY")).setup();
        idle();
        assertEquals(5, ((RatingBar) page(screen.get(), 3).findViewById(R.id.rating_bar_questions)).getNumStars());

        screen.recreate();
        idle();
        assertEquals("Is your centre open every working day?",
                ((TextView) screen.get().findViewById(R.id.tv_qustion_question)).getText().toString());
    }
}
