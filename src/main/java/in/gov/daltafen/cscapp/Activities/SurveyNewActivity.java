/*
 * Shows the survey home screen: a daily card and a periodic survey card built from stored
 * questions, plus three progress circles holding counts from local stores. Each onResume
 * recomputes today's date and calls applyCardTints() to fill and tint the cards for the user type
 * kept in shared preferences. It then checks stored submission dates to decide whether each card
 * offers Start, shows as submitted or is hidden. The periodic card's state follows the survey
 * question's answer frequency, with daysBetween() measuring the gap for weekly and fortnightly
 * ones. Both buttons open SurveyQuestionActivity and pass the card's displayed texts as extras.
 */
package in.gov.daltafen.cscapp.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import at.grabner.circleprogress.CircleProgressView;
import at.grabner.circleprogress.TextMode;

import com.google.android.material.button.MaterialButton;

import in.gov.daltafen.cscapp.database.dailyreport.DailyReport;
import in.gov.daltafen.cscapp.database.dailyreport.DailyReportDatabase;
import in.gov.daltafen.cscapp.database.date.DateHelper;
import in.gov.daltafen.cscapp.database.date.DateRecord;
import in.gov.daltafen.cscapp.database.label.LabelDatabase;
import in.gov.daltafen.cscapp.database.month.MonthDatabase;
import in.gov.daltafen.cscapp.database.month.MonthRecord;
import in.gov.daltafen.cscapp.database.monthcheck.MonthCheckDatabase;
import in.gov.daltafen.cscapp.database.monthcheck.MonthCheckRecord;
import in.gov.daltafen.cscapp.database.question.Question;
import in.gov.daltafen.cscapp.database.question.QuestionDatabase;
import in.gov.daltafen.cscapp.database.rating.RatingDatabase;
import in.gov.daltafen.cscapp.database.rating.ShowRatingDatabase;
import in.gov.daltafen.cscapp.database.dailycount.DailyCount;
import in.gov.daltafen.cscapp.database.dailycount.DailyCountDatabase;
import in.gov.daltafen.vlesurvey.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SurveyNewActivity extends AppCompatActivity {
    /**
     * userType is V or E for the two known roles; any other value, including the empty default,
     * skips every role-specific lookup. todayDate and currentMonth are rewritten on each resume,
     * while lastSurveyDate, lastSurveyMonth and lastSubmittedDate are only assigned when their
     * stores return records, so they otherwise keep earlier values.
     */
    String userType="",todayDate,lastSurveyDate,lastSurveyMonth,currentMonth,lastSubmittedDate;
    Context context;
    private TextView screenTitleView;
    LinearLayout dailyLayout,surveyLayout;
    MaterialButton dailyButton,monthlyButton;
    private ImageButton backButton;
    TextView dailyFrequencyView,dailyPriorityView,dailyEndDateView,dailyDescriptionView,dailyTitleView;
    TextView surveyFrequencyView,surveyPriorityView,surveyEndDateView,surveyDescriptionView,surveyTitleView;
    QuestionDatabase questionStore;
    /**
     * dailyQuestion and surveyQuestion are set by applyCardTints() for the current role;
     * vleSurveyQuestion and empSurveyQuestion are reread in onResume for the frequency checks.
     */
    Question dailyQuestion,surveyQuestion,vleSurveyQuestion,empSurveyQuestion;
    DateHelper dateStore;
    List<DateRecord> dailyDates;
    List<MonthRecord> surveyDates;
    MonthDatabase monthStore;
    MonthCheckDatabase monthCheckStore;
    List<MonthCheckRecord> monthChecks;
    DailyCountDatabase dailyCountStore;
    List<DailyCount> dailyCounts;
    DailyReportDatabase dailyReportStore;
    List<DailyReport> dailyReports;
    CircleProgressView submittedCircle, targetCircle, totalCircle;
    /**
     * Counts drawn into the submitted and target circles; the total circle shows their sum.
     */
    int submittedProgress, targetProgress;
    LabelDatabase labelStore;
    /**
     * Filled from the questions' display dates in applyCardTints() and passed unchanged as
     * tv_DisplayDate; they stay empty when no question of that kind is found.
     */
    String dailyDisplayDate="", monthlyDisplayDate="";
    SharedPreferences prefs;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_new);
        this.context = this;
        // Every store is built once here and reused by each onResume; the lists start empty and
        // are replaced by store reads.
        dailyCountStore = new DailyCountDatabase(this);
        questionStore = new QuestionDatabase(this);
        dailyCounts = new ArrayList<>();
        dateStore = new DateHelper(this);
        dailyDates = new ArrayList<>();
        monthStore = new MonthDatabase(this);
        monthCheckStore = new MonthCheckDatabase(this);
        surveyDates = new ArrayList<>();
        monthChecks = new ArrayList<>();
        dailyReportStore = new DailyReportDatabase(this);
        dailyReports = new ArrayList<>();
        // These two instances are not kept; only whatever their constructors do takes effect.
        new ShowRatingDatabase(this);
        new RatingDatabase(this);

        // user_type is read once per creation, so a changed value is only seen when the activity
        // is created again.
        prefs = getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE);
        userType = prefs.getString("user_type", "");
        initViews();
    }

    /**
     * Binds views and sets the screen title from the label store; it must run after setContentView
     * because every findViewById looks in that layout, and it creates labelStore, which onResume
     * needs later.
     */
    private void initViews() {
        surveyLayout = findViewById(R.id.ll_VleSurvey);
        screenTitleView = findViewById(R.id.tv_screen_title);
        dailyFrequencyView = findViewById(R.id.tv_Frequency);
        dailyDescriptionView = findViewById(R.id.tv_Description);
        dailyTitleView = findViewById(R.id.tv_titleDaily);
        surveyTitleView = findViewById(R.id.tv_titleSurvey);
        surveyDescriptionView = findViewById(R.id.tv_DescriptionSurvey);
        dailyPriorityView = findViewById(R.id.tv_Priority);
        dailyEndDateView = findViewById(R.id.tv_EndDate);
        surveyFrequencyView = findViewById(R.id.tv_Frequency_Survey);
        surveyPriorityView = findViewById(R.id.tv_PrioritySurvey);
        surveyEndDateView = findViewById(R.id.tv_EndDateSurvey);
        dailyButton = findViewById(R.id.mb_VleDaily);
        monthlyButton = findViewById(R.id.mb_open_monthly_survey_questions);
        dailyLayout = findViewById(R.id.ll_VleDaily);
        backButton = findViewById(R.id.im_btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        submittedCircle = findViewById(R.id.circleView1);
        targetCircle = findViewById(R.id.circleView2);
        totalCircle = findViewById(R.id.circleView3);
        labelStore = new LabelDatabase(context);
        screenTitleView.setText(labelStore.getLabel("lbl_survey_title"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Taken on every resume, so a screen kept open past midnight compares with the new day.
        // Compared by plain string equality with stored dates, so stored values must use the same
        // yyyy-MM-dd form to ever match.
        todayDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // Two-digit month only, such as "03" for March. Compared with the month-check records
        // below.
        currentMonth = new SimpleDateFormat("MM", Locale.getDefault()).format(new Date());

        // Runs before the state checks below, which can set the survey card back to VISIBLE after
        // applyCardTints() hid it for lack of a question, for example when no month records exist.
        applyCardTints();

        // With no stored questions both buttons become INVISIBLE, which keeps their space in the
        // layout, and no click listeners are set.
        if(questionStore.getAll().isEmpty()){
            dailyButton.setVisibility(View.INVISIBLE);
            monthlyButton.setVisibility(View.INVISIBLE);
        }
        else {
            dailyButton.setVisibility(View.VISIBLE);
            monthlyButton.setVisibility(View.VISIBLE);

            // Listeners are set on every resume, each one replacing the previous one. The card
            // texts are read at click time, so they carry what applyCardTints() last wrote.
            dailyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SurveyQuestionActivity.class);
                    // With a user type other than V or E no question_id extra is added.
                    if(userType.equals("V")){
                        intent.putExtra("question_id","VLEDAILY");
                    }
                    else if(userType.equals("E")){
                        intent.putExtra("question_id","EMPDAILY");
                    }
                    intent.putExtra("tv_Priority",dailyPriorityView.getText().toString());
                    intent.putExtra("report","Daily");
                    intent.putExtra("title","Survey");
                    intent.putExtra("tv_Frequency", dailyFrequencyView.getText().toString());
                    intent.putExtra("tv_EndDate", dailyEndDateView.getText().toString());
                    intent.putExtra("tv_DisplayDate",dailyDisplayDate);
                    intent.putExtra("tv_Description", dailyDescriptionView.getText().toString().trim());
                    intent.putExtra("tv_titleDaily", dailyTitleView.getText().toString());
                    context.startActivity(intent);
                }
            });
            // Sends the same keys as the daily intent but with report Monthly, and puts the survey
            // title under tv_titleDaily; unlike the daily intent, its description is not trimmed.
            monthlyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SurveyQuestionActivity.class);
                    if (userType.equals("V")) {
                        intent.putExtra("question_id", "VLESURVEY");
                    }
                    if (userType.equals("E")) {
                        intent.putExtra("question_id", "EMPSURVEY");
                    }
                    intent.putExtra("tv_Priority", surveyPriorityView.getText().toString());
                    intent.putExtra("report","Monthly");
                    intent.putExtra("title","Survey");
                    intent.putExtra("tv_Frequency", surveyFrequencyView.getText().toString());
                    intent.putExtra("tv_EndDate", surveyEndDateView.getText().toString());
                    intent.putExtra("tv_DisplayDate",monthlyDisplayDate);
                    intent.putExtra("tv_Description", surveyDescriptionView.getText().toString());
                    intent.putExtra("tv_titleDaily", surveyTitleView.getText().toString());
                    context.startActivity(intent);
                }
            });
        }


        // Daily survey submit / view
        dailyReports = dailyReportStore.getDailyReports();
        // Without any daily report the button offers Start whatever the date records say.
        if (dailyReports.size() == 0){
            dailyButton.setText("Start");
            dailyButton.setEnabled(true);
        }else{
            String dateString = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
            dailyDates = dateStore.getAllDates();
            // Keeps the date of the last record in store order; an empty list leaves
            // lastSubmittedDate at its earlier value.
            for (DateRecord dateRecord: dailyDates) {
                lastSubmittedDate = dateRecord.getDate();
            }

            // Matches only when the last recorded date is today in yyyy-MM-dd form; the button
            // then shows the submitted label, turns its text white and is disabled.
            if(dateString.equals(lastSubmittedDate)){
                dailyButton.setText(labelStore.getLabel("btn_survey_submitted"));
                dailyButton.setTextColor(getResources().getColor(R.color.colorWhite));
                dailyButton.setEnabled(false);
            } else {
                dailyButton.setText("Start");
                dailyButton.setEnabled(true);
            }
        }

        //monthly summary layout disable
        surveyDates = monthStore.getAllMonths();
        // No month records: the survey card shows with Start whatever the question's frequency.
        if(surveyDates.size() == 0){
            surveyLayout.setVisibility(View.VISIBLE);
            monthlyButton.setText("Start");
            monthlyButton.setEnabled(true);
        }
        else{
            // With month records the card follows the survey question's answer frequency, matched
            // ignoring case. DAY hides it on the day of the last survey, WEEK and FORTNIGHT hide
            // it while at most 7 or 14 days have passed, and MONTH hides it while the current
            // month equals the last month check. Any other frequency leaves the card as
            // applyCardTints() set it.
            if (userType.equals("V")){
                vleSurveyQuestion = questionStore.getQuestionByType("VLESURVEY");
                surveyDates = monthStore.getAllMonths();
                // lastSurveyDate becomes the survey date of the last record in store order.
                for(MonthRecord monthRecord: surveyDates) {
                    lastSurveyDate = monthRecord.getSurveyDate();
                }
                if(vleSurveyQuestion == null) {
                    // No survey question: the card stays as applyCardTints() left it.
                } else if(vleSurveyQuestion.getAnsFrequency().equalsIgnoreCase("DAY")){
                    if(todayDate.equals(lastSurveyDate)) {
                        surveyLayout.setVisibility(View.GONE);
                    } else {
                        surveyLayout.setVisibility(View.VISIBLE);
                        monthlyButton.setText("Start");
                        monthlyButton.setEnabled(true);
                    }
                } else if(vleSurveyQuestion.getAnsFrequency().equalsIgnoreCase("WEEK")) {
                    // A survey 7 days back gives 7 and keeps the card hidden, while 8 days back
                    // shows it with Start. A date that fails to parse gives 0, which also hides
                    // it.
                    long days = daysBetween(lastSurveyDate, todayDate);
                    if(days <= 7) {
                        surveyLayout.setVisibility(View.GONE);
                    } else {
                        surveyLayout.setVisibility(View.VISIBLE);
                        monthlyButton.setText("Start");
                        monthlyButton.setEnabled(true);
                    }
                } else if(vleSurveyQuestion.getAnsFrequency().equalsIgnoreCase("FORTNIGHT")) {
                    // Same rule with a 14-day window: 14 days back stays hidden and 15 shows the
                    // card.
                    long days = daysBetween(lastSurveyDate, todayDate);
                    if(days <= 14) {
                        surveyLayout.setVisibility(View.GONE);
                    } else {
                        surveyLayout.setVisibility(View.VISIBLE);
                        monthlyButton.setText("Start");
                        monthlyButton.setEnabled(true);
                    }
                }  else if(vleSurveyQuestion.getAnsFrequency().equalsIgnoreCase("MONTH")) {
                    // Month checks are read only for MONTH frequency. The last record's month is
                    // compared by string equality with the two-digit currentMonth, so a stored
                    // month must use the same two-digit form to match.
                    monthChecks = monthCheckStore.getAllMonthChecks();
                    for(MonthCheckRecord monthCheck: monthChecks) {
                        lastSurveyMonth = monthCheck.getMonth();
                    }
                    if(currentMonth.equals(lastSurveyMonth)) {
                        surveyLayout.setVisibility(View.GONE);
                    } else {
                        surveyLayout.setVisibility(View.VISIBLE);
                        monthlyButton.setText("Start");
                        monthlyButton.setEnabled(true);
                    }
                }
            }
            else if(userType.equals("E")){
                // Mirrors the V branch with the EMPSURVEY question and the same frequency rules.
                empSurveyQuestion = questionStore.getQuestionByType("EMPSURVEY");
                surveyDates = monthStore.getAllMonths(); // enable & disable Monthly Button
                for(MonthRecord monthRecord: surveyDates) {
                    lastSurveyDate = monthRecord.getSurveyDate();
                }
                if(empSurveyQuestion == null) {
                    // No survey question: the card stays as applyCardTints() left it.
                } else if(empSurveyQuestion.getAnsFrequency().equalsIgnoreCase("DAY")) {// for disable monthly Button
                    if(todayDate.equals(lastSurveyDate)) {
                        surveyLayout.setVisibility(View.GONE);
                    } else {
                        surveyLayout.setVisibility(View.VISIBLE);
                        monthlyButton.setText("Start");
                        monthlyButton.setEnabled(true);
                    }
                } else if(empSurveyQuestion.getAnsFrequency().equalsIgnoreCase("WEEK")) {
                    long days = daysBetween(lastSurveyDate, todayDate);
                    if(days <= 7) {
                        surveyLayout.setVisibility(View.GONE);
                    } else {
                        surveyLayout.setVisibility(View.VISIBLE);
                        monthlyButton.setText("Start");
                        monthlyButton.setEnabled(true);
                    }
                } else if(empSurveyQuestion.getAnsFrequency().equalsIgnoreCase("FORTNIGHT")) {
                    long days = daysBetween(lastSurveyDate, todayDate);
                    if(days <= 14) {
                        surveyLayout.setVisibility(View.GONE);
                    } else {
                        surveyLayout.setVisibility(View.VISIBLE);
                        monthlyButton.setText("Start");
                        monthlyButton.setEnabled(true);
                    }
                } else if(empSurveyQuestion.getAnsFrequency().equalsIgnoreCase("MONTH")) {
                    monthChecks = monthCheckStore.getAllMonthChecks();
                    for(MonthCheckRecord monthCheck: monthChecks) {
                        lastSurveyMonth = monthCheck.getMonth();
                    }
                    if(currentMonth.equals(lastSurveyMonth)) {
                        surveyLayout.setVisibility(View.GONE);
                    } else {
                        surveyLayout.setVisibility(View.VISIBLE);
                        monthlyButton.setText("Start");
                        monthlyButton.setEnabled(true);
                    }
                }
            }
        }

        // Collecting Target count
        dailyCounts = dailyCountStore.getAllDailyCounts();

        // With daily count rows the target circle shows the store's combined total. Without rows
        // it shows 0 and targetProgress is left unchanged.
        if(dailyCounts.size() != 0) {
            targetProgress = dailyCountStore.getSurveyAndDailyCountTotal();
            // spin() and stopSpinning() bracket the update; setText shows the same number that
            // setValueAnimated animates to.
            targetCircle.spin();
            targetCircle.setTextMode(TextMode.VALUE); // Text to be shown inside Circle
            targetCircle.setValueAnimated(targetProgress);
            targetCircle.setText(String.valueOf(targetProgress));
            targetCircle.stopSpinning();
        }
        else {
            targetCircle.spin();
            targetCircle.setTextMode(TextMode.VALUE); // Text to be shown inside Circle
            targetCircle.setValueAnimated(0);
            targetCircle.setText(String.valueOf(0));
            targetCircle.stopSpinning();
        }

        // Collecting Survey Count
        dailyReports = dailyReportStore.getDailyReports();
        // With daily reports the submitted circle shows the store's total count. Without reports
        // it shows 0 and submittedProgress is left unchanged.
        if(dailyReports.size() != 0) {
            submittedProgress = dailyReportStore.getTotalCount();
            submittedCircle.spin();
            submittedCircle.setTextMode(TextMode.VALUE); // Text to be shown inside Circle
            submittedCircle.setValueAnimated(submittedProgress);
            submittedCircle.setText(String.valueOf(submittedProgress));
            submittedCircle.stopSpinning();
        }
        else {
            submittedCircle.spin();
            submittedCircle.setTextMode(TextMode.VALUE); // Text to be shown inside Circle
            submittedCircle.setValueAnimated(0);
            submittedCircle.setText(String.valueOf(0));
            submittedCircle.stopSpinning();
        }


        // Adds the two fields rather than reading the circles; with 5 submitted and 12 target it
        // shows 17.
        totalCircle.spin();
        totalCircle.setTextMode(TextMode.VALUE); // Text to be shown inside Circle
        totalCircle.setValueAnimated(submittedProgress+targetProgress);
        totalCircle.setText(String.valueOf(submittedProgress+targetProgress));
        totalCircle.stopSpinning();
    }


    /**
     * Fills the daily and survey cards from the role's two questions, hiding a card whose question
     * is missing and any title or description that is null, empty or the text null. It then tints
     * at most one card: the daily card when its priority is set, otherwise the survey card. L, M
     * and H, matched ignoring case, each map to their own colour filter, and any other priority
     * leaves both cards untinted. Nothing happens when the question store is empty or the role is
     * neither V nor E.
     */
    private void applyCardTints() {
        // Fill the daily and survey cards and tint them by priority
        if(!questionStore.getAll().isEmpty()) {
            if(userType.equals("V")){
                dailyQuestion = questionStore.getQuestionByType("VLEDAILY");
                if(dailyQuestion==null){
                    dailyLayout.setVisibility(View.GONE);
                } else {
                    dailyDisplayDate = dailyQuestion.getDisplayDate();
                    dailyFrequencyView.setText(dailyQuestion.getAnsFrequency());
                    dailyPriorityView.setText(dailyQuestion.getPriority());
                    dailyEndDateView.setText(dailyQuestion.getEndDate());
                    String title = dailyQuestion.getTitle();
                    // Treats the text null like a missing value, so it is never shown as a title.
                    if (title != null && !title.isEmpty() && !title.equalsIgnoreCase("null")) {
                        dailyTitleView.setText(title);
                        dailyTitleView.setVisibility(View.VISIBLE);
                    } else {
                        dailyTitleView.setVisibility(View.GONE);
                    }
                    String description = dailyQuestion.getDescription();
                    if (description != null && !description.isEmpty() && !description.equalsIgnoreCase("null")) {
                        dailyDescriptionView.setText(description);
                        dailyDescriptionView.setVisibility(View.VISIBLE);
                    } else {
                        dailyDescriptionView.setVisibility(View.GONE);
                    }
                }

                surveyQuestion = questionStore.getQuestionByType("VLESURVEY");
                if(surveyQuestion==null){
                    surveyLayout.setVisibility(View.GONE);
                } else {
                    monthlyDisplayDate = surveyQuestion.getDisplayDate();
                    surveyFrequencyView.setText(surveyQuestion.getAnsFrequency());
                    surveyPriorityView.setText(surveyQuestion.getPriority());
                    surveyEndDateView.setText(surveyQuestion.getEndDate());
                    String title = surveyQuestion.getTitle();
                    if (title != null && !title.isEmpty() && !title.equalsIgnoreCase("null")) {
                        surveyTitleView.setText(title);
                        surveyTitleView.setVisibility(View.VISIBLE);
                    } else {
                        surveyTitleView.setVisibility(View.GONE);
                    }
                    String description = surveyQuestion.getDescription();
                    if (description != null && !description.isEmpty() && !description.equalsIgnoreCase("null")) {
                        surveyDescriptionView.setText(description);
                        surveyDescriptionView.setVisibility(View.VISIBLE);
                    } else {
                        surveyDescriptionView.setVisibility(View.GONE);
                    }
                }

                // A missing daily question, or a priority that is null or the text null, hands
                // tinting to the survey card; otherwise the survey card is never tinted here.
                if (dailyQuestion == null || dailyQuestion.getPriority() == null || dailyQuestion.getPriority().equals("null")) {
                    if (surveyQuestion == null || surveyQuestion.getPriority() == null || surveyQuestion.getPriority().equals("null")) {
                        return;
                    } else if (surveyQuestion.getPriority().equalsIgnoreCase("L")) {
                        Drawable background = surveyLayout.getBackground();
                        // SRC_ATOP draws the colour over the background drawable's own pixels,
                        // keeping its shape and transparency.
                        background.setColorFilter(Color.parseColor("#E1F9FD"), PorterDuff.Mode.SRC_ATOP);
                        return;
                    } else if (surveyQuestion.getPriority().equalsIgnoreCase("M")) {
                        Drawable background = surveyLayout.getBackground();
                        background.setColorFilter(Color.parseColor("#F8F1E1"), PorterDuff.Mode.SRC_ATOP);
                        return;
                    } else if (surveyQuestion.getPriority().equalsIgnoreCase("H")) {
                        Drawable background = surveyLayout.getBackground();
                        background.setColorFilter(Color.parseColor("#FCE6F3"), PorterDuff.Mode.SRC_ATOP);
                        return;
                    } else {
                        return;
                    }
                } else if (dailyQuestion.getPriority().equalsIgnoreCase("L")) {
                    // Each branch returns straight after tinting, so the survey card keeps its
                    // background whenever the daily priority is set.
                    Drawable background = dailyLayout.getBackground();
                    background.setColorFilter(Color.parseColor("#E1F9FD"), PorterDuff.Mode.SRC_ATOP);
                    return;
                } else if (dailyQuestion.getPriority().equalsIgnoreCase("M")) {
                    Drawable background = dailyLayout.getBackground();
                    background.setColorFilter(Color.parseColor("#F8F1E1"), PorterDuff.Mode.SRC_ATOP);
                    return;
                } else if (dailyQuestion.getPriority().equalsIgnoreCase("H")) {
                    Drawable background = dailyLayout.getBackground();
                    background.setColorFilter(Color.parseColor("#FCE6F3"), PorterDuff.Mode.SRC_ATOP);
                    return;
                } else {
                    return;
                }
            }
            else if(userType.equals("E")){
                // Same steps as the V branch with the EMPDAILY and EMPSURVEY questions; here the
                // survey description is filled before the title, which does not change the result.
                dailyQuestion = questionStore.getQuestionByType("EMPDAILY");
                if(dailyQuestion==null){
                    dailyLayout.setVisibility(View.GONE);
                }else {
                    dailyDisplayDate = dailyQuestion.getDisplayDate();
                    dailyFrequencyView.setText(dailyQuestion.getAnsFrequency());
                    dailyPriorityView.setText(dailyQuestion.getPriority());
                    dailyEndDateView.setText(dailyQuestion.getEndDate());
                    String title = dailyQuestion.getTitle();
                    if (title != null && !title.isEmpty() && !title.equalsIgnoreCase("null")) {
                        dailyTitleView.setText(title);
                        dailyTitleView.setVisibility(View.VISIBLE);
                    } else {
                        dailyTitleView.setVisibility(View.GONE);
                    }
                    String description = dailyQuestion.getDescription();
                    if (description != null && !description.isEmpty() && !description.equalsIgnoreCase("null")) {
                        dailyDescriptionView.setText(description);
                        dailyDescriptionView.setVisibility(View.VISIBLE);
                    } else {
                        dailyDescriptionView.setVisibility(View.GONE);
                    }
                }

                surveyQuestion = questionStore.getQuestionByType("EMPSURVEY");
                if(surveyQuestion == null){
                    surveyLayout.setVisibility(View.GONE);
                } else {
                    monthlyDisplayDate = surveyQuestion.getDisplayDate();
                    surveyFrequencyView.setText(surveyQuestion.getAnsFrequency());
                    surveyPriorityView.setText(surveyQuestion.getPriority());
                    surveyEndDateView.setText(surveyQuestion.getEndDate());
                    String description = surveyQuestion.getDescription();
                    if (description != null && !description.isEmpty() && !description.equalsIgnoreCase("null")) {
                        surveyDescriptionView.setText(description);
                        surveyDescriptionView.setVisibility(View.VISIBLE);
                    } else {
                        surveyDescriptionView.setVisibility(View.GONE);
                    }
                    String title = surveyQuestion.getTitle();
                    if (title != null && !title.isEmpty() && !title.equalsIgnoreCase("null")) {
                        surveyTitleView.setText(title);
                        surveyTitleView.setVisibility(View.VISIBLE);
                    } else {
                        surveyTitleView.setVisibility(View.GONE);
                    }
                }

                if (dailyQuestion == null || dailyQuestion.getPriority() == null || dailyQuestion.getPriority().equals("null")) {
                    if (surveyQuestion == null || surveyQuestion.getPriority() == null || surveyQuestion.getPriority().equals("null")) {
                        return;
                    } else if (surveyQuestion.getPriority().equalsIgnoreCase("L")) {
                        Drawable background = surveyLayout.getBackground();
                        background.setColorFilter(Color.parseColor("#E1F9FD"), PorterDuff.Mode.SRC_ATOP);
                        return;
                    } else if (surveyQuestion.getPriority().equalsIgnoreCase("M")) {
                        Drawable background = surveyLayout.getBackground();
                        background.setColorFilter(Color.parseColor("#F8F1E1"), PorterDuff.Mode.SRC_ATOP);
                        return;
                    } else if (surveyQuestion.getPriority().equalsIgnoreCase("H")) {
                        Drawable background = surveyLayout.getBackground();
                        background.setColorFilter(Color.parseColor("#FCE6F3"), PorterDuff.Mode.SRC_ATOP);
                        return;
                    } else {
                        return;
                    }

                } else if (dailyQuestion.getPriority().equalsIgnoreCase("L")) {
                    Drawable background = dailyLayout.getBackground();
                    background.setColorFilter(Color.parseColor("#E1F9FD"), PorterDuff.Mode.SRC_ATOP);
                    return;
                } else if (dailyQuestion.getPriority().equalsIgnoreCase("M")) {
                    Drawable background = dailyLayout.getBackground();
                    background.setColorFilter(Color.parseColor("#F8F1E1"), PorterDuff.Mode.SRC_ATOP);
                    return;
                } else if (dailyQuestion.getPriority().equalsIgnoreCase("H")) {
                    Drawable background = dailyLayout.getBackground();
                    background.setColorFilter(Color.parseColor("#FCE6F3"), PorterDuff.Mode.SRC_ATOP);
                    return;
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Parses both strings as yyyy-MM-dd and returns end minus start in whole days. Days 10 and 17 of
     * a month give 7; swapping the arguments gives -7. Only ParseException is caught; on it the
     * method returns 0.
     */
    public static long daysBetween(String start, String end) {
        // Locale.ENGLISH keeps parsing of this numeric pattern the same whatever the device
        // locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        long days = 0;
        try {
            Date startDate = format.parse(start);
            Date endDate = format.parse(end);
            days = elapsedUnits(startDate, endDate, TimeUnit.DAYS);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days;
    }

    /**
     * TimeUnit.convert truncates toward zero, so a gap of 23 hours counts as 0 days and 47 hours
     * as 1.
     */
    private static long elapsedUnits(Date start, Date end, TimeUnit unit) {
        long diff = end.getTime() - start.getTime();
        return unit.convert(diff, TimeUnit.MILLISECONDS);
    }

}
