package in.gov.daltafen.cscapp.fragments;

import static in.gov.daltafen.cscapp.Activities.SurveyFixture.click;
import static in.gov.daltafen.cscapp.Activities.SurveyFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.LineChart;

import in.gov.daltafen.cscapp.Activities.AppConstants;
import in.gov.daltafen.cscapp.Activities.SurveyFixture;
import in.gov.daltafen.cscapp.Activities.SurveyQuestionActivity;
import in.gov.daltafen.cscapp.AppRunner;
import in.gov.daltafen.cscapp.TestBackend;
import in.gov.daltafen.vlesurvey.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DailySurveyFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void chartIsDrawnAndButtonsOpenTheUsersDailyAndMonthlyQuestionsAfterRestart() throws Exception {
        TestBackend.registerUser(context, "123456789012");
        SurveyFixture.storeQuestions(context, "V");
        // A restarted app has no registration session.
        AppConstants.userType = null;
        AppCompatActivity host = (AppCompatActivity) AppRunner.start(
                new Intent(context, SurveyQuestionActivity.class).putExtra("question_id", "VLEDAILY"));
        DailySurveyFragment page = new DailySurveyFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        View view = page.getView();
        assertEquals(7, ((LineChart) view.findViewById(R.id.linechart)).getData().getMaxEntryCount());

        click(view.findViewById(R.id.mb_question_submit));
        assertEquals("VLEDAILY", shadowOf(host).getNextStartedActivity().getStringExtra("question_id"));
        click(view.findViewById(R.id.mb_open_monthly_survey_questions));
        assertEquals("VLESURVEY", shadowOf(host).getNextStartedActivity().getStringExtra("question_id"));
        idle();
    }
}
