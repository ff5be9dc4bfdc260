/*
 * Shows a survey dashboard: it decides whether the daily and periodic surveys can be started, and
 * fills three progress circles with completion counts read from local databases. onCreate reads
 * the user type from shared preferences and calls initViews, which opens the repositories and
 * binds the views. onResume then does all the per-visit work, so every check below runs again each
 * time the screen returns to the foreground. The user type "V" or "E" picks which question types
 * are looked up and which question id is sent to SurveyQuestionActivity. Gaps for weekly and
 * fortnightly surveys come from daysBetween on yyyy-MM-dd strings.
 */
package in.gov.daltafen.cscapp.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import at.grabner.circleprogress.CircleProgressView;
import at.grabner.circleprogress.TextMode;

import com.google.android.material.button.MaterialButton;

import in.gov.daltafen.cscapp.database.dailycount.DailyCount;
import in.gov.daltafen.cscapp.database.dailycount.DailyCountDatabase;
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
import in.gov.daltafen.vlesurvey.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SurveyActivity extends AppCompatActivity {


    Context context;
    CircleProgressView circleDaily, circleSurvey, circleTotal;
    MaterialButton dailyButton,monthlyButton;
    /**
     * Date of the last row from the date repository, set in onResume. It keeps the previous
     * resume's value when that repository returns no rows, and it starts as null, which never
     * equals today.
     */
    String lastSubmittedDate;
    TextView tvFrequency, tvPriority, tvEndDate, tvDescription, tvTitleDaily, tvFrequencySurvey, tvPrioritySurvey, tvEndDateSurvey, tvDescriptionSurvey, tvTitleSurvey;
    List<DailyReport> dailyReports;
    DailyReportDatabase dailyRepository;
    /**
     * Totals shown in the circles. They start at 0 and are assigned only when their tables have
     * rows; circleTotal shows their sum.
     */
    int dailyCompleted, surveyCompleted;
    List<DateRecord> dateRecords;
    DateHelper dateRepository;
    /**
     * Read from shared preferences under "user_type" with an empty default. The empty default
     * matches neither "V" nor "E", so no question is loaded and no question id is sent.
     */
    String userType;
    QuestionDatabase questionRepository;
    Question vleSurveyQuestion, empSurveyQuestion;
    List<Question> questionList;
    DailyCountDatabase dailyCountRepository;
    List<DailyCount> dailyCounts;
    LabelDatabase labelProvider;
    LinearLayout vleSurveyLayout;
    /**
     * today is yyyy-MM-dd and currentMonth is only the two-digit month; both are set at the start
     * of each onResume. lastSurveyDate and lastSurveyMonth take the last row of their
     * repositories.
     */
    String today, lastSurveyDate, currentMonth, lastSurveyMonth;
    List<MonthRecord> surveyDates;
    MonthCheckDatabase monthCheckRepository;
    MonthDatabase monthRepository;
    List<MonthCheckRecord> monthChecks;
    private TextView screenTitle;
    private ImageButton backButton;
    SharedPreferences prefs;


    /**
     * Parses both strings as yyyy-MM-dd and returns whole days from start to end, negative if end
     * comes first; a start 8 days before the end gives 8. A string that fails to parse leaves the
     * result at 0, which the weekly and fortnightly checks treat as too recent, so the card is
     * hidden. TimeUnit.convert truncates, so a span a few hours short of whole days, as across a
     * clock change in the default time zone, counts one day less.
     */
    public static long daysBetween(String startDateString, String endDateString) {
        long diffInDays = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date endDate, startDate;
        try {
            endDate = sdf.parse(endDateString);
            startDate = sdf.parse(startDateString);
            diffInDays = elapsedInUnit(startDate, endDate, TimeUnit.DAYS);
        } catch (ParseException e) {

            e.printStackTrace();
        }
        return diffInDays;
    }

    /**
     * Appends the current user's daily question and its survey questions to questionList, which is
     * not cleared here. Does nothing when the question table is empty or when userType is neither
     * "V" nor "E".
     */
    private void loadQuestionList() {
        if (!questionRepository.getAll().isEmpty()) {
            Question dailyQuestion = null;
            List<Question> surveyQuestions = new ArrayList<>();
            if (userType.equals("V")) {
                dailyQuestion = questionRepository.getQuestionByType("VLEDAILY");
                surveyQuestions = questionRepository.getQuestionsByType("VLESURVEY");
            } else if (userType.equals("E")) {
                dailyQuestion = questionRepository.getQuestionByType("EMPDAILY");
                surveyQuestions = questionRepository.getQuestionsByType("EMPSURVEY");
            }
            // A missing daily question is skipped, so null never enters the list.
            if (dailyQuestion != null)
                questionList.add(dailyQuestion);
            if (!surveyQuestions.isEmpty())
                questionList.addAll(surveyQuestions);
        }
    }

    /**
     * Only defers to the default behaviour. The toolbar back button calls this as well, so both
     * behave the same.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Takes the difference in milliseconds and converts it down to the given unit, dropping any
     * remainder. A start after the end gives a negative value.
     */
    private static long elapsedInUnit(Date startDate, Date endDate, TimeUnit unit) {
        long diffInMillis = endDate.getTime() - startDate.getTime();
        return unit.convert(diffInMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Opens the repositories, sets up empty working lists and binds views. findViewById needs
     * setContentView to have run, and LabelDatabase is built from the context field, so both must
     * already be set; onCreate does both first.
     */
    private void initViews() {
        dailyCountRepository = new DailyCountDatabase(this);
        questionRepository = new QuestionDatabase(this);
        dailyCounts = new ArrayList<>();
        dateRepository = new DateHelper(this);
        dateRecords = new ArrayList<>();
        questionList = new ArrayList<>();
        dailyRepository = new DailyReportDatabase(this);
        dailyReports = new ArrayList<>();

        new ShowRatingDatabase(this);
        new RatingDatabase(this);
        vleSurveyLayout = findViewById(R.id.ll_VleSurvey);
        screenTitle = findViewById(R.id.tv_screen_title);
        tvFrequency = findViewById(R.id.tv_Frequency);
        tvDescription = findViewById(R.id.tv_Description);
        tvTitleDaily = findViewById(R.id.tv_titleDaily);
        tvTitleSurvey = findViewById(R.id.tv_titleSurvey);
        tvDescriptionSurvey = findViewById(R.id.tv_DescriptionSurvey);
        tvPriority = findViewById(R.id.tv_Priority);
        tvEndDate = findViewById(R.id.tv_EndDate);
        tvFrequencySurvey = findViewById(R.id.tv_Frequency_Survey);
        tvPrioritySurvey = findViewById(R.id.tv_PrioritySurvey);
        tvEndDateSurvey = findViewById(R.id.tv_EndDateSurvey);
        dailyButton = findViewById(R.id.mb_VleDaily);
        monthlyButton = findViewById(R.id.mb_open_monthly_survey_questions);
        LinearLayout llVleDaily = findViewById(R.id.ll_VleDaily);

        backButton = findViewById(R.id.im_btn_back);
        // Routes the toolbar back button through onBackPressed.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        circleDaily = findViewById(R.id.circleView1);
        circleSurvey = findViewById(R.id.circleView2);
        circleTotal = findViewById(R.id.circleView3);

        RecyclerView surveyScreenRecyclerView = findViewById(R.id.survey_screen_recycler_view);

        labelProvider = new LabelDatabase(context);
        // The screen title text comes from the label table by key, not from string resources.
        screenTitle.setText(labelProvider.getLabel("lbl_survey_title"));

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        // Must precede initViews, which hands this field to LabelDatabase. userType is read once
        // here and kept for the activity's lifetime.
        context = this;
        monthRepository = new MonthDatabase(this);
        monthCheckRepository = new MonthCheckDatabase(this);
        surveyDates = new ArrayList<>();
        monthChecks = new ArrayList<>();
        prefs = getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE);
        userType = prefs.getString("user_type", "");
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Computed on every resume, so a screen kept open past midnight compares with the new day.
        today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        currentMonth = new SimpleDateFormat("MM", Locale.getDefault()).format(new Date());

        // Runs before the button check below, which queries the question table itself rather than
        // using questionList.
        loadQuestionList();


        // With no questions stored, both buttons are hidden and their listeners are not set on
        // this pass.
        if (questionRepository.getAll().isEmpty()) {
            dailyButton.setVisibility(View.INVISIBLE);
            monthlyButton.setVisibility(View.INVISIBLE);

        } else {
            dailyButton.setVisibility(View.VISIBLE);
            monthlyButton.setVisibility(View.VISIBLE);


            // Listeners are set again on each resume, replacing the earlier ones.
            dailyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SurveyQuestionActivity.class);
                    // For any other user type, no question_id extra is added.
                    if (userType.equals("V"))
                        intent.putExtra("question_id", "VLEDAILY");
                    else if (userType.equals("E"))
                        intent.putExtra("question_id", "EMPDAILY");
                    // The card texts are passed along so the question screen can show them. Only
                    // the daily description is trimmed.
                    intent.putExtra("tv_Priority", tvPriority.getText().toString());
                    intent.putExtra("title", "Daily");
                    intent.putExtra("report", "Survey");
                    intent.putExtra("tv_Frequency", tvFrequency.getText().toString());
                    intent.putExtra("tv_EndDate", tvEndDate.getText().toString());
                    intent.putExtra("tv_Description", tvDescription.getText().toString().trim());
                    intent.putExtra("tv_titleDaily", tvTitleDaily.getText().toString());
                    startActivity(intent);
                }

            });

            monthlyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The periodic survey always sends report "Monthly" and title "Survey",
                    // whatever its answer frequency. The daily button sends title "Daily" and
                    // report "Survey" instead.
                    Intent intent = new Intent(context, SurveyQuestionActivity.class);

                    if (userType.equals("V")) {
                        intent.putExtra("question_id", "VLESURVEY");

                    }
                    if (userType.equals("E")) {
                        intent.putExtra("question_id", "EMPSURVEY");
                    }
                    intent.putExtra("tv_Priority", tvPrioritySurvey.getText().toString());
                    intent.putExtra("report", "Monthly");
                    intent.putExtra("title", "Survey");
                    intent.putExtra("tv_Frequency", tvFrequencySurvey.getText().toString());
                    intent.putExtra("tv_EndDate", tvEndDateSurvey.getText().toString());
                    intent.putExtra("tv_Description", tvDescriptionSurvey.getText().toString());
                    intent.putExtra("tv_titleDaily", tvTitleSurvey.getText().toString());
                    startActivity(intent);


                }

            });


        }


        // The daily button is disabled only when daily reports exist and the last stored date
        // equals today. Otherwise it reads Start and is enabled.
        dailyReports = dailyRepository.getDailyReports();
        if (dailyReports.size() != 0) {
            // This local date shadows the field and, like it, reflects the moment of this resume.
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

            dateRecords = dateRepository.getAllDates();
            // The loop keeps only the last record's date, so the repository's row order decides
            // which date counts as latest.
            for (DateRecord dateRecord : dateRecords) {
                lastSubmittedDate = dateRecord.getDate();
            }
            if (today.equals(lastSubmittedDate)) {
                dailyButton.setText(labelProvider.getLabel("btn_survey_submitted"));
                dailyButton.setTextColor(getResources().getColor(R.color.colorWhite));
                dailyButton.setEnabled(false);
            } else {
                dailyButton.setText("Start");
                dailyButton.setEnabled(true);
            }
        } else {
            dailyButton.setText("Start");
            dailyButton.setEnabled(true);
        }

        // With no survey dates stored, the card is shown in the final else. With some, the user
        // type and the question's answer frequency decide.
        surveyDates = monthRepository.getAllMonths();


        if (surveyDates.size() != 0) {
            if (userType.equals("V")) {
                vleSurveyQuestion = questionRepository.getQuestionByType("VLESURVEY");
                surveyDates = monthRepository.getAllMonths();
                // Same last-row rule as for the daily dates.
                for (MonthRecord surveyDate : surveyDates) {
                    lastSurveyDate = surveyDate.getSurveyDate();
                }

                if (vleSurveyQuestion == null) {
                    // No survey question: the card keeps its visibility.
                } else if (vleSurveyQuestion.getAnsFrequency().equalsIgnoreCase("DAY")) {
                    // DAY: the card is hidden once the last survey date equals today and shown on
                    // any other day. Frequency matching ignores case, and a frequency outside
                    // these four values leaves the card as it was.
                    if (today.equals(lastSurveyDate)) {
                        vleSurveyLayout.setVisibility(View.GONE);
                    } else {
                        vleSurveyLayout.setVisibility(View.VISIBLE);
                        monthlyButton.setText("Start");
                        monthlyButton.setEnabled(true);
                    }
                } else if (vleSurveyQuestion.getAnsFrequency().equalsIgnoreCase("WEEK")) {
                    // Shown only after more than 7 days: a last survey 7 days back gives 7 and
                    // stays hidden, while 8 days back gives 8 and shows.
                    if (daysBetween(lastSurveyDate, today) > 7) {
                        vleSurveyLayout.setVisibility(View.VISIBLE);
                        monthlyButton.setText("Start");
                        monthlyButton.setEnabled(true);
                    } else {
                        vleSurveyLayout.setVisibility(View.GONE);
                    }
                } else if (vleSurveyQuestion.getAnsFrequency().equalsIgnoreCase("FORTNIGHT")) {
                    // Same rule with 14: a 15-day gap is the first that shows the card.
                    if (daysBetween(lastSurveyDate, today) > 14) {
                        vleSurveyLayout.setVisibility(View.VISIBLE);
                        monthlyButton.setText("Start");
                        monthlyButton.setEnabled(true);
                    } else {
                        vleSurveyLayout.setVisibility(View.GONE);
                    }
                } else if (vleSurveyQuestion.getAnsFrequency().equalsIgnoreCase("MONTH")) {
                    // The monthly check reads its own repository, not the survey dates. It
                    // compares only the two-digit month, with no year.
                    monthChecks = monthCheckRepository.getAllMonthChecks();
                    for (MonthCheckRecord monthCheck : monthChecks) {
                        lastSurveyMonth = monthCheck.getMonth();
                    }
                    if (currentMonth.equals(lastSurveyMonth)) {
                        vleSurveyLayout.setVisibility(View.GONE);
                    } else {
                        vleSurveyLayout.setVisibility(View.VISIBLE);
                        monthlyButton.setText("Start");
                        monthlyButton.setEnabled(true);
                    }
                }
            } else if (userType.equals("E")) {
                // Applies the same frequency rules as the "V" branch, but with the EMPSURVEY
                // question. Both branches toggle the same card and button.
                empSurveyQuestion = questionRepository.getQuestionByType("EMPSURVEY");
                surveyDates = monthRepository.getAllMonths();
                for (MonthRecord surveyDate : surveyDates) {
                    lastSurveyDate = surveyDate.getSurveyDate();
                }
                if (empSurveyQuestion == null) {
                    // No survey question: the card keeps its visibility.
                } else if (empSurveyQuestion.getAnsFrequency().equalsIgnoreCase("DAY")) {
                    if (today.equals(lastSurveyDate)) {
                        vleSurveyLayout.setVisibility(View.GONE);
                    } else {
                        vleSurveyLayout.setVisibility(View.VISIBLE);
                        monthlyButton.setText("Start");
                        monthlyButton.setEnabled(true);
                    }
                } else if (empSurveyQuestion.getAnsFrequency().equalsIgnoreCase("WEEK")) {
                    if (daysBetween(lastSurveyDate, today) > 7) {
                        vleSurveyLayout.setVisibility(View.VISIBLE);
                        monthlyButton.setText("Start");
                        monthlyButton.setEnabled(true);
                    } else {
                        vleSurveyLayout.setVisibility(View.GONE);
                    }
                } else if (empSurveyQuestion.getAnsFrequency().equalsIgnoreCase("FORTNIGHT")) {
                    if (daysBetween(lastSurveyDate, today) > 14) {
                        vleSurveyLayout.setVisibility(View.VISIBLE);
                        monthlyButton.setText("Start");
                        monthlyButton.setEnabled(true);
                    } else {
                        vleSurveyLayout.setVisibility(View.GONE);
                    }
                } else if (empSurveyQuestion.getAnsFrequency().equalsIgnoreCase("MONTH")) {
                    // As in the "V" branch, only the last month-check row counts.
                    monthChecks = monthCheckRepository.getAllMonthChecks();
                    for (MonthCheckRecord monthCheck : monthChecks) {
                        lastSurveyMonth = monthCheck.getMonth();
                    }
                    if (currentMonth.equals(lastSurveyMonth)) {
                        vleSurveyLayout.setVisibility(View.GONE);
                    } else {
                        vleSurveyLayout.setVisibility(View.VISIBLE);
                        monthlyButton.setText("Start");
                        monthlyButton.setEnabled(true);
                    }
                }
            }
        } else {
            // No survey has been recorded yet, so the card is offered.
            vleSurveyLayout.setVisibility(View.VISIBLE);
            monthlyButton.setText("Start");
            monthlyButton.setEnabled(true);
        }

        // Survey circle: when the count repository has rows, it shows their total. Otherwise it
        // displays 0 without assigning surveyCompleted.
        dailyCounts = dailyCountRepository.getAllDailyCounts();
        if (dailyCounts.size() != 0) {
            surveyCompleted = dailyCountRepository.getSurveyAndDailyCountTotal();
            circleSurvey.spin();
            circleSurvey.setTextMode(TextMode.VALUE);
            circleSurvey.setValueAnimated(surveyCompleted);
            circleSurvey.setText(String.valueOf(surveyCompleted));
            circleSurvey.stopSpinning();

        } else {
            circleSurvey.spin();
            circleSurvey.setTextMode(TextMode.VALUE);
            circleSurvey.setValueAnimated(0);
            circleSurvey.setText(String.valueOf(0));

            circleSurvey.stopSpinning();
        }
        // Daily circle follows the same pattern. The report list is fetched again here rather than
        // reusing dailyReports.
        if (dailyRepository.getDailyReports().size() != 0) {
            dailyCompleted = dailyRepository.getTotalCount();
            circleDaily.spin();
            circleDaily.setTextMode(TextMode.VALUE);

            circleDaily.setValueAnimated(dailyCompleted); // Set animated Value
            circleDaily.setText(String.valueOf(dailyCompleted));
            circleDaily.stopSpinning();
        } else {
            circleDaily.spin();
            circleDaily.setTextMode(TextMode.VALUE);

            circleDaily.setValueAnimated(0);

            circleDaily.setText(String.valueOf(0));
            circleDaily.stopSpinning();
        }
        // Sums the two fields; each stays 0 until its table has had rows.
        circleTotal.spin();
        circleTotal.setTextMode(TextMode.VALUE);
        circleTotal.setValueAnimated(dailyCompleted + surveyCompleted); // Set animated Value
        circleTotal.setText(String.valueOf(dailyCompleted + surveyCompleted));
        circleTotal.stopSpinning();
    }
}
