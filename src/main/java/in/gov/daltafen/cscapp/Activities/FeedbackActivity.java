/*
 * Shows a feedback dashboard: an average star rating with per-star bars and a progress circle, a
 * feedback count, and a history list of stored customers. It also has a button that opens
 * CustomerDetailActivity. onCreate sets context, then initViews opens the stores and binds the
 * views, then setListeners wires the buttons. The list and the rating figures are read in
 * onResume, so they are rebuilt each time the screen returns to the front, for example after a
 * feedback form finishes. Screen texts come from the label store by key.
 */
package in.gov.daltafen.cscapp.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.grabner.circleprogress.CircleProgressView;
import at.grabner.circleprogress.TextMode;

import com.google.android.material.button.MaterialButton;

import in.gov.daltafen.cscapp.adapters.CustomerListAdapter;
import in.gov.daltafen.cscapp.database.customer.Customer;
import in.gov.daltafen.cscapp.database.customer.CustomerDatabase;
import in.gov.daltafen.cscapp.database.label.LabelDatabase;
import in.gov.daltafen.cscapp.database.userset.UserSetDatabase;
import in.gov.daltafen.cscapp.database.question.QuestionDatabase;
import in.gov.daltafen.cscapp.database.rating.RatingCounts;
import in.gov.daltafen.cscapp.database.rating.RatingDatabase;
import in.gov.daltafen.cscapp.database.rating.ShowRatingDatabase;
import in.gov.daltafen.cscapp.database.dailycount.DailyCount;
import in.gov.daltafen.cscapp.database.dailycount.DailyCountDatabase;
import in.gov.daltafen.vlesurvey.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView screenTitleView, historyView;
    TextView noHistoryView;
    private ImageButton backButton;
    CircleProgressView ratingCircle;
    TextView starLabel, feedbackCountView, basedOnView;
    /**
     * Star counts of the rating row drawn last, and the feedback total read from the daily count
     * store.
     */
    int fiveStarValue, fourStarValue, threeStarValue, twoStarValue, oneStarValue, ratingTotal;
    NestedScrollView scrollView;
    ProgressBar fiveStarBar, fourStarBar, threeStarBar, twoStarBar, oneStarBar;
    RatingBar ratingBar;
    private MaterialButton openSurveyButton, feedbackButton;
    MaterialButton feedbackSubmitButton;
    RecyclerView customerListView;
    /**
     * Set in onCreate before initViews, which passes it to the rating and label stores.
     */
    Context context;

    DailyCountDatabase dailyCountRepository;
    RatingDatabase ratingRepository;
    CustomerDatabase customerRepository;
    SharedPreferences prefs;
    List<DailyCount> dailyCounts;
    List<RatingCounts> ratingCounts;
    List<Customer> customers;
    private LabelDatabase labelRepository;

    /**
     * Either fills the history list or shows the empty-history text, depending on whether the
     * customer store returns any rows.
     */
    private void showCustomers() {
        if (customerRepository.getCustomers().size() != 0) {
            noHistoryView.setVisibility(View.GONE);
            customers = customerRepository.getCustomers();
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            // A reversed layout places the last item of customers at the top of the list.
            layoutManager.setReverseLayout(true);
            layoutManager.setStackFromEnd(false);
            customerListView.setLayoutManager(layoutManager);

            // A new adapter is set on each resume, replacing the one set before.
            CustomerListAdapter adapter = new CustomerListAdapter(context, customers);
            customerListView.setAdapter(adapter);
        }else {
            noHistoryView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With no rating rows it shows a zero state. Otherwise it sets the count texts from the daily
     * count store and draws each rating row in turn. With several rows, the figures of the last
     * row drawn are what stay on screen.
     */
    private void updateRatings() {

        ratingCounts =ratingRepository.getAllRatings();
        if (ratingRepository.getAllRatings().size()==0) {
            starLabel.setText("No Rating");
            ratingBar.setRating(0.0f);
            basedOnView.setText("Based on 0 ratings");
        } else {
            dailyCounts = dailyCountRepository.getAllDailyCounts();
            if (dailyCounts.size() != 0) {
                // Both the count text and the based-on text use the daily feedback total, not the
                // sum of the star counts.
                ratingTotal = dailyCountRepository.getFeedbackCountTotal();
                String feedbackTxt = labelRepository.getLabel("lbl_total_feedback");
                // The text after the first > in the label becomes the plural suffix; for example,
                // total> Replies gives " Replies". A label with no > falls back to " Feedbacks".
                String[] feedbackArr = feedbackTxt.split(">");
                if (feedbackArr.length>1){
                    feedbackTxt = feedbackArr[1];
                }else {
                    feedbackTxt = " Feedbacks";
                }

                // A total of exactly 1 takes the singular word; for example, 12 with the suffix "
                // Feedbacks" reads "12 Feedbacks".
                String msg = ratingTotal + (ratingTotal == 1 ? " Feedback" : feedbackTxt);
                feedbackCountView.setText(msg);
                msg = "Based on " + ratingTotal + (ratingTotal == 1 ? " rating" : " ratings");
                basedOnView.setText(msg);
            }

            for (RatingCounts ratingRow : ratingCounts) {

                fiveStarValue = ratingRow.getFiveStar();
                fourStarValue = ratingRow.getFourStar();
                threeStarValue = ratingRow.getThreeStar();
                twoStarValue = ratingRow.getTwoStar();
                oneStarValue = ratingRow.getOneStar();

                // Each bar is its share in percent. For example, counts 3,1,0,0,1 give a total of 5
                // and bars of 60, 20, 0, 0 and 20.
                int total = fiveStarValue + fourStarValue + threeStarValue + twoStarValue + oneStarValue;
                // Integer division rounds down, so counts 1,1,1,0,0 give 33 for each of the first
                // three bars, and the bars add up to 99.
                fiveStarBar.setProgress(fiveStarValue * 100 / total, true);
                fourStarBar.setProgress(fourStarValue * 100 / total, true);
                threeStarBar.setProgress(threeStarValue * 100 / total, true);
                twoStarBar.setProgress(twoStarValue * 100 / total, true);
                oneStarBar.setProgress(oneStarValue * 100 / total, true);

                double totalRating = fiveStarValue + fourStarValue + threeStarValue + twoStarValue + oneStarValue;

                // Weighted mean of the stars. For counts 3,1,0,0,1 this is (1 + 4 + 15) / 5 = 4.0.
                double value = (oneStarValue * 1 + twoStarValue * 2 + threeStarValue * 3 + fourStarValue * 4 + fiveStarValue * 5) / totalRating;

                // RoundingMode.DOWN cuts the mean to one decimal, so 4.76 shows as 4.7 Star, while
                // the rating bar gets the full value.
                BigDecimal bigDecimal = BigDecimal.valueOf(value).setScale(1, RoundingMode.DOWN);
                starLabel.setText(bigDecimal + " Star");
                ratingBar.setRating((float) value);

                ratingCircle.spin();
                ratingCircle.setSpinSpeed(15);
                // Multiplying by 100, cutting with the int cast and dividing by 100 keeps two
                // decimals: 4.768 becomes 476 and then 4.76.
                value = (int) (value * 100);
                ratingCircle.setValueAnimated((float) (value / 100));
                ratingCircle.setText(String.valueOf( bigDecimal));
                // TEXT mode makes the circle show the one-decimal text set above instead of its
                // own numeric value.
                ratingCircle.setTextMode(TextMode.TEXT);
                ratingCircle.stopSpinning();

            }
        }
    }

    private void setListeners() {
        openSurveyButton.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
        feedbackSubmitButton.setOnClickListener(this);
    }

    /**
     * Must run after context is set, because the rating, show-rating and label stores are built
     * with context rather than this.
     */
    void initViews() {
        QuestionDatabase questionRepository = new QuestionDatabase(this);
        UserSetDatabase userRepository = new UserSetDatabase(this);

        customerRepository = new CustomerDatabase(this);
        customers = new ArrayList<>();


        dailyCountRepository = new DailyCountDatabase(this);
        dailyCounts = new ArrayList<>();

        ratingRepository = new RatingDatabase(context);
        ShowRatingDatabase showRatingRepository = new ShowRatingDatabase(context);

        ratingCounts = new ArrayList<>();

        List<String> moduleNames = new ArrayList<>();

        screenTitleView = findViewById(R.id.tv_screen_title);
        noHistoryView = findViewById(R.id.tv_HistoryNotAvailable);
        backButton = findViewById(R.id.im_btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        fiveStarBar = findViewById(R.id.pb_5Star);
        fourStarBar = findViewById(R.id.pb_4Star);
        threeStarBar = findViewById(R.id.pb_3Star);
        twoStarBar = findViewById(R.id.pb_2Star);
        oneStarBar = findViewById(R.id.pb_1Star);
        starLabel = findViewById(R.id.tv_SetStar);
        feedbackCountView = findViewById(R.id.tv_Feedback);
        basedOnView = findViewById(R.id.tv_basedRating);
        ratingBar = findViewById(R.id.rating_bar);
        scrollView = findViewById(R.id.nsv_Vle);
        openSurveyButton = findViewById(R.id.mb_open_survey_questions);

        customerListView = findViewById(R.id.rv_CutomerList);
        feedbackButton = findViewById(R.id.mb_Feedback);
        feedbackSubmitButton = findViewById(R.id.mb_questionFeedback_submit);

        historyView = findViewById(R.id.tv_history);
        LinearLayout vleVerificationLayout = findViewById(R.id.ll_Vle_Verification);
        ratingCircle =findViewById(R.id.circleView1);

            // The scroll view is made visible before the label texts are applied.
            scrollView.setVisibility(View.VISIBLE);
            labelRepository = new LabelDatabase(context);

            // Title, button, history heading and empty-history text are all looked up by key in
            // the label store.
            screenTitleView.setText(labelRepository.getLabel("lbl_feedback_title"));
            feedbackSubmitButton.setText(labelRepository.getLabel("btn_start_feedback"));
            historyView.setText(labelRepository.getLabel("lbl_history_title"));
            noHistoryView.setText(labelRepository.getLabel("alert_empty_history"));

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


    @Override
    public void onClick(View view) {
        // Only the start-feedback button opens a screen here; clicks on the other two registered
        // buttons match no branch.
        if (view.getId() == R.id.mb_questionFeedback_submit) {
            startActivity(new Intent(context, CustomerDetailActivity.class));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        prefs = getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE);
        prefs.getString("user_type", "");
        context = this;
        initViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showCustomers();
        updateRatings();
    }
}
