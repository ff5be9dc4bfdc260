package in.gov.daltafen.cscapp.Activities;

import static in.gov.daltafen.cscapp.Activities.SurveyFixture.click;
import static in.gov.daltafen.cscapp.Activities.SurveyFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import in.gov.daltafen.cscapp.AppRunner;
import in.gov.daltafen.cscapp.TestBackend;
import in.gov.daltafen.cscapp.database.question.Question;
import in.gov.daltafen.cscapp.database.question.QuestionDatabase;
import in.gov.daltafen.cscapp.database.month.MonthDatabase;
import in.gov.daltafen.cscapp.database.month.MonthRecord;
import in.gov.daltafen.cscapp.database.monthcheck.MonthCheckDatabase;
import in.gov.daltafen.cscapp.database.monthcheck.MonthCheckRecord;
import in.gov.daltafen.vlesurvey.R;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SurveyNewActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private Activity cards() throws Exception {
        Activity cards = AppRunner.start(new Intent(context, SurveyNewActivity.class));
        idle();
        return cards;
    }

    private static int surveyCard(Activity cards) {
        return cards.findViewById(R.id.ll_VleSurvey).getVisibility();
    }

    @Test
    public void cardsAreOpenUntilTheirSurveyIsDoneAndOpenTheirQuestions() throws Exception {
        TestBackend.registerUser(context, "123456789012");
        SurveyFixture.storeQuestions(context, "V");
        Activity cards = cards();
        Button daily = cards.findViewById(R.id.mb_VleDaily);
        assertEquals("Daily report", ((TextView) cards.findViewById(R.id.tv_titleDaily)).getText().toString());
        assertEquals("Start", daily.getText().toString());
        assertEquals(View.VISIBLE, surveyCard(cards));
        click(daily);
        Intent questions = shadowOf(cards).getNextStartedActivity();
        assertEquals("VLEDAILY", questions.getStringExtra("question_id"));
        assertEquals("Daily", questions.getStringExtra("report"));

        // The success screen records both surveys as done.
        AppRunner.start(new Intent(context, SuccessActivity.class).putExtra("ques_type", "VLEDAILY"));
        AppRunner.start(new Intent(context, SuccessActivity.class).putExtra("ques_type", "VLESURVEY"));
        cards = cards();
        daily = cards.findViewById(R.id.mb_VleDaily);
        assertEquals("Submitted", daily.getText().toString());
        assertFalse(daily.isEnabled());
        assertEquals(View.GONE, surveyCard(cards));
    }

    @Test
    public void surveyGateFollowsFrequencyAndLastSurveyDate() throws Exception {
        TestBackend.registerUser(context, "EMP0000001");
        SurveyFixture.storeQuestions(context, "E");
        QuestionDatabase questions = new QuestionDatabase(context);
        Question survey = questions.getQuestionByType("EMPSURVEY");
        MonthDatabase lastSurvey = new MonthDatabase(context);
        LocalDate today = LocalDate.now();
        String month = String.format("%02d", today.getMonthValue());
        String otherMonth = String.format("%02d", today.getMonthValue() % 12 + 1);
        Object[][] cases = {
                {"WEEK", today.minusDays(3), null, View.GONE},
                {"WEEK", today.minusDays(20), null, View.VISIBLE},
                {"FORTNIGHT", today.minusDays(10), null, View.GONE},
                {"FORTNIGHT", today.minusDays(20), null, View.VISIBLE},
                {"DAY", today, null, View.GONE},
                {"DAY", today.minusDays(1), null, View.VISIBLE},
                {"MONTH", today, month, View.GONE},
                {"MONTH", today, otherMonth, View.VISIBLE},
        };
        for (Object[] c : cases) {
            survey.setAnsFrequency((String) c[0]);
            questions.updateByType(survey, "EMPSURVEY");
            lastSurvey.saveMonth(new MonthRecord(c[1].toString()));
            if (c[2] != null) {
                new MonthCheckDatabase(context).saveMonthCheck(new MonthCheckRecord((String) c[2]));
            }
            assertEquals(c[0] + " " + c[1], c[3], surveyCard(cards()));
        }
    }

    @Test
    public void dailyCardTakesItsOwnPriorityAndAMissingSurveyQuestionHidesItsCard() throws Exception {
        for (String[] user : new String[][]{{"123456789012", "V", "VLE"}, {"EMP0000001", "E", "EMP"}}) {
            TestBackend.registerUser(context, user[0]);
            QuestionDatabase questions = new QuestionDatabase(context);
            questions.deleteAll();
            SurveyFixture.storeQuestions(context, user[1]);
            Question daily = questions.getQuestionByType(user[2] + "DAILY");
            daily.setPriority("H");
            questions.updateByType(daily, user[2] + "DAILY");
            Question survey = questions.getQuestionByType(user[2] + "SURVEY");
            survey.setPriority("L");
            questions.updateByType(survey, user[2] + "SURVEY");
            assertEquals(new PorterDuffColorFilter(Color.parseColor("#FCE6F3"), PorterDuff.Mode.SRC_ATOP),
                    cards().findViewById(R.id.ll_VleDaily).getBackground().getColorFilter());

            // The survey question is gone while an earlier survey is on record.
            survey.setQType("OLDSURVEY");
            questions.updateByType(survey, user[2] + "SURVEY");
            new MonthDatabase(context).saveMonth(new MonthRecord(LocalDate.now().minusDays(20).toString()));
            Activity cards = cards();
            assertEquals(user[1], View.GONE, surveyCard(cards));
            assertEquals(View.VISIBLE, cards.findViewById(R.id.ll_VleDaily).getVisibility());
        }
    }
}
