package in.gov.daltafen.cscapp.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import in.gov.daltafen.cscapp.AppRunner;
import in.gov.daltafen.cscapp.database.dailyreport.DailyReportDatabase;
import in.gov.daltafen.cscapp.database.date.DateHelper;
import in.gov.daltafen.cscapp.database.month.MonthDatabase;
import in.gov.daltafen.cscapp.database.monthcheck.MonthCheckDatabase;
import in.gov.daltafen.cscapp.database.dailycount.DailyCountDatabase;
import in.gov.daltafen.vlesurvey.R;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SuccessActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private Activity success(String type) throws Exception {
        return AppRunner.start(new Intent(context, SuccessActivity.class).putExtra("ques_type", type));
    }

    @Test
    public void successShowsItsLabelRecordsTheSurveyAndReturnsAfterItsDelay() throws Exception {
        LocalDate today = LocalDate.now();
        Activity screen = success("VLESURVEY");
        assertEquals("Your response has been submitted successfully. Thank you!",
                ((TextView) screen.findViewById(R.id.tv_Message)).getText().toString());
        success("VLESURVEY");
        assertEquals(today.toString(), new MonthDatabase(context).getAllMonths().get(0).getSurveyDate());
        assertEquals(1, new MonthCheckDatabase(context).getAllMonthChecks().size());
        assertEquals(String.format("%02d", today.getMonthValue()), new MonthCheckDatabase(context).getAllMonthChecks().get(0).getMonth());
        assertEquals(2, new DailyCountDatabase(context).getSurveyAndDailyCountTotal());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void dailyReportIsRecordedOncePerDayAndFeedbackIsCounted() throws Exception {
        success("EMPDAILY");
        success("EMPDAILY");
        assertEquals(1, new DailyReportDatabase(context).getTotalCount());
        assertEquals(LocalDate.now().toString(), new DateHelper(context).getAllDates().get(0).getDate());
        success("CUSTOMER");
        success("VLEREVIEW");
        assertEquals(2, new DailyCountDatabase(context).getFeedbackCountTotal());
        assertEquals(0, new DailyCountDatabase(context).getSurveyAndDailyCountTotal());
    }
}
