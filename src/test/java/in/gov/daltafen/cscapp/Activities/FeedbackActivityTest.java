package in.gov.daltafen.cscapp.Activities;

import static in.gov.daltafen.cscapp.Activities.SurveyFixture.click;
import static in.gov.daltafen.cscapp.Activities.SurveyFixture.idle;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.gov.daltafen.cscapp.AppRunner;
import in.gov.daltafen.cscapp.TestBackend;
import in.gov.daltafen.cscapp.database.customer.Customer;
import in.gov.daltafen.cscapp.database.customer.CustomerDatabase;
import in.gov.daltafen.cscapp.database.rating.RatingCounts;
import in.gov.daltafen.cscapp.database.rating.RatingDatabase;
import in.gov.daltafen.cscapp.database.dailycount.DailyCount;
import in.gov.daltafen.cscapp.database.dailycount.DailyCountDatabase;
import in.gov.daltafen.vlesurvey.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void feedbackScreenShowsStoredCountsRatingsAndCustomersAndStartsFeedback() throws Exception {
        TestBackend.registerUser(context, "123456789012");
        CustomerDatabase customers = new CustomerDatabase(context);
        customers.saveCustomer(new Customer("Asha", "2026-01-02 10:00:00", "5", "PMG Disha", "9876501234", ""));
        customers.saveCustomer(new Customer("Ravi", "2026-01-03 11:00:00", "3", "DigiPay", "9123401234", ""));
        new RatingDatabase(context).insertRating(new RatingCounts(75, 0, 75, 0, 0));
        new DailyCountDatabase(context).insertDailyCount(new DailyCount("2026-01-03", "01", "2026", 150, 0, 0));

        Activity screen = AppRunner.start(new Intent(context, FeedbackActivity.class));
        idle();
        assertEquals("150 Feedbacks", text(screen.getWindow().getDecorView(), R.id.tv_Feedback));
        assertEquals("Based on 150 ratings", text(screen.getWindow().getDecorView(), R.id.tv_basedRating));
        assertEquals("4.0 Star", text(screen.getWindow().getDecorView(), R.id.tv_SetStar));
        assertEquals(50, ((ProgressBar) screen.findViewById(R.id.pb_5Star)).getProgress());
        assertEquals(0, ((ProgressBar) screen.findViewById(R.id.pb_4Star)).getProgress());
        assertEquals(50, ((ProgressBar) screen.findViewById(R.id.pb_3Star)).getProgress());

        RecyclerView list = screen.findViewById(R.id.rv_CutomerList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Ravi|9123401234|( DigiPay )|R", text(row, R.id.tv_Name) + "|" + text(row, R.id.tv_Mobile) + "|"
                + text(row, R.id.tv_Service) + "|" + text(row, R.id.tv_search_image));

        click(screen.findViewById(R.id.mb_questionFeedback_submit));
        assertEquals(CustomerDetailActivity.class, AppRunner.next(screen, Duration.ZERO).getClass());
    }
}
