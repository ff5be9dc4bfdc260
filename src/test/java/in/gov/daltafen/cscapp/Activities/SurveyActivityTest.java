package in.gov.daltafen.cscapp.Activities;

import static in.gov.daltafen.cscapp.Activities.SurveyFixture.click;
import static in.gov.daltafen.cscapp.Activities.SurveyFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import in.gov.daltafen.cscapp.AppRunner;
import in.gov.daltafen.cscapp.TestBackend;
import in.gov.daltafen.cscapp.database.question.Question;
import in.gov.daltafen.cscapp.database.question.QuestionDatabase;
import in.gov.daltafen.cscapp.database.month.MonthDatabase;
import in.gov.daltafen.cscapp.database.month.MonthRecord;
import in.gov.daltafen.vlesurvey.R;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void weeklySurveyReopensAfterAWeekAndDailyCardOpensItsQuestions() throws Exception {
        TestBackend.registerUser(context, "EMP0000001");
        SurveyFixture.storeQuestions(context, "E");
        new MonthDatabase(context).saveMonth(new MonthRecord(LocalDate.now().minusDays(20).toString()));
        Activity cards = AppRunner.start(new Intent(context, SurveyActivity.class));
        idle();
        assertEquals(View.VISIBLE, cards.findViewById(R.id.ll_VleSurvey).getVisibility());
        click(cards.findViewById(R.id.mb_VleDaily));
        assertEquals("EMPDAILY", shadowOf(cards).getNextStartedActivity().getStringExtra("question_id"));
    }

    @Test
    public void missingSurveyQuestionLeavesTheScreenOpen() throws Exception {
        TestBackend.registerUser(context, "123456789012");
        SurveyFixture.storeQuestions(context, "V");
        QuestionDatabase questions = new QuestionDatabase(context);
        Question survey = questions.getQuestionByType("VLESURVEY");
        survey.setQType("OLDSURVEY");
        questions.updateByType(survey, "VLESURVEY");
        new MonthDatabase(context).saveMonth(new MonthRecord(LocalDate.now().minusDays(20).toString()));
        Activity cards = AppRunner.start(new Intent(context, SurveyActivity.class));
        idle();
        assertEquals(View.VISIBLE, cards.findViewById(R.id.mb_VleDaily).getVisibility());
    }
}
