/*
 * Shows a success message after a form submission, then closes after 3 seconds or when the close
 * button is pressed, whichever comes first. When the intent carries "ques_type", onCreate first
 * updates several local stores by date. Daily types add one daily report per new date. Survey
 * types refresh the stored survey date and month and bump the day's survey count. Review and
 * customer types bump the day's feedback count. Both counters rely on the "TimeStamp" preference,
 * which holds the date of the count row last inserted.
 */
package in.gov.daltafen.cscapp.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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
import in.gov.daltafen.cscapp.database.dailycount.DailyCount;
import in.gov.daltafen.cscapp.database.dailycount.DailyCountDatabase;
import in.gov.daltafen.vlesurvey.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SuccessActivity extends AppCompatActivity {
    String quesType, lastDate, lastMonth, lastSurveyDate;
    /**
     * The handler and runnable schedule the automatic close. onBackPressed cancels the runnable so
     * it cannot fire again after a manual close.
     */
    private Handler handler;
    private Runnable dismissRunnable;
    TextView messageView;
    private MaterialButton closeButton;
    private LabelDatabase labels;
    private Context context;

    DailyReportDatabase dailyReportStore;
    DateHelper dateLogStore;
    MonthDatabase surveyDateStore;
    MonthCheckDatabase monthCheckStore;
    DailyCountDatabase countStore;
    List<DailyReport> dailyReports;
    List<DateRecord> dateLogs;
    List<MonthRecord> surveyDates;
    List<DailyCount> countRecords;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Each counter is taken from the last record in countRecords plus one.
     */
    int dailyCount, feedbackCount;

    @Override
    public void onBackPressed() {
        handler.removeCallbacks(dismissRunnable);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);

        context = this;

        messageView = findViewById(R.id.tv_Message);
        closeButton = findViewById(R.id.close_button);

        labels = new LabelDatabase(context);

        messageView.setText(labels.getLabel("alert_submit_success"));
        // Goes through onBackPressed so that the pending automatic close is cancelled as well.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // getPreferences opens a preferences file private to this activity class, so "TimeStamp"
        // is shared only between runs of this screen.
        prefs = getPreferences(Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        dateLogStore = new DateHelper(this);
        surveyDateStore = new MonthDatabase(this);
        monthCheckStore = new MonthCheckDatabase(this);
        dateLogs = new ArrayList<>();

        surveyDates = new ArrayList<>();
        countRecords = new ArrayList<>();

        // The three strings are "yyyy-MM-dd", a two-digit month and a four-digit year. They are
        // the keys the stores compare against.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String currentDate = dateFormat.format(new Date());
        SimpleDateFormat monthFormat = new SimpleDateFormat("MM", Locale.getDefault());
        String currentMonth = monthFormat.format(new Date());
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
        String currentYear = yearFormat.format(new Date());

        // Without "ques_type" no store is touched, and only the message and the timer remain.
        if (getIntent().hasExtra("ques_type")) {
            quesType = getIntent().getStringExtra("ques_type");

            dailyReportStore = new DailyReportDatabase(this);
            dailyReports = dailyReportStore.getDailyReports();

            // For daily types, the first report ever saves both a report row and a date-log row.
            // After that, a new report is added and the log updated only when the last logged date
            // is not today, so a second submission on the same day adds nothing.
            if (quesType.equals("VLEDAILY") || quesType.equals("EMPDAILY")) {
                if (dailyReports.size() == 0) {
                    dailyReportStore.saveDailyReport(new DailyReport(1, currentDate));
                    dateLogStore.saveDate(new DateRecord(currentDate));
                } else {
                    dateLogs = dateLogStore.getAllDates();
                    // The loop leaves lastDate holding the last record's date. If the log is
                    // empty, lastDate stays null, equals returns false and a report is saved.
                    for (DateRecord dateLog : dateLogs) {
                        lastDate = dateLog.getDate();
                    }

                    if (!currentDate.equals(lastDate)) {
                        dailyReportStore.saveDailyReport(new DailyReport(1, currentDate));
                        dateLogStore.updateDate(currentDate);
                    }
                }
            }

            //counting daily and survey question
            countStore = new DailyCountDatabase(this);
            // This snapshot is taken before any insert below, and the increments read from it.
            countRecords = countStore.getAllDailyCounts();

            // For survey types, three stores are updated in turn: the last survey date, the last
            // surveyed month and the day's count row.
            if (quesType.equals("VLESURVEY") || quesType.equals("EMPSURVEY")) {
                //Check last survey date
                if (surveyDateStore.getAllMonths().size() == 0) {
                    surveyDateStore.saveMonth(new MonthRecord(currentDate));
                } else {
                    surveyDates = surveyDateStore.getAllMonths();
                    for (MonthRecord surveyDate : surveyDates) {
                        lastSurveyDate = surveyDate.getSurveyDate();
                    }
                    if (!currentDate.equals(lastSurveyDate)) {
                        surveyDateStore.updateMonth(currentDate);
                    }
                }

                //Checking for surveyed month
                if (monthCheckStore.getAllMonthChecks().size() == 0) {
                    monthCheckStore.saveMonthCheck(new MonthCheckRecord(currentMonth));
                } else {
                    for (MonthCheckRecord monthCheck : monthCheckStore.getAllMonthChecks()) {
                        lastMonth = monthCheck.getMonth();
                    }
                    if (!currentMonth.equals(lastMonth)) {
                        monthCheckStore.updateMonthCheck(currentMonth);
                    }
                }

                // A new count row starts as (0, 1, 0), with the survey/daily count at 1. The date
                // is then saved as "TimeStamp" so that later submissions today update this row
                // instead of inserting a new one.
                if (countStore.getAllDailyCounts().size() == 0) {

                    countStore.insertDailyCount(new DailyCount(currentDate, currentMonth, currentYear, 0, 1, 0));
                    prefsEditor.putString("TimeStamp", currentDate);
                    prefsEditor.commit();
                } else {
                    // A missing "TimeStamp" returns "", which never equals a formatted date, so
                    // that case falls through to inserting a new row.
                    if (currentDate.equals(prefs.getString("TimeStamp", ""))) {

                        // Takes the last record's value, which is today's row when "TimeStamp"
                        // matches. Example: a stored count of 3 makes dailyCount 4, and 4 is
                        // written to today's row.
                        for (DailyCount countRecord : countRecords) {
                            dailyCount = countRecord.getSurveyAndDailyCount() + 1;
                        }
                        countStore.updateDailyCount(dailyCount, "SurveyAndDailyCount", currentDate);

                    } else {
                        countStore.insertDailyCount(new DailyCount(currentDate, currentMonth, currentYear, 0, 1, 0));
                        prefsEditor.putString("TimeStamp", currentDate);
                        prefsEditor.commit();
                    }
                }
            }

            // Works like the survey branch but on the feedback column. A new row starts as (1, 0,
            // 0).
            if (quesType.equals("VLEREVIEW") || quesType.equals("CUSTOMER")) {

                if (countStore.getAllDailyCounts().size() == 0) {

                    countStore.insertDailyCount(new DailyCount(currentDate, currentMonth, currentYear, 1, 0, 0));
                    prefsEditor.putString("TimeStamp", currentDate);
                    prefsEditor.commit();
                } else {
                    if (currentDate.equals(prefs.getString("TimeStamp", ""))) {

                        for (DailyCount countRecord : countRecords) {
                            feedbackCount = countRecord.getFeedbackCount() + 1;
                        }
                        // The column to update is named by the string passed here.
                        countStore.updateDailyCount(feedbackCount, "feedbackCount", currentDate);

                    } else {
                        countStore.insertDailyCount(new DailyCount(currentDate, currentMonth, currentYear, 1, 0, 0));
                        prefsEditor.putString("TimeStamp", currentDate);
                        prefsEditor.commit();
                    }
                }
            }
        }

        // Handler() binds to the current thread's looper, which is the main thread in onCreate.
        // After 3000 ms the runnable closes the screen just as the close button does.
        handler = new Handler();
        dismissRunnable = new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        };

        handler.postDelayed(dismissRunnable, 3000);
    }
}
