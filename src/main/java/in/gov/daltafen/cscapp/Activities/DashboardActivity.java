/*
 * Runs the dashboard: it shows survey, feedback and daily-report progress, picks which menu cards
 * appear, and refreshes local copies of server configuration, labels, states, message templates,
 * questions and advertisements. Requests are posted with a string tag, and onSuccess routes each
 * reply to a parse method that decrypts it, takes the text after "res_data=" and writes it to a
 * local store. Request builders copy a stored user's credentials into shared fields that the
 * parsers read back to decrypt, so each reply depends on the fields its request loaded. onResume
 * redraws the dashboard, checks the re-verification day limit and sends the first queued request.
 */
package in.gov.daltafen.cscapp.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.github.mikephil.charting.formatter.LargeValueFormatter;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.google.android.material.button.MaterialButton;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import in.gov.daltafen.cscapp.adapters.AdvertisementAdapter;
import in.gov.daltafen.cscapp.crypto.Decryptor;
import in.gov.daltafen.cscapp.crypto.Encryptor;
import in.gov.daltafen.cscapp.crypto.Hasher;
import in.gov.daltafen.cscapp.network.listener.IndexedResponseListener;
import in.gov.daltafen.cscapp.network.listener.ResponseListener;
import in.gov.daltafen.cscapp.network.client.ApiClient;
import in.gov.daltafen.cscapp.network.client.AppLogger;
import in.gov.daltafen.cscapp.network.endpoint.ApiUrls;
import in.gov.daltafen.cscapp.utils.CommonUtils;
import in.gov.daltafen.cscapp.database.advertisement.Advertisement;
import in.gov.daltafen.cscapp.database.advertisement.AdvertisementDatabase;
import in.gov.daltafen.cscapp.database.appconfig.AppConfig;
import in.gov.daltafen.cscapp.database.appconfig.AppConfigDatabase;
import in.gov.daltafen.cscapp.database.dailycount.DailyCount;
import in.gov.daltafen.cscapp.database.dailycount.DailyCountDatabase;
import in.gov.daltafen.cscapp.database.dailyreport.DailyReport;
import in.gov.daltafen.cscapp.database.dailyreport.DailyReportDatabase;
import in.gov.daltafen.cscapp.database.days.DayCount;
import in.gov.daltafen.cscapp.database.days.DaysHelper;
import in.gov.daltafen.cscapp.database.label.Label;
import in.gov.daltafen.cscapp.database.label.LabelDatabase;
import in.gov.daltafen.cscapp.database.question.Question;
import in.gov.daltafen.cscapp.database.question.QuestionDatabase;
import in.gov.daltafen.cscapp.database.rating.RatingDatabase;
import in.gov.daltafen.cscapp.database.rating.ShowRatingDatabase;
import in.gov.daltafen.cscapp.database.requestsync.RequestSync;
import in.gov.daltafen.cscapp.database.requestsync.RequestSyncDatabase;
import in.gov.daltafen.cscapp.database.geostate.GeoState;
import in.gov.daltafen.cscapp.database.geostate.GeoStateHelper;
import in.gov.daltafen.cscapp.database.template.MessageTemplate;
import in.gov.daltafen.cscapp.database.template.TemplateDatabase;
import in.gov.daltafen.cscapp.database.userset.UserRecord;
import in.gov.daltafen.cscapp.database.userset.UserSetDatabase;
import in.gov.daltafen.vlesurvey.R;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listener interfaces: ResponseListener receives replies to the one-off tagged
 * requests built here (master/config, State, Labels, Msgtemplate, Question, Advertisement), and
 * IndexedResponseListener receives replies to queued RequestSync entries, which also carry the
 * entry's sno so the entry can be deleted.
 */
public class DashboardActivity extends AppCompatActivity implements ResponseListener, IndexedResponseListener {

    /**
     * Date pattern for day keys: the dates compared in computeWeeklyStats and the today strings in
     * onResume use it, so stored DailyCount and DailyReport dates only match a chart slot or today
     * when they are written in this exact form.
     */
    private static final String DAYS_FORMAT = "yyyy-MM-dd";
    /**
     * Sent as rec_cnt in the question and advertisement requests.
     */
    private static final int SYNC_BATCH_SIZE = 25;
    /**
     * Delay in milliseconds, 15000 = 15 s, used only by the State branch of onSuccess to close
     * progressDialog after the states reply has arrived.
     */
    private static final int STATE_DIALOG_DELAY_MS = 15000;

    /**
     * Credentials copied from a stored UserRecord by each request builder. requestAdvertisements
     * and requestQuestions take the first record, the other builders the last one; the parsers
     * then decrypt with encryptionKey or userId as left by whichever builder ran most recently.
     * txnPrefix holds the record's mobile value and starts every transaction id except the one for
     * labels.
     */
    String stateCode, districtCode, userId, txnId, txnPrefix, hashKey;
    /**
     * decryptedResponse is scratch space overwritten by the reply parsers other than parseLabels.
     * userType comes from the preferences while recordUserType is the user group of a stored
     * record; the code compares each of them against "V" or "E". gender picks the default profile
     * image.
     */
    String decryptedResponse, encryptionKey, dataKey, gender, userType, recordUserType;
    Context context;
    /**
     * Created and shown only by requestMasterConfig; closed in onError, in the master/config
     * branch of onSuccess or, after the State reply, by a delayed task.
     */
    Dialog progressDialog;

    private CardView employeeOtpCard, employeeMessageCard, employeeSurveyCard, employeeBrowseCard;
    private CardView otpCard, messageCard, surveyCard, browseCard, feedbackCard, reportsCard;
    private CardView adCard;

    private BarChart barChart;
    private TextView userNameText, greetingText;
    private TextView surveyCountText, feedbackCountText;
    private TextView dailyReportingText, surveyProgressText, feedbackProgressText, dailyText;
    private TextView messageCardText, otpCardText, surveyCardText, browseCardText;
    private TextView empMessageCardText, empOtpCardText, empSurveyCardText, empBrowseCardText;
    private TextView feedbackCardText, reportsCardText, surveyDelayAlertText;
    private TextView adTextView;
    private ProgressBar progressBar;
    /**
     * Running totals read from the daily-count store in loadDashboardData and shown in the two
     * counter views.
     */
    int surveyCount, feedbackCount;
    /**
     * Shared bar buffers: computeWeeklyStats and computeMonthlyStats clear and refill them, and
     * the draw methods build their data sets from them, so a compute call has to come right before
     * its draw call, as the two refresh methods do.
     */
    private ArrayList<BarEntry> surveyChartEntries = new ArrayList<>();
    private ArrayList<BarEntry> feedbackChartEntries = new ArrayList<>();

    private LinearLayout vleCardsLayout, employeeCardsLayout;
    private LinearLayout surveyWarningLayout;
    AppConfigDatabase configStore;
    private SharedPreferences appPrefs;
    /**
     * sessionPrefs and appPrefs open the same named preference file (AppConstants.PREFS_NAME);
     * dashboardPrefs is this activity's own preference file and holds only the "days" key, the
     * last day counted in onResume.
     */
    SharedPreferences sessionPrefs, dashboardPrefs;
    SharedPreferences.Editor dashboardPrefsEditor;
    UserSetDatabase userStore;
    private LabelDatabase labelStore;
    DailyReportDatabase dailyStore;
    DailyCountDatabase vleStatsStore;
    TemplateDatabase messageTemplateStore;
    RequestSyncDatabase pendingRequestStore;
    AdvertisementDatabase advertisementStore;
    DaysHelper visitStore;
    QuestionDatabase questionStore;
    GeoStateHelper stateStore;

    List<UserRecord> users;
    /**
     * Loaded fresh in loadDashboardData; the compute methods sort vleStats, and computeWeeklyStats
     * also dailyRecords, in place by date text, newest first.
     */
    List<DailyCount> vleStats;
    List<DailyReport> dailyRecords;
    List<Advertisement> advertisements;
    TextView percentageText;
    SliderView imageSlider;
    private ImageView profileImageView, adImageView;
    RadioButton daysRadioButton, monthRadioButton;
    /**
     * Server values of the app_reverify section, set by parseMasterConfig and compared with the
     * stored row in applyConfigChanges.
     */
    String reverifyDay, reverifySecureHour, reverifySecureDay;
    String apiDelayOtp,apiDelayNotice,apiDelaySecure;
    String pullSetOtp,pullSetNotice;
    String menuBrowseFlag,menuReportsFlag,menuFeedbackFlag,menuSurveyFlag,menuMessageFlag,menuOtpFlag;
    /**
     * server* values come from the config reply and stored* values from the saved AppConfig row; a
     * mismatch within a pair triggers a save and, for some pairs, a new request.
     */
    String serverSurveyFlag,serverFeedbackFlag,serverAdvertisementFlag;
    String masterState,masterPincode,masterTemplate;
    String appMenuValue,appVersion,masterDataValue,appFunctionValue,reverifyValue,pullSetValue,apiDelayValue,otherSetValue;
    String storedSurveyFlag,storedFeedbackFlag;
    /**
     * Menu flags from the stored app_menu JSON that decide card visibility at the end of
     * applyConfigChanges; only the exact value "F" hides a card.
     */
    String otpFlagValue,messageFlagValue,feedbackFlagValue,surveyFlagValue,reportsFlagValue,browseFlagValue;

    /**
     * Per-item scratch for parseAdvertisements, overwritten for every entry of the reply.
     */
    String advertiseType,advertiseText,advertiseImage;
    /**
     * Number of counted days allowed before re-verification, parsed in onResume from the stored
     * app_reverify "day" value; it keeps its previous value, 0 at first, when that value is
     * missing or not a number.
     */
    int requiredDays;
    /**
     * Per-item scratch for parseQuestions; each question of the reply overwrites them before its
     * Question is built.
     */
    String qSno,qId,qType,qTitle,qQuestion,qAnsFrequency,qAnsCount,qPriority,qCreationDate,qDisplayDate,postedBy,qDescription,endDate;

    /**
     * Label version from the stored other_set JSON and from the server's other_set; a difference
     * makes applyConfigChanges fetch all labels again.
     */
    String storedLabel, serverLabel;

    /**
     * Raw section strings of the stored AppConfig row, loaded at the top of applyConfigChanges;
     * when several rows exist the last one wins. apiDelayJson is also handed to MessageActivity as
     * the "api_delay" extra.
     */
    String menuConfigJson,masterDataJson,appFunctionJson,reverifyJson,pullSetJson,apiDelayJson,otherSetJson;

    /**
     * String form of the reverify day limit, read in onResume before it is parsed into
     * requiredDays.
     */
    String requiredDaysValue;

    /**
     * Recomputes the six monthly totals into the shared bar buffers and then draws them; the draw
     * step reads those buffers, so the order matters.
     */
    private void refreshMonthlyChart() {
        computeMonthlyStats(vleStats, dailyRecords);
        drawMonthlyChart();
    }

    /**
     * Same as the monthly refresh but for the last seven days: the compute step fills the buffers,
     * the draw step reads them.
     */
    private void refreshWeeklyChart() {
        computeWeeklyStats(vleStats, dailyRecords);
        drawWeeklyChart();
    }

    /**
     * Handles the master/config reply. Only res_code "000" is processed: the payload is decrypted
     * with encryptionKey, which requestMasterConfig also stored as ApiClient.masterConfigKey, and
     * the text after "res_data=" is parsed as the configuration object. Any other code shows
     * res_msg in an alert and changes nothing. A JSONException or NoSuchAlgorithmException is only
     * printed, so nothing is stored and no card visibility changes.
     */
    private void parseMasterConfig(String responseData, String tag) {
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            String resultCode = jsonObject.getString("res_code");
            String resultMessage = jsonObject.getString("res_msg");
            String encryptedData = jsonObject.getString("res_data");
            if (resultCode.equals("000")) {

                Decryptor decryptor = new Decryptor(context);
                if (tag.equals("master/config")) {
                    // The tag check always holds here, since onSuccess calls this method only for
                    // "master/config"; decryptedResponse then holds the full decrypted text.
                    decryptedResponse = decryptor.decryptWithKey(encryptedData, encryptionKey, "");
                }
                // Keeps what follows the first "res_data=" marker and stores it back into
                // decryptedResponse; the substring on the next line uses that field's length,
                // which equals parsedData's, so the result is this tail minus its final character.
                // For example, a 40-character tail becomes its first 39 characters.
                String parsedData = decryptedResponse.split("res_data=")[1];
                decryptedResponse = parsedData;
                parsedData = parsedData.substring(0, decryptedResponse.length() - 1);

                // read api data; the raw values are kept, only parsed copies are unescaped
                JSONObject serverConfig = new JSONObject(parsedData);
                String sno = serverConfig.getString("sno");
                String appName = serverConfig.getString("app_name");
                appMenuValue = serverConfig.getString("app_menu");
                appVersion = serverConfig.getString("app_ver");
                masterDataValue = serverConfig.getString("master_data");
                appFunctionValue = serverConfig.getString("app_function");
                reverifyValue = serverConfig.getString("app_reverify");
                pullSetValue = serverConfig.getString("api_pullset");
                apiDelayValue = serverConfig.getString("api_delay");
                otherSetValue = serverConfig.getString("other_set");

                // The regex "\\\\" matches one backslash, and every backslash is removed so
                // escaped nested JSON parses: a value such as {\"label\":\"3\"} becomes
                // {"label":"3"}. Backslashes inside values are removed too. The raw otherSetValue,
                // still escaped, is what gets stored later.
                JSONObject otherSet = new JSONObject(otherSetValue.replaceAll("\\\\",""));
                serverLabel = otherSet.getString("label");

                // read app function flags
                JSONObject appFunction = new JSONObject(appFunctionValue.replaceAll("\\\\",""));
                serverSurveyFlag = appFunction.getString("survey");
                serverFeedbackFlag = appFunction.getString("feedback");
                String noticeFlag = appFunction.getString("notice");
                String vleLockFlag = appFunction.getString("vlelock");
                serverAdvertisementFlag = appFunction.getString("advertisement");

                // read api delay
                JSONObject apiDelay = new JSONObject(apiDelayValue.replaceAll("\\\\",""));
                apiDelayOtp = apiDelay.getString("otp");
                apiDelayNotice = apiDelay.getString("notice");
                apiDelaySecure = apiDelay.getString("secure");

                // read reverify
                JSONObject reverify = new JSONObject(reverifyValue.replaceAll("\\\\",""));
                reverifyDay = reverify.getString("day");
                reverifySecureHour = reverify.getString("secure_hour");
                reverifySecureDay = reverify.getString("secure_day");

                // read menu
                JSONObject menu = new JSONObject(appMenuValue.replaceAll("\\\\",""));
                menuOtpFlag = menu.getString("OTP");
                menuMessageFlag = menu.getString("MESSAGE");
                menuSurveyFlag = menu.getString("SURVEY");
                menuFeedbackFlag = menu.getString("FEEDBACK");
                menuReportsFlag = menu.getString("REPORTS");
                menuBrowseFlag = menu.getString("BROWSE");

                // read pull set flags
                JSONObject pullSet = new JSONObject(pullSetValue.replaceAll("\\\\",""));
                pullSetOtp = pullSet.getString("otp");
                pullSetNotice = pullSet.getString("notice");

                // read master data
                JSONObject masterData = new JSONObject(masterDataValue.replaceAll("\\\\",""));
                masterState = masterData.getString("state");
                masterPincode = masterData.getString("pincode");
                masterTemplate = masterData.getString("template");

                // Passes the raw, still-escaped section strings; applyConfigChanges compares using
                // the parsed server fields set above and saves these raw strings.
                applyConfigChanges(appFunctionValue, apiDelayValue, reverifyValue, appMenuValue, pullSetValue, masterDataValue, otherSetValue);

            } else {
                CommonUtils.showAlertDialog(context, resultMessage);
            }
        } catch (JSONException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the cards to their screens; a VLE card and the employee card for the same function
     * open the same activity. The message cards pass apiDelayJson as the "api_delay" extra; it is
     * read at tap time, so it is whatever applyConfigChanges last loaded and stays null until a
     * config reply has been applied in this activity.
     */
    private void setupClickListeners() {
        messageCard.setOnClickListener(view -> {
            Intent intent = new Intent(DashboardActivity.this, MessageActivity.class);
            intent.putExtra("api_delay", apiDelayJson);
            startActivity(intent);
        });
        surveyCard.setOnClickListener(view -> {
            Intent intent = new Intent(DashboardActivity.this, SurveyNewActivity.class);
            startActivity(intent);
        });
        otpCard.setOnClickListener(view -> {
            Intent intent = new Intent(DashboardActivity.this, TabLayoutActivity.class);
            startActivity(intent);
        });
        browseCard.setOnClickListener(view -> {
            Intent intent = new Intent(DashboardActivity.this, BrowseVleNewActivity.class);
            startActivity(intent);
        });
        employeeBrowseCard.setOnClickListener(view -> {
            Intent intent = new Intent(DashboardActivity.this, BrowseVleNewActivity.class);
            startActivity(intent);
        });
        feedbackCard.setOnClickListener(view -> {
            Intent intent = new Intent(DashboardActivity.this, FeedbackActivity.class);
            startActivity(intent);
        });
        employeeOtpCard.setOnClickListener(view -> {
            Intent intent = new Intent(DashboardActivity.this, TabLayoutActivity.class);
            startActivity(intent);
        });
        employeeMessageCard.setOnClickListener(view -> {
            Intent intent = new Intent(DashboardActivity.this, MessageActivity.class);
            intent.putExtra("api_delay", apiDelayJson);
            startActivity(intent);
        });
        employeeSurveyCard.setOnClickListener(view -> {
            Intent intent = new Intent(DashboardActivity.this, SurveyNewActivity.class);
            startActivity(intent);
        });
    }

    /**
     * Called from every onResume: reloads the daily reports and daily counts, fills the counters
     * and the yearly progress, then binds the chart and draws the weekly view. Because it runs on
     * each resume, counts written by other screens appear when the user comes back here.
     */
    private void loadDashboardData() {

        percentageText = findViewById(R.id.tv_ShowPercentage);

        dailyRecords = dailyStore.getDailyReports();
        vleStats = vleStatsStore.getAllDailyCounts();

        // vleStats is only checked for null; an empty list still queries and shows the totals.
        if (vleStats != null) {
            surveyCount = vleStatsStore.getSurveyAndDailyCountTotal();
            feedbackCount = vleStatsStore.getFeedbackCountTotal();
            surveyCountText.setText(String.valueOf(surveyCount));
            feedbackCountText.setText(String.valueOf(feedbackCount));
        }

        // The counters are set again here with the same values; this block's own work is the count
        // of submitted days and the yearly percentage.
        if (dailyStore.getDailyReports().size() != 0) {

            int totalSubmittedDays = dailyStore.getTotalCount();
            int daysInYear;

            dailyReportingText.setText(String.valueOf(totalSubmittedDays));

            surveyCount = vleStatsStore.getSurveyAndDailyCountTotal();
            feedbackCount = vleStatsStore.getFeedbackCountTotal();
            surveyCountText.setText(String.valueOf(surveyCount));
            feedbackCountText.setText(String.valueOf(feedbackCount));

            daysInYear = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_YEAR);
            // Share of this year's days with a report, truncated by integer division: 73 submitted
            // days in a 365-day year give 7300 / 365 = 20, shown as "20%"; 100 days give 27 (27.39
            // truncated). getActualMaximum returns 366 in a leap year.
            int progressValue = (100 * totalSubmittedDays) / daysInYear;

            percentageText.setText(progressValue + "%");
            progressBar.setProgress(progressValue);
        } else {
            // With no reports only the day counter is reset; the percentage text and progress bar
            // keep what they showed before.
            dailyReportingText.setText("0");
        }

        // bindBarChart must run first, since setupChartToggle immediately draws the weekly chart
        // into barChart.
        bindBarChart();
        setupChartToggle();
    }

    /**
     * Reverses encodeBitmapToBase64: decodes Base64 with DEFAULT flags, which accept line breaks,
     * into bytes and those bytes into a Bitmap. BitmapFactory returns null when the bytes do not
     * form an image.
     */
    public static Bitmap decodeBase64Bitmap(String input) {
        byte[] decodedString = Base64.decode(input, Base64.DEFAULT);
       return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

    }


    /**
     * Looks up the chart view; called on each loadDashboardData pass before any draw.
     */
    private void bindBarChart() {
        barChart = findViewById(R.id.barchart);
    }

    /**
     * Draws the monthly view: survey and feedback sets from the shared buffers, six month labels
     * oldest first, fixed axis and legend settings, touch disabled, and bars grouped in pairs.
     */
    private void drawMonthlyChart() {

        BarDataSet surveySet = new BarDataSet(surveyChartEntries, "Survey");
        surveySet.setColor(getResources().getColor(R.color.surveyBarColor));

        BarDataSet feedbackSet = new BarDataSet(feedbackChartEntries, "Feedback");
        feedbackSet.setColor(getResources().getColor(R.color.orange1));

        surveySet.setDrawValues(false);
        feedbackSet.setDrawValues(false);

        BarData data = new BarData(surveySet, feedbackSet);

        barChart.setData(data);

        List<String> monthLabels = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        int currentMonth = calendar.get(Calendar.MONTH);

        // Short month names in the device's default locale, indexed 0 (January) to 11, which
        // matches Calendar.MONTH.
        String[] months = new DateFormatSymbols().getShortMonths();

        // the current month and the five before it
        for (int i = currentMonth; i >= currentMonth - 5; i--) {
            int monthIndex = i;
            // Indexes below zero wrap into the previous year. In February (currentMonth = 1) i
            // runs 1, 0, -1, -2, -3, -4, giving Feb, Jan, Dec, Nov, Oct, Sep; the reverse below
            // turns this into Sep to Feb, oldest first, matching bars 1 to 6.
            if (monthIndex < 0) {
                monthIndex += 12;
            }
            monthLabels.add(months[monthIndex]);
        }
        Collections.reverse(monthLabels);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(true);
        xAxis.setCenterAxisLabels(true);
        xAxis.setDrawGridLines(false);
        // This maximum only holds until it is replaced further down by the group width times the
        // label count.
        xAxis.setAxisMaximum(6);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(new IndexAxisValueFormatter(monthLabels));

        barChart.getAxisRight().setEnabled(false);

        YAxis leftAxis = barChart.getAxisLeft();

        leftAxis.setValueFormatter(new LargeValueFormatter());
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularity(1f);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setSpaceTop(0);
        leftAxis.setAxisMinimum(0f);
        // The left axis is pinned to the range 0 to 10 with whole-number steps.
        leftAxis.setAxisMaximum(10f);

        Legend legend = barChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(true);
        legend.setYOffset(0f);
        legend.setXOffset(10f);
        legend.setYEntrySpace(0f);
        legend.setTextSize(8f);

        barChart.getLegend().setEnabled(true);

        barChart.setTouchEnabled(false);
        barChart.setClickable(false);
        barChart.setDoubleTapToZoomEnabled(false);

        barChart.getDescription().setEnabled(false);

        barChart.setDrawValueAboveBar(false);

        // Group layout: with bar width 0.2, bar space 0.1 and group space 0.4, one group of two
        // sets is 0.4 + 2 × (0.2 + 0.1) = 1.0 wide, so the axis runs from 0 to 6 for six months.
        // The width has to be set before getGroupWidth and groupBars, which both use it.
        barChart.getBarData().setBarWidth(0.2f);
        barChart.getAxisLeft().setDrawGridLines(false);
        barChart.getXAxis().setAxisMinimum(0);
        barChart.getXAxis().setAxisMaximum(
                barChart.getBarData().getGroupWidth(0.4f, 0.1f) * monthLabels.size()
        );

        // groupBars moves the entries into consecutive one-unit groups starting at x = 0,
        // replacing the x values 1 to 6 given in computeMonthlyStats; only their order is kept.
        barChart.groupBars(0f, 0.4f, 0.1f);
        // Animates in 500 ms along x and 1000 ms along y; invalidate then redraws the chart.
        barChart.animateXY(500, 1000);

        barChart.invalidate();
    }

    /**
     * Draws the last-seven-days view with the same settings as the monthly chart; the legend names
     * come from the label store, and seven day groups of width 1.0 make the x axis run from 0 to 7
     * once the later maximum replaces the first one.
     */
    private void drawWeeklyChart() {

        BarDataSet surveySet = new BarDataSet(surveyChartEntries, labelStore.getLabel("lbl_progress_survey"));
        surveySet.setColor(getResources().getColor(R.color.surveyBarColor));

        BarDataSet feedbackSet = new BarDataSet(feedbackChartEntries, labelStore.getLabel("lbl_progress_feedback"));
        feedbackSet.setColor(getResources().getColor(R.color.orange1));

        surveySet.setDrawValues(false);
        feedbackSet.setDrawValues(false);

        BarData data = new BarData(surveySet, feedbackSet);

        barChart.setData(data);

        List<String> dayLabels = new ArrayList<>();
        // Locale.US keeps the weekday abbreviations in English whatever the device language. The
        // list is built the same way as the dates in computeWeeklyStats, so label i matches bar
        // i + 1.
        DateFormat dateFormat = new SimpleDateFormat("EEE", Locale.US); // day of the week abbreviated
        Calendar calendar = Calendar.getInstance();
        dayLabels.add(dateFormat.format(calendar.getTime()));
        for (int i = 1; i < 7; i++) {
            calendar.add(Calendar.DATE, -1);
            dayLabels.add(dateFormat.format(calendar.getTime()));
        }
        Collections.reverse(dayLabels);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(true);
        xAxis.setCenterAxisLabels(true);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisMaximum(7);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(new IndexAxisValueFormatter(dayLabels));

        barChart.getAxisRight().setEnabled(false);

        YAxis leftAxis = barChart.getAxisLeft();

        leftAxis.setValueFormatter(new LargeValueFormatter());
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularity(1f);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setSpaceTop(0);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setAxisMaximum(10f);

        Legend legend = barChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(true);
        legend.setYOffset(0f);
        legend.setXOffset(10f);
        legend.setYEntrySpace(0f);
        legend.setTextSize(8f);

        barChart.getLegend().setEnabled(true);

        barChart.setTouchEnabled(false);
        barChart.setClickable(false);
        barChart.setDoubleTapToZoomEnabled(false);

        barChart.getDescription().setEnabled(false);

        barChart.setDrawValueAboveBar(false);
        barChart.getAxisLeft().setDrawGridLines(false);

        barChart.getBarData().setBarWidth(0.2f);
        barChart.getXAxis().setAxisMinimum(0);
        barChart.getXAxis().setAxisMaximum(
                barChart.getBarData().getGroupWidth(0.4f, 0.1f) * dayLabels.size()
        );
        barChart.groupBars(0f, 0.4f, 0.1f);
        barChart.animateXY(500, 1000);
        barChart.invalidate();
    }

    /**
     * Compresses the bitmap as PNG, which is lossless so the quality value 100 has no effect, and
     * Base64-encodes it with DEFAULT flags, which add line breaks that decodeBase64Bitmap accepts.
     * Used for the camera thumbnail kept in preferences.
     */
    public static String encodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
       return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Asks for all labels. Unlike the requests that use encryptionKey, the pipe-separated text is
     * encrypted with a key derived from userId, and usr_id is also sent in clear beside req_data;
     * the reply, tagged "Labels", is decrypted the same way in parseLabels. "NA" fills the
     * location fields and the transaction id uses AppConstants.TXN_PREFIX.
     */
    private void requestLabels() {

        // This local txnId shadows the field, so the field keeps its last value.
        String requestData,reqData,txnId;

        String dataSet = "LABELS", loc = "NA", filter="Y";

        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

        txnId = AppConstants.TXN_PREFIX + AppConstants.generateTxnSuffix();
        requestData = "usr_id=" + userId + "|data_set=" + dataSet + "|filter="+filter+"|loc_type=" + loc
                + "|state_code=" + loc + "|district_code=" + loc + "|subdistrict_code=" + loc
                + "|txn=" + txnId + "|ts=" + date;

        Encryptor encryptor = new Encryptor(context);
        try {
            reqData = encryptor.encryptDerived(requestData, userId, "");
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
            // On a NoSuchAlgorithmException reqData is null and the request is still posted;
            // org.json's put with a null value removes the key, so the body then holds only
            // usr_id.
            reqData = null;
        }

        JSONObject requestBody = new JSONObject();

        try {
            requestBody.put("usr_id", userId);
            requestBody.put("req_data", reqData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.postRequest(context, txnId,this,requestBody, "Labels", ApiUrls.masterUrl);
    }

    /**
     * Compares the server configuration with the last stored AppConfig row section by section. A
     * section whose stored JSON is null is skipped, so with no stored row only the version check
     * acts. Where any compared field differs, the raw server section is written with
     * saveConfigSetting, once per differing field, and some sections also clear and refetch data.
     * Card visibility at the end follows the menu JSON loaded at the top, that is, the row as it
     * was before this call's saves.
     */
    private void applyConfigChanges(String appFunctionValue, String apiDelayValue, String reverifyValue, String appMenuValue, String pullSetValue, String masterDataValue, String otherSetValue) {

        // The loop keeps the last row's sections. The version check after it does not stop the
        // rest of the method, which still compares sections and updates cards while an update
        // dialog is up.
        for (AppConfig config : configStore.getAppConfigs()) {

            menuConfigJson = config.getAppMenu();
            masterDataJson = config.getMasterData();
            appFunctionJson = config.getAppFunction();
            reverifyJson = config.getAppReverify();
            pullSetJson = config.getApiPullset();
            apiDelayJson = config.getApiDelay();
            otherSetJson = config.getOtherSet();
        }

        // ask for an update when the server version is newer than the installed one
        checkAppVersion(appVersion,"app_ver");

        // check and update labels
        if (otherSetJson!=null){
            try {
                JSONObject storedOtherSet = new JSONObject(otherSetJson);
                storedLabel = storedOtherSet.getString("label");
                // A stored label version that differs from the server's stores the new other_set
                // and reloads all labels.
                if (!storedLabel.equals(serverLabel))
                {
                    // Saving the server's other_set before requesting labels means the next
                    // comparison uses the new label version.
                    saveConfigSetting(otherSetValue,"other_set");
                    requestLabels();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // check and update master data
        if (masterDataJson!=null){
            try {
                JSONObject storedMasterData = new JSONObject(masterDataJson);
                String storedState = storedMasterData.getString("state");
                String storedPincode = storedMasterData.getString("pincode");
                String storedTemplate = storedMasterData.getString("template");

                // Each master_data field has its own consequence: a new state value clears and
                // refetches the states, a new pincode value is only saved, and a new template
                // value clears and refetches the message templates. Every branch writes the whole
                // master_data section.
                if (!storedState.equals(masterState))
                {
                    onStateConfigChanged(masterDataValue,"master_data");
                }
                if (!storedPincode.equals(masterPincode))
                {
                    saveConfigSetting(masterDataValue,"master_data");
                }
                if (!storedTemplate.equals(masterTemplate))
                {
                    onTemplateConfigChanged(masterDataValue,"master_data");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // check and update api delay
        if (apiDelayJson!=null){
            try {
                JSONObject objDelay = new JSONObject(apiDelayJson);
                String storedDelayOtp = objDelay.getString("otp");
                String storedDelayNotice = objDelay.getString("notice");
                String storedDelaySecure = objDelay.getString("secure");

                // The three delay fields share one section, so any difference writes the same
                // api_delay value, up to three times in one call.
                if (!storedDelayOtp.equals(apiDelayOtp))
                {
                    saveConfigSetting(apiDelayValue,"api_delay");
                }
                if (!storedDelayNotice.equals(apiDelayNotice))
                {
                    saveConfigSetting(apiDelayValue,"api_delay");
                }
                if (!storedDelaySecure.equals(apiDelaySecure))
                {
                    saveConfigSetting(apiDelayValue,"api_delay");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // check and update pull set data
        if (pullSetJson!=null){
            try {
                JSONObject objPullSet = new JSONObject(pullSetJson);
                String storedPullSetOtp = objPullSet.getString("otp");
                String storedPullSetNotice = objPullSet.getString("notice");

                // Either pull-set field differing writes the whole api_pullset section; nothing is
                // refetched.
                if (!storedPullSetOtp.equals(pullSetOtp))
                {
                    saveConfigSetting(pullSetValue,"api_pullset");
                }
                if (!storedPullSetNotice.equals(pullSetNotice))
                {
                    saveConfigSetting(pullSetValue,"api_pullset");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // check and update reverify data
        if (reverifyJson!=null){
            try {
                JSONObject objReverify = new JSONObject(reverifyJson);
                String storedDay = objReverify.getString("day");
                String storedSecureHour = objReverify.getString("secure_hour");
                String storedSecureDay = objReverify.getString("secure_day");

                // Reverify changes are only saved; onResume reads the saved "day" value on its
                // next pass.
                if (!storedDay.equals(reverifyDay))
                {
                    saveConfigSetting(reverifyValue,"app_reverify");
                }
                if (!storedSecureHour.equals(reverifySecureHour))
                {
                    saveConfigSetting(reverifyValue,"app_reverify");
                }
                if (!storedSecureDay.equals(reverifySecureDay))
                {
                    saveConfigSetting(reverifyValue,"app_reverify");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // check and update menu data
        if (menuConfigJson!=null){
            try {
                JSONObject objMenu = new JSONObject(menuConfigJson);
                String storedOtpFlag = objMenu.getString("OTP");
                String storedMessageFlag = objMenu.getString("MESSAGE");
                String storedSurveyMenuFlag = objMenu.getString("SURVEY");
                String storedFeedbackMenuFlag = objMenu.getString("FEEDBACK");
                String storedReportsFlag = objMenu.getString("REPORTS");
                String storedBrowseFlag = objMenu.getString("BROWSE");

                // OTP and FEEDBACK differences count only when the stored record's user group is
                // "V"; for other groups a change in just those two flags is not saved.
                if (recordUserType.equals("V") && !storedOtpFlag.equals(menuOtpFlag))
                {
                    saveConfigSetting(appMenuValue,"app_menu");
                }
                if (!storedMessageFlag.equals(menuMessageFlag))
                {
                    saveConfigSetting(appMenuValue,"app_menu");
                }
                if (!storedSurveyMenuFlag.equals(menuSurveyFlag))
                {
                    saveConfigSetting(appMenuValue,"app_menu");
                }
                if (recordUserType.equals("V") && !storedFeedbackMenuFlag.equals(menuFeedbackFlag))
                {
                    saveConfigSetting(appMenuValue,"app_menu");
                }
                if (!storedReportsFlag.equals(menuReportsFlag))
                {
                    saveConfigSetting(appMenuValue,"app_menu");
                }
                if (!storedBrowseFlag.equals(menuBrowseFlag))
                {
                    saveConfigSetting(appMenuValue,"app_menu");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // check and update app function data
        if (appFunctionJson!=null){
            try {
                JSONObject objFunction = new JSONObject(appFunctionJson);
                storedSurveyFlag = objFunction.getString("survey");
                storedFeedbackFlag = objFunction.getString("feedback");
                String noticeFlag = objFunction.getString("notice");
                String vleLockFlag = objFunction.getString("vlelock");
                String advertisementFlag = objFunction.getString("advertisement");

                // A survey or feedback flag change saves app_function and requests the questions
                // again; when both differ, two question requests are sent. An advertisement flag
                // change saves the section and refetches advertisements. app_function is written
                // once per differing flag.
                if (!storedSurveyFlag.equals(serverSurveyFlag))
                {
                    onQuestionConfigChanged(appFunctionValue,"app_function");
                }
                if (!storedFeedbackFlag.equals(serverFeedbackFlag))
                {
                    onQuestionConfigChanged(appFunctionValue,"app_function");
                }
                if (!advertisementFlag.equals(serverAdvertisementFlag))
                {
                    onAdvertisementConfigChanged(appFunctionValue,"app_function");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // show or hide the dashboard cards according to the menu flags
        if (menuConfigJson!=null){
            try {
                JSONObject objMenuFlags = new JSONObject(menuConfigJson);

                otpFlagValue = objMenuFlags.getString("OTP");
                messageFlagValue = objMenuFlags.getString("MESSAGE");
                feedbackFlagValue = objMenuFlags.getString("FEEDBACK");
                surveyFlagValue = objMenuFlags.getString("SURVEY");
                reportsFlagValue = objMenuFlags.getString("REPORTS");
                browseFlagValue = objMenuFlags.getString("BROWSE");

                // The VLE OTP card depends on the record's user group, while the employee OTP card
                // below depends on the preference userType compared without case. Any flag value
                // other than "F" shows a card.
                if (recordUserType.equals("V"))
                {
                    if (!otpFlagValue.equals("F"))
                    {
                        otpCard.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        otpCard.setVisibility(View.GONE);
                    }
                }
                else
                {
                    otpCard.setVisibility(View.GONE);
                }

                // MESSAGE, SURVEY and BROWSE set the VLE and employee cards together; FEEDBACK and
                // REPORTS only affect VLE cards. Which of the two card layouts is visible was
                // decided in initViews.
                if (messageFlagValue.equals("F"))
                {
                    messageCard.setVisibility(View.GONE);
                    employeeMessageCard.setVisibility(View.GONE);
                }
                else
                {
                    messageCard.setVisibility(View.VISIBLE);
                    employeeMessageCard.setVisibility(View.VISIBLE);
                }
                if (surveyFlagValue.equals("F"))
                {
                    surveyCard.setVisibility(View.GONE);
                    employeeSurveyCard.setVisibility(View.GONE);
                }
                else
                {
                    surveyCard.setVisibility(View.VISIBLE);
                    employeeSurveyCard.setVisibility(View.VISIBLE);
                }
                if (userType.equalsIgnoreCase("E"))
                {
                    if (!otpFlagValue.equals("F"))
                    {
                        employeeOtpCard.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        employeeOtpCard.setVisibility(View.GONE);
                    }
                }
                else
                {
                    employeeOtpCard.setVisibility(View.GONE);
                }
                if (feedbackFlagValue.equals("F"))
                {
                    feedbackCard.setVisibility(View.GONE);
                }
                else
                {
                    feedbackCard.setVisibility(View.VISIBLE);
                }
                if (browseFlagValue.equals("F"))
                {
                    browseCard.setVisibility(View.GONE);
                    employeeBrowseCard.setVisibility(View.GONE);
                }
                else
                {
                    browseCard.setVisibility(View.VISIBLE);
                    employeeBrowseCard.setVisibility(View.VISIBLE);
                }
                if (reportsFlagValue.equals("F"))
                {
                    reportsCard.setVisibility(View.GONE);
                }
                else
                {
                    reportsCard.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets up stores, views and static texts. It needs sessionPrefs and userType, which onCreate
     * sets before calling it, and it runs once per activity instance, so labels updated later by
     * parseLabels show only when the activity is created again. It also picks the VLE or employee
     * layout, shows stored advertisements or requests them, and sets the user name, gender,
     * encryptionKey and profile image.
     */
    private void initViews() {
        // context is this activity; the request builders, dialogs and stores use it.
        context = this;
        userStore = new UserSetDatabase(this);
        pendingRequestStore = new RequestSyncDatabase(this);
        stateStore = new GeoStateHelper(this);
        messageTemplateStore = new TemplateDatabase(this);
        visitStore = new DaysHelper(this);
        dailyStore = new DailyReportDatabase(this);
        advertisementStore = new AdvertisementDatabase(this);
        questionStore = new QuestionDatabase(this);
        users = new ArrayList<>();
        advertisements = new ArrayList<>();
        appPrefs = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        configStore = new AppConfigDatabase(context);
        vleStatsStore = new DailyCountDatabase(this);
        new ShowRatingDatabase(this);
        new RatingDatabase(this);

        surveyWarningLayout = findViewById(R.id.ll_warning_card_for_survey);
        imageSlider = findViewById(R.id.imageSlider);
        dailyReportingText = findViewById(R.id.tv_DailyReporting);
        daysRadioButton = findViewById(R.id.rb_Days);
        monthRadioButton = findViewById(R.id.rb_Month);
        progressBar = findViewById(R.id.simpleProgressBar);
        profileImageView = findViewById(R.id.img_view_profile_dashboard_screen);
        surveyCountText = findViewById(R.id.tv_Survey);
        feedbackCountText = findViewById(R.id.tv_Feedback);
        vleCardsLayout = findViewById(R.id.ll_cards_for_vle);
        employeeCardsLayout = findViewById(R.id.ll_cards_for_employee);
        otpCard = findViewById(R.id.cv_dashboard_Otp);
        feedbackCard = findViewById(R.id.cv_dashboard_feedback);
        surveyCard = findViewById(R.id.cv_dashboard_survey);
        reportsCard = findViewById(R.id.cv_dashboard_Report);
        browseCard = findViewById(R.id.cv_dashboard_Browrse);
        employeeOtpCard = findViewById(R.id.cv_employee_otp);
        employeeMessageCard = findViewById(R.id.cv_Employee_message);
        employeeSurveyCard = findViewById(R.id.cv_Employee_survey);
        employeeBrowseCard = findViewById(R.id.cv_Employee_Browrse);
        userNameText = findViewById(R.id.tv_dashboard_user);
        messageCard = findViewById(R.id.cv_dashboard_message);
        greetingText=findViewById(R.id.tv_hi);
        dailyText = findViewById(R.id.tv_Daily);
        surveyProgressText = findViewById(R.id.tv_Surveyy);
        feedbackProgressText = findViewById(R.id.tv_Feedbackk);

        otpCardText = findViewById(R.id.tv_otp_card);
        messageCardText = findViewById(R.id.tv_message_card);
        surveyCardText = findViewById(R.id.tv_survey_card);
        browseCardText = findViewById(R.id.tv_browse_card);
        feedbackCardText = findViewById(R.id.tv_feedback_card);
        reportsCardText = findViewById(R.id.tv_reports_card);

        empOtpCardText = findViewById(R.id.tv_emp_otp_card);
        empMessageCardText = findViewById(R.id.tv_emp_msg_card);
        empSurveyCardText = findViewById(R.id.tv_emp_survey_card);
        empBrowseCardText = findViewById(R.id.tv_emp_browse_card);

        surveyDelayAlertText = findViewById(R.id.tv_survey_delay_alert);

        adCard = findViewById(R.id.dashboard_screen_advertisement_card_view);
        adImageView = findViewById(R.id.dashboard_screen_advertisement_image_view);
        adTextView = findViewById(R.id.dashboard_screen_advertisement_text_view);

        labelStore = new LabelDatabase(context);

        // The greeting is the text before the first "<" of the lbl_hi_user label: "Hello <name>"
        // gives "Hello ". A label with no "<" is used whole; one that is only "<" splits into no
        // parts and falls back to "Hi ".
        String greetingLabel = labelStore.getLabel("lbl_hi_user");
        String[] greetingParts = greetingLabel.split("<");
        String greeting = "Hi ";
        if (greetingParts.length > 0) {
            greeting = greetingParts[0];
        }
        if (greetingText != null) {
            greetingText.setText(greeting);
        }
        // Name from preferences; the loop over stored users below overwrites it when any record
        // exists.
        userNameText.setText(appPrefs.getString("applicant_name", "") + "!");

        dailyText.setText(labelStore.getLabel("lbl_progress_daily"));
        surveyProgressText.setText(labelStore.getLabel("lbl_progress_survey"));
        feedbackProgressText.setText(labelStore.getLabel("lbl_progress_feedback"));

        otpCardText.setText(labelStore.getLabel("lbl_otp"));
        messageCardText.setText(labelStore.getLabel("lbl_message"));
        surveyCardText.setText(labelStore.getLabel("lbl_survey"));
        browseCardText.setText(labelStore.getLabel("lbl_browse"));
        feedbackCardText.setText(labelStore.getLabel("lbl_feedback"));
        reportsCardText.setText(labelStore.getLabel("lbl_report"));

        empOtpCardText.setText(labelStore.getLabel("lbl_otp"));
        empMessageCardText.setText(labelStore.getLabel("lbl_message"));
        empSurveyCardText.setText(labelStore.getLabel("lbl_survey"));
        empBrowseCardText.setText(labelStore.getLabel("lbl_browse"));

        surveyDelayAlertText.setText(labelStore.getLabel("lbl_survey_delay_alert"));

        daysRadioButton.setText(labelStore.getLabel("lbl_chart_days"));
        monthRadioButton.setText(labelStore.getLabel("lbl_chart_months"));

        // Any user type other than "V" or "E", including the empty default, leaves both card
        // layouts as the layout file defines them.
        if (userType.equals("V")) {
            vleCardsLayout.setVisibility(View.VISIBLE);
            employeeCardsLayout.setVisibility(View.GONE);
        } else if (userType.equals("E")) {
            vleCardsLayout.setVisibility(View.GONE);
            employeeCardsLayout.setVisibility(View.VISIBLE);
        }

        // Stored advertisements are shown at once; with none stored they are requested only when
        // online, and parseAdvertisements fills the view from the reply. Offline with an empty
        // store, the ad views stay as laid out.
        advertisements = advertisementStore.getAdvertisements();
        if (advertisements.size() == 0) {
            if(CommonUtils.isNetworkConnected(context)){
                try {
                    requestAdvertisements();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            updateAdvertisementView();
        }
        users = userStore.getAll();

        // The stored user names replace the preference name set above. With several records, the
        // last one sets the name, the gender and the key that queued replies are read with.
        for (UserRecord user : users) {
            gender = user.getGender();
            encryptionKey = user.getAesKey();
            userNameText.setText(user.getApplicantName() + "!");
        }

        String profilePicturePath = sessionPrefs.getString("profile_picture_path", "");
        String profilePictureBitmap = sessionPrefs.getString("profile_picture_bitmap", "");

        // a saved file path wins, then a saved bitmap, otherwise a default image by gender
        if (!profilePicturePath.isEmpty()) {
            // decodeFile returns null if the stored path no longer holds a readable image.
            profileImageView.setImageBitmap(BitmapFactory.decodeFile(profilePicturePath));
        }
        else
        {
            if (profilePictureBitmap.isEmpty()){
                // Only "F", in any case, picks the woman image; a null, empty or other gender gets
                // the man image.
                if (gender!=null && !gender.isEmpty() && gender.equalsIgnoreCase("F")){
                    profileImageView.setImageDrawable(getDrawable(R.drawable.ic_woman));
                }
                else{
                    profileImageView.setImageDrawable(getDrawable(R.drawable.ic_man));
                }
            }
            else{
                profileImageView.setImageBitmap(decodeBase64Bitmap(profilePictureBitmap));
            }
        }

        // Tapping the profile image opens the photo menu; the chosen picture comes back through
        // onActivityResult.
        profileImageView.setOnClickListener(view -> {
            showProfilePictureDialog(context);
        });
    }

    /**
     * Handles the Labels reply. The payload is decrypted with the key derived from userId,
     * matching requestLabels. If the label table is empty every entry is inserted; otherwise each
     * entry is passed to updateLabel with its lbl_key. Other result codes are ignored silently,
     * and a JSON or algorithm error stops at the failing entry, keeping those written before it.
     */
    private void parseLabels(String responseData) {
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            String resultCode = jsonObject.getString("res_code");
            String resultMessage = jsonObject.getString("res_msg");
            String encryptedData = jsonObject.getString("res_data");
            if (resultCode.equals("000")) {

                Decryptor decryptor = new Decryptor(context);
                String parsedData = decryptor.decryptDerived(encryptedData, userId, "").split("res_data=")[1];
                // Drops the final character of the tail after "res_data=" before parsing it as a
                // JSON array.
                parsedData = parsedData.substring(0, parsedData.length() - 1);
                JSONArray jsonArray = new JSONArray(parsedData);

                // The table is checked once before the loop, so a reply is either inserted whole
                // or applied whole as updates.
                if (labelStore.getAllLabels().size() == 0)
                {
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject labelJson = jsonArray.getJSONObject(i);

                        String labelSno = labelJson.getString("sno");
                        String labelKey = labelJson.getString("lbl_key");
                        String labelValue = labelJson.getString("lbl_value");
                        String activeStatus = labelJson.getString("active_status");

                        Label label = new Label(labelSno,labelKey,labelValue,activeStatus);
                        labelStore.saveLabel(label);
                    }
                }
                else
                {
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject labelJson = jsonArray.getJSONObject(i);

                        String labelSno = labelJson.getString("sno");
                        String labelKey = labelJson.getString("lbl_key");
                        String labelValue = labelJson.getString("lbl_value");
                        String activeStatus = labelJson.getString("active_status");

                        Label label = new Label(labelSno,labelKey,labelValue,activeStatus);
                        labelStore.updateLabel(label,labelKey);
                    }
                }
            }
        } catch (JSONException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the ADVERTISEMENT fetch. It reloads the first stored user's credentials into the
     * shared fields; with no users they keep earlier values. The request text is encrypted with
     * encryptionKey, then passed with the token to Hasher.encodeWithLength, and the reply, tagged
     * "Advertisement", is decrypted by parseAdvertisements with the same encryptionKey.
     */
    private void requestAdvertisements() throws NoSuchAlgorithmException {

        Hasher hasher = new Hasher();
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

        users = userStore.getAll();

        if (users.size() > 0) {
            UserRecord user = users.get(0);
            userId = user.getUsrId();
            hashKey = user.getHashKey();
            recordUserType = user.getUserGroup();
            stateCode = user.getStateCode();
            districtCode = user.getDistrictCode();
            encryptionKey = user.getAesKey();
            dataKey = user.getToken();
            txnPrefix = user.getMobile();
        }

        // The transaction id is the user's mobile value plus a generated suffix and is kept in the
        // txnId field.
        txnId = txnPrefix + AppConstants.generateTxnSuffix();
        int sno = 0;
        int recCnt = SYNC_BATCH_SIZE;
        String requestData = "usr_id=" + userId + "|hash_key=" + hashKey
                + "|user_type=" + recordUserType + "|state_code=" + stateCode + "|district_code=" + districtCode
                + "|sno=" + sno + "|rec_cnt=" + recCnt + "|txn=" + txnId + "|ts=" + date + "|data_set=ADVERTISEMENT|";

        Encryptor encryptor = new Encryptor(context);
        String reqData = encryptor.encryptWithKey(requestData, encryptionKey, "");

        JSONObject requestBody = new JSONObject();
        try {
            // Only this encoded value is sent as req_data; unlike the labels and state requests,
            // no usr_id goes in clear.
            requestBody.put("req_data", hasher.encodeWithLength(reqData, dataKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.postRequest(context, txnId,this,requestBody, "Advertisement", ApiUrls.fetchUrl);
    }

    /**
     * Posts the VLEAPP configuration request with the last stored user's credentials, encrypted
     * with encryptionKey and wrapped by encodeWithLength with the token; the reply, tagged
     * "master/config", is parsed by parseMasterConfig. onCreate calls it only when the device is
     * online.
     */
    private void requestMasterConfig() throws NoSuchAlgorithmException {

        // progressDialog is dismissed in onSuccess and onError. A master/config reply from an
        // employee with no stored states leaves it open until the State reply arrives, unless the
        // device is offline by then and the states cannot be asked for.
        progressDialog = new Dialog(context);
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();

        Hasher hasher = new Hasher();
        users = userStore.getAll();
        for (UserRecord user : users) {
            userId = user.getUsrId();
            hashKey = user.getHashKey();
            recordUserType = user.getUserGroup();
            stateCode = user.getStateCode();
            districtCode = user.getDistrictCode();
            encryptionKey = user.getAesKey();
            dataKey = user.getToken();
            txnPrefix = user.getMobile();
        }
        String transactionId = txnPrefix + AppConstants.generateTxnSuffix();
        String dataSet = "VLEAPP";
        String currentDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

        String requestData = "usr_id=" + userId + "|hash_key=" + hashKey + "|data_set=" + dataSet +
                "|txn=" + transactionId + "|ts=" + currentDateTime + "|";

        Encryptor encryptor = new Encryptor(this);
        String encryptedRequestData = encryptor.encryptWithKey(requestData, encryptionKey, "");

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("req_data", hasher.encodeWithLength(encryptedRequestData, dataKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The key is placed in ApiClient's static masterConfigKey before posting, so it is set
        // before the reply can arrive.
        ApiClient.masterConfigKey = encryptionKey;
        ApiClient.postRequest(context, transactionId,this, requestBody, "master/config", ApiUrls.masterConfigUrl);
    }

    /**
     * Builds the MSGTPL request the same way as the master/config one (last user's credentials,
     * encryptionKey, token-based encodeWithLength) and posts it to the same URL with tag
     * "Msgtemplate"; parseMessageTemplate stores the reply. onTemplateConfigChanged calls it after
     * clearing the template table.
     */
    private void requestMessageTemplates() throws NoSuchAlgorithmException {

        Hasher hasher = new Hasher();
        String date, dataSet;

        users = userStore.getAll();
        for (UserRecord user : users) {
            userId = user.getUsrId();
            hashKey = user.getHashKey();
            recordUserType = user.getUserGroup();
            stateCode = user.getStateCode();
            districtCode = user.getDistrictCode();
            encryptionKey = user.getAesKey();
            dataKey = user.getToken();
            txnPrefix = user.getMobile();
        }

        dataSet = "MSGTPL"; //message template

        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

        String txnId = txnPrefix + AppConstants.generateTxnSuffix();

        String requestData = "usr_id=" + userId + "|hash_key=" + hashKey
                + "|data_set=" + dataSet + "|txn=" + txnId + "|ts=" + date + "|";

        Encryptor encryptor = new Encryptor(context);
        String reqData = encryptor.encryptWithKey(requestData, encryptionKey, "");

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("req_data", hasher.encodeWithLength(reqData, dataKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.postRequest(context, txnId,this,requestBody, "Msgtemplate", ApiUrls.masterConfigUrl);
    }

    /**
     * Builds the QUESTION fetch from the first stored user, with sno "0" and rec_cnt
     * SYNC_BATCH_SIZE, and posts it to the fetch URL tagged "Question"; parseQuestions inserts or
     * updates the stored questions.
     */
    private void requestQuestions() throws NoSuchAlgorithmException {

        String date,dataSet,sno;
        Hasher hasher = new Hasher();
        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

        users = userStore.getAll();

        if (users.size() > 0) {
            UserRecord user = users.get(0);
            userId = user.getUsrId();
            hashKey = user.getHashKey();
            recordUserType = user.getUserGroup();
            stateCode = user.getStateCode();
            districtCode = user.getDistrictCode();
            encryptionKey = user.getAesKey();
            dataKey = user.getToken();
            txnPrefix = user.getMobile();
        }

        dataSet = "QUESTION";
        sno = "0";

        txnId = txnPrefix + AppConstants.generateTxnSuffix();
        String requestData = "usr_id=" + userId + "|hash_key=" + hashKey + "|user_type=" + recordUserType
                + "|state_code=" + stateCode + "|district_code=" + districtCode + "|sno=" + sno + "|rec_cnt="+SYNC_BATCH_SIZE+"|txn=" + txnId
                + "|ts=" + date + "|data_set=" + dataSet + "|";

        Encryptor encryptor = new Encryptor(context);
        String reqData = encryptor.encryptWithKey(requestData, encryptionKey, "");

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("req_data", hasher.encodeWithLength(reqData, dataKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.postRequest(context, txnId,this,requestBody, "Question", ApiUrls.fetchUrl);
    }

    /**
     * Builds the STATE request. Like requestLabels it uses the key derived from userId and sends
     * usr_id in clear; loc_type is "U", filter "N" and the location codes are "NA". Called from
     * onStateConfigChanged and, for employees with no stored states, from the master/config branch
     * of onSuccess.
     */
    private void requestStates() throws NoSuchAlgorithmException {

        String date;

        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

        users = userStore.getAll();
        for (UserRecord user : users) {
            userId = user.getUsrId();
            hashKey = user.getHashKey();
            recordUserType = user.getUserGroup();
            stateCode = user.getStateCode();
            districtCode = user.getDistrictCode();
            encryptionKey = user.getAesKey();
            dataKey = user.getToken();
            txnPrefix = user.getMobile();
        }

        String dataSet = "STATE", locType = "U";
        String loc = "NA";

        String filter="N";
        String txnId = txnPrefix + AppConstants.generateTxnSuffix();
        String requestData = "usr_id=" + userId + "|data_set=" + dataSet +"|filter="+filter+ "|loc_type=" + locType
                + "|state_code=" + loc + "|district_code=" + loc + "|subdistrict_code=" + loc
                + "|txn=" + txnId + "|ts=" + date + "|";

        String reqData;

        Encryptor encryptor = new Encryptor(context);
        reqData = encryptor.encryptDerived(requestData, userId, "");

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("usr_id", userId);
            requestBody.put("req_data", reqData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // stateKey is set to userId before posting, as masterConfigKey is set in
        // requestMasterConfig.
        ApiClient.stateKey = userId;
        ApiClient.postRequest(context, txnId,this,requestBody, "State", ApiUrls.masterUrl);
    }

    /**
     * Handles the Advertisement reply. Each entry is saved with an id from its sno, its type,
     * text, image bytes and end date; after the loop the full stored list is reloaded and the view
     * rebuilt. A JSON or algorithm error stops the loop and skips the view refresh, keeping the
     * entries saved before it.
     */
    private void parseAdvertisements(String responseData, String resMethod){

        try {
            JSONObject jsonObject = new JSONObject(responseData);
            String resCode = jsonObject.getString("res_code");
            String resMsg = jsonObject.getString("res_msg");
            String resData = jsonObject.getString("res_data");

            if (resCode.equals("000")) {

                Decryptor decryptor = new Decryptor(context);
                decryptedResponse = decryptor.decryptWithKey(resData, encryptionKey, "");

                // Same tail extraction as parseMasterConfig: the text after the first "res_data="
                // minus its final character, parsed here as an array.
                String parsedData = decryptedResponse.split("res_data=")[1];
                decryptedResponse = parsedData;
                parsedData = parsedData.substring(0, decryptedResponse.length() - 1);
                JSONArray jsonArray = new JSONArray(parsedData);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject advtJsonObject = jsonArray.getJSONObject(i);

                    AppLogger.debug("Advertisement Obj", String.valueOf(advtJsonObject));

                    String snoText = advtJsonObject.getString("sno");

                    advertiseType = advtJsonObject.getString("advertise_type");
                    advertiseText = advtJsonObject.getString("advertise");
                    advertiseImage = advtJsonObject.getString("advertise_image");
                    String endDate = advtJsonObject.getString("end_date");

                    int advertisementId = i + 1;

                    // The id comes from the sno text. A missing, empty, "null" or non-numeric sno
                    // gives the ad's position in the reply (from 1), and a numeric one gives its
                    // own value. For example, "7" gives 7.
                    if (snoText != null && !snoText.isEmpty()) {
                        if (snoText.equalsIgnoreCase("null")) {
                            advertisementId = i + 1;
                        } else {
                            try {
                                advertisementId = Integer.parseInt(snoText);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                advertisementId = i + 1;
                            }
                        }
                    }else {
                        advertisementId = i + 1;
                    }

                    // Image bytes stay empty unless the type is "IMG", where the Base64 text is
                    // kept as bytes of the platform default charset, UTF-8 on Android;
                    // updateAdvertisementView turns them back into a string with UTF-8.
                    byte[] byteArray = new byte[0];

                    if (advertiseType.equalsIgnoreCase("IMG"))
                    {
                        byteArray = advertiseImage.getBytes();
                    }
                    else if ((advertiseType.equalsIgnoreCase("TEXT") || advertiseType.equalsIgnoreCase("TXT"))
                            && (advertiseText==null || advertiseText.isEmpty() || advertiseText.equalsIgnoreCase("null")))
                    {
                        // a text ad without text takes the image field as its text, or is skipped
                        if (advertiseImage==null || advertiseImage.isEmpty() || advertiseImage.equalsIgnoreCase("null")) {
                            continue;
                        }
                        advertiseText = advertiseImage;
                    }

                    advertisementStore.saveAdvertisement(new Advertisement(advertisementId, advertiseType, advertiseText,byteArray,endDate));
                }

                // Reloading from the store rather than using the reply makes the view show every
                // saved ad, including ones saved before this reply.
                advertisements = advertisementStore.getAdvertisements();

                updateAdvertisementView();
            }
        } catch (JSONException|NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the Msgtemplate reply. The decrypted text is first split at "|" and each piece at
     * "=" into replyFields, only to read the "ts" value: "a=1|ts=T" gives {"a":"1","ts":"T"}. Only
     * the first two parts of a piece are kept. The res_data tail is then parsed as one template
     * object and saved with that timestamp.
     */
    private void parseMessageTemplate(String responseData, String resMethod){
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            String resCode = jsonObject.getString("res_code");
            String resMsg = jsonObject.getString("res_msg");
            String resData = jsonObject.getString("res_data");

            if (resCode.equals("000")) {
                Decryptor decryptor = new Decryptor(context);
                decryptedResponse = decryptor.decryptWithKey(resData, encryptionKey, "");

                JSONObject replyFields = new JSONObject();
                String[] pairs = decryptedResponse.split("\\|");
                for (String keyValue : pairs) {
                    String[] keyValuePair = keyValue.split("=");
                    replyFields.put(keyValuePair[0], keyValuePair[1]);
                }

                String dateTime = replyFields.getString("ts");

                String parsedData = decryptedResponse.split("res_data=")[1];
                decryptedResponse = parsedData;
                parsedData = parsedData.substring(0, decryptedResponse.length() - 1);
                JSONObject templateJson = new JSONObject(parsedData);
                String app = templateJson.getString("app");
                String message = templateJson.getString("msg_tpl");
                String activeFlag = templateJson.getString("active_status");

                new TemplateDatabase(this).saveTemplate(new MessageTemplate(message, app, dateTime, activeFlag));
            }
        } catch (JSONException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the Question reply. With an empty question table every entry is added; otherwise
     * each entry goes to updateByType with its qtype as the second argument. Other result codes
     * are ignored, and an error stops at the failing entry.
     */
    private void parseQuestions(String responseData, String resMethod){
        try {
            JSONObject jsonObject = new JSONObject(responseData);

            String resCode = jsonObject.getString("res_code");
            String resMsg = jsonObject.getString("res_msg");
            String resData = jsonObject.getString("res_data");

            if (resCode.equals("000")) {

                Decryptor decryptor = new Decryptor(context);
                decryptedResponse = decryptor.decryptWithKey(resData, encryptionKey, "");

                String parsedData = decryptedResponse.split("res_data=")[1];
                decryptedResponse = parsedData;
                parsedData = parsedData.substring(0, decryptedResponse.length() - 1);
                JSONArray jsonArray = new JSONArray(parsedData);

                // As with labels, the table is checked once, so the whole reply is either inserted
                // or applied as updates.
                if (questionStore.getAll().size()==0)
                {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject questionJson = jsonArray.getJSONObject(i);
                        AppLogger.debug("Questions", String.valueOf(questionJson));

                        qSno = questionJson.getString("sno");
                        qId = questionJson.getString("qid");
                        qType = questionJson.getString("qtype");
                        qTitle = questionJson.getString("title");
                        qDescription = questionJson.getString("description");
                        qQuestion = questionJson.getString("question");
                        qAnsFrequency = questionJson.getString("ans_frequency");
                        qAnsCount = questionJson.getString("ans_count");
                        qPriority = questionJson.getString("priority");
                        endDate = questionJson.getString("end_date");
                        qCreationDate = questionJson.getString("creation_date");
                        qDisplayDate = questionJson.getString("display_date");
                        postedBy = questionJson.getString("posted_by");

                        Question question = new Question(qSno,qId,qType,qTitle,qQuestion,qAnsFrequency,qAnsCount,qPriority,endDate,qCreationDate,qDisplayDate,postedBy,qDescription);
                        questionStore.add(question);
                    }
                }
                else
                {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject questionJson = jsonArray.getJSONObject(i);
                        AppLogger.debug("Questions", String.valueOf(questionJson));

                        qSno = questionJson.getString("sno");
                        qId = questionJson.getString("qid");
                        qType = questionJson.getString("qtype");
                        qTitle = questionJson.getString("title");
                        qDescription = questionJson.getString("description");
                        qQuestion = questionJson.getString("question");
                        qAnsFrequency = questionJson.getString("ans_frequency");
                        qAnsCount = questionJson.getString("ans_count");
                        qPriority = questionJson.getString("priority");
                        endDate = questionJson.getString("end_date");
                        qCreationDate = questionJson.getString("creation_date");
                        qDisplayDate = questionJson.getString("display_date");
                        postedBy = questionJson.getString("posted_by");

                        Question question = new Question(qSno,qId,qType,qTitle,qQuestion,qAnsFrequency,qAnsCount,qPriority,endDate,qCreationDate,qDisplayDate,postedBy,qDescription);
                        questionStore.updateByType(question,qType);
                    }
                }

            }
        } catch (JSONException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the State reply, decrypted with the userId-derived key the request used. Each entry
     * becomes a GeoState and is saved; an error stops at the failing entry.
     */
    private void parseStates(String responseData, String resMethod){
        try {
            JSONObject jsonObject = new JSONObject(responseData);

            String resultCode = jsonObject.getString("res_code");
            String resultMessage = jsonObject.getString("res_msg");
            String encryptedData = jsonObject.getString("res_data");
            if (resultCode.equals("000")) {
                Decryptor decryptor = new Decryptor(context);
                decryptedResponse = decryptor.decryptDerived(encryptedData, userId, "");
                String parsedData = decryptedResponse.split("res_data=")[1];
                decryptedResponse = parsedData;
                parsedData = parsedData.substring(0, decryptedResponse.length() - 1);
                JSONArray jsonArray = new JSONArray(parsedData);

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject stateJsonObject = jsonArray.getJSONObject(i);

                    AppLogger.debug("State Obj", String.valueOf(stateJsonObject));

                    String snoState = stateJsonObject.getString("sno");
                    String stateCode = stateJsonObject.getString("state_code");
                    String state = stateJsonObject.getString("state");
                    String stateType = stateJsonObject.getString("state_type");
                    String stateShort = stateJsonObject.getString("state_short");
                    String districtCode = stateJsonObject.getString("district_code");
                    String district = stateJsonObject.getString("district");
                    String population2011 = stateJsonObject.getString("population_2011");
                    String vleCount = stateJsonObject.getString("vle_cnt");
                    String activeStatus = stateJsonObject.getString("active_status");

                    // The local stateCode and districtCode shadow the fields, so the user's own
                    // codes are not overwritten by the state list.
                    stateStore.saveState(new GeoState(stateCode, state, stateType, stateShort, districtCode, district, population2011, vleCount, activeStatus));
                }
            }
        } catch (JSONException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the photo menu. The third item is "Remove Photo" when a picture was saved
     * (is_profile_picture_updated) and "Cancel" otherwise. Items are matched by their text, so
     * renaming one string requires changing both places. The camera uses request code 0 and the
     * gallery 1, which onActivityResult switches on.
     */
    private void showProfilePictureDialog(Context context) {

        boolean isPictureUpdated = sessionPrefs.getBoolean("is_profile_picture_updated", false);

        List<String> menuOptions = new ArrayList<>();
        menuOptions.add("Take Photo");
        menuOptions.add("Choose from Gallery");

        if (isPictureUpdated) {
            menuOptions.add("Remove Photo");
        }else {
            menuOptions.add("Cancel");
        }

        CharSequence[] items = menuOptions.toArray(new CharSequence[menuOptions.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Choose your profile picture");
        builder.setItems(items, (dialog, item) -> {
            if (items[item].equals("Take Photo")) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(takePictureIntent, 0);
            } else if (items[item].equals("Choose from Gallery")) {
                Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickPhotoIntent, 1);
            } else if (items[item].equals("Cancel")) {
                dialog.dismiss();
            } else if (items[item].equals("Remove Photo")) {
                // Removing restores the gender default image and clears both stored picture forms;
                // commit writes synchronously, so initViews finds them empty on the next start.
                if("F".equalsIgnoreCase(gender))
                profileImageView.setImageDrawable(getDrawable(R.drawable.ic_woman));
                else
                    profileImageView.setImageDrawable(getDrawable(R.drawable.ic_man));


                SharedPreferences.Editor editor = sessionPrefs.edit();
                editor.putString("profile_picture_bitmap", "");
                editor.putString("profile_picture_path", "");
                editor.putBoolean("is_profile_picture_updated", false);
                editor.commit();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Sums survey and feedback counts for the current month and the five before it into the shared
     * bar buffers, oldest month at x = 1. Records outside the window are filtered out first, then
     * each month's bucket is taken from that filtered list. Year and month fields must hold
     * numeric text, since Integer.parseInt reads them.
     */
    private void computeMonthlyStats(List<DailyCount> stats, List<DailyReport> dailyReports){

        int monthsBefore = 5, surveyCurrent = 0, feedbackCurrent = 0,
                surveyM1 = 0, surveyM2 = 0, surveyM3 = 0, surveyM4 = 0, surveyM5 = 0, feedbackM1 = 0, feedbackM2 = 0,
                feedbackM3 = 0, feedbackM4 = 0, feedbackM5 = 0;

        // Sorting by date text, newest first, has no effect on the sums; it reorders the caller's
        // vleStats list in place.
        Collections.sort(stats, new Comparator<DailyCount>() {
            @Override
            public int compare(DailyCount lhs, DailyCount rhs) {
                return rhs.getDate().compareToIgnoreCase(lhs.getDate());
            }
        });

        // month is 1-based here (January = 1), unlike Calendar.MONTH. firstMonth is the oldest
        // month of the six-month window. For example, in September month = 9 and firstMonth = 4,
        // so April through September.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int firstMonth = month - monthsBefore;

        // in the first half of the year the six-month window starts in the previous year
        if (month <= 6) {
            firstMonth += 12;
            year -= 1;
        }

        List<DailyCount> windowStats = new ArrayList<>();

        // Window filter: from July on the window lies in this year, so records of earlier years or
        // before firstMonth are skipped. Through June, year is last year and firstMonth is 8 or
        // more, so a record stays when it is in last year from firstMonth on, or in a later year
        // in a month up to the current one. In March, firstMonth = 10: October to December of last
        // year and January to March of this year stay.
        for (DailyCount stat : stats) {
            int statYear = Integer.parseInt(stat.getYear());
            if (year == Calendar.getInstance().get(Calendar.YEAR)) {
                if (statYear < year || Integer.parseInt(stat.getMonth()) < firstMonth) {
                    continue;
                }
            } else if (statYear < year || (statYear == year && Integer.parseInt(stat.getMonth()) < firstMonth)) {
                continue;
            } else if (month > 6) {
                int statMonth = Integer.parseInt(stat.getMonth());
                if (statMonth <= month - 6 || Integer.parseInt(stat.getMonth()) > month) {
                    continue;
                }
            } else {
                int statMonth = Integer.parseInt(stat.getMonth());
                if (statYear > year && statMonth > month) {
                    continue;
                }
            }
            windowStats.add(stat);
        }
        // Current-month bucket: this calendar year and this month.
        List<DailyCount> statsCurrent = new ArrayList<>();
        for (DailyCount stat : windowStats) {
            if (Integer.parseInt(stat.getYear()) != Calendar.getInstance().get(Calendar.YEAR)) {
                continue;
            }
            if (Integer.parseInt(stat.getMonth()) != month) {
                continue;
            }
            statsCurrent.add(stat);
        }

        // Every stored daily report adds its count to the current month's survey total, whatever
        // the report's date.
        for (DailyReport dailyReport : dailyReports) {
            surveyCurrent += dailyReport.getCount();
        }

        for (DailyCount stat : statsCurrent) {
            surveyCurrent += stat.getSurveyAndDailyCount();
            feedbackCurrent += stat.getFeedbackCount();
        }

        List<DailyCount> statsM1 = new ArrayList<>();

        // Previous-month bucket. From July on it is simply month - 1 of this year; through June
        // the month wraps into last year when it reaches 0. The later buckets use the same test
        // with month - 2 to month - 5: in February, month - 3 = -1 becomes 11 of last year, that
        // is November.
        for (DailyCount stat : windowStats) {
            if (month > 6) {
                if (Integer.parseInt(stat.getYear()) != Calendar.getInstance().get(Calendar.YEAR) || Integer.parseInt(stat.getMonth()) != month - 1) {
                    continue;
                }
            } else {
                int prevMonth = month - 1;
                int prevYear = Calendar.getInstance().get(Calendar.YEAR);
                if (prevMonth == 0) {
                    prevMonth += 12;
                    prevYear -= 1;
                }
                if (Integer.parseInt(stat.getYear()) != prevYear || Integer.parseInt(stat.getMonth()) != prevMonth) {
                    continue;
                }
            }
            statsM1.add(stat);
        }

        for (DailyCount stat : statsM1) {
            surveyM1 += stat.getSurveyAndDailyCount();
            feedbackM1 += stat.getFeedbackCount();
        }

        List<DailyCount> statsM2 = new ArrayList<>();

        for (DailyCount stat : windowStats) {
            if (month > 6) {
                if (Integer.parseInt(stat.getYear()) != Calendar.getInstance().get(Calendar.YEAR) || Integer.parseInt(stat.getMonth()) != month - 2) {
                    continue;
                }
            } else {
                int prevMonth = month - 2;
                int prevYear = Calendar.getInstance().get(Calendar.YEAR);
                if (prevMonth <= 0) {
                    prevMonth += 12;
                    prevYear -= 1;
                }
                if (Integer.parseInt(stat.getYear()) != prevYear || Integer.parseInt(stat.getMonth()) != prevMonth) {
                    continue;
                }
            }
            statsM2.add(stat);
        }

        for (DailyCount stat : statsM2) {
            surveyM2 += stat.getSurveyAndDailyCount();
            feedbackM2 += stat.getFeedbackCount();
        }

        List<DailyCount> statsM3 = new ArrayList<>();
        for (DailyCount stat : windowStats) {
            if (month > 6) {
                if (Integer.parseInt(stat.getYear()) != Calendar.getInstance().get(Calendar.YEAR) || Integer.parseInt(stat.getMonth()) != month - 3) {
                    continue;
                }
            } else {
                int prevMonth = month - 3;
                int prevYear = Calendar.getInstance().get(Calendar.YEAR);
                if (prevMonth <= 0) {
                    prevMonth += 12;
                    prevYear -= 1;
                }
                if (Integer.parseInt(stat.getYear()) != prevYear || Integer.parseInt(stat.getMonth()) != prevMonth) {
                    continue;
                }
            }
            statsM3.add(stat);
        }

        for (DailyCount stat : statsM3) {
            surveyM3 += stat.getSurveyAndDailyCount();
            feedbackM3 += stat.getFeedbackCount();
        }

        List<DailyCount> statsM4 = new ArrayList<>();
        for (DailyCount stat : windowStats) {
            if (month > 6) {
                if (Integer.parseInt(stat.getYear()) != Calendar.getInstance().get(Calendar.YEAR) || Integer.parseInt(stat.getMonth()) != month - 4) {
                    continue;
                }
            } else {
                int prevMonth = month - 4;
                int prevYear = Calendar.getInstance().get(Calendar.YEAR);
                if (prevMonth <= 0) {
                    prevMonth += 12;
                    prevYear -= 1;
                }
                if (Integer.parseInt(stat.getYear()) != prevYear || Integer.parseInt(stat.getMonth()) != prevMonth) {
                    continue;
                }
            }
            statsM4.add(stat);
        }

        for (DailyCount stat : statsM4) {
            surveyM4 += stat.getSurveyAndDailyCount();
            feedbackM4 += stat.getFeedbackCount();
        }

        List<DailyCount> statsM5 = new ArrayList<>();
        for (DailyCount stat : windowStats) {
            if (month > 6) {
                if (Integer.parseInt(stat.getYear()) != Calendar.getInstance().get(Calendar.YEAR) || Integer.parseInt(stat.getMonth()) != month - 5) {
                    continue;
                }
            } else {
                int prevMonth = month - 5;
                int prevYear = Calendar.getInstance().get(Calendar.YEAR);
                if (prevMonth <= 0) {
                    prevMonth += 12;
                    prevYear -= 1;
                }
                if (Integer.parseInt(stat.getYear()) != prevYear || Integer.parseInt(stat.getMonth()) != prevMonth) {
                    continue;
                }
            }
            statsM5.add(stat);
        }

        for (DailyCount stat : statsM5) {
            surveyM5 += stat.getSurveyAndDailyCount();
            feedbackM5 += stat.getFeedbackCount();
        }

        // Bars 1 to 6 run from the oldest month (five back) to the current month, the same order
        // as the reversed month labels in drawMonthlyChart.
        surveyChartEntries.clear();
        surveyChartEntries.add(new BarEntry(1, surveyM5));
        surveyChartEntries.add(new BarEntry(2, surveyM4));
        surveyChartEntries.add(new BarEntry(3, surveyM3));
        surveyChartEntries.add(new BarEntry(4, surveyM2));
        surveyChartEntries.add(new BarEntry(5, surveyM1));
        surveyChartEntries.add(new BarEntry(6, surveyCurrent));

        feedbackChartEntries.clear();
        feedbackChartEntries.add(new BarEntry(1, feedbackM5));
        feedbackChartEntries.add(new BarEntry(2, feedbackM4));
        feedbackChartEntries.add(new BarEntry(3, feedbackM3));
        feedbackChartEntries.add(new BarEntry(4, feedbackM2));
        feedbackChartEntries.add(new BarEntry(5, feedbackM1));
        feedbackChartEntries.add(new BarEntry(6, feedbackCurrent));
    }

    /**
     * Sums survey and feedback counts per day for the last seven days into the shared bar buffers.
     * Each daily report adds its count to the survey slot whose date equals its own, ignoring
     * case, and each daily count adds both of its values; records dated outside the seven days add
     * nothing.
     */
    private void computeWeeklyStats(List<DailyCount> stats, List<DailyReport> dailyReports) {

        int feedbackDay0 = 0, feedbackDay1 = 0, feedbackDay2 = 0,
                feedbackDay3 = 0, feedbackDay4 = 0, feedbackDay5 = 0, feedbackDay6 = 0, surveyDay0 = 0, surveyDay1 = 0, surveyDay2 = 0, surveyDay3 = 0, surveyDay4 = 0, surveyDay5 = 0,
                surveyDay6 = 0, i = 0;

        // Both sorts reorder the caller's lists in place, newest date text first; the per-day sums
        // do not depend on them.
        Collections.sort(stats, new Comparator<DailyCount>() {
            @Override
            public int compare(DailyCount lhs, DailyCount rhs) {
                return rhs.getDate().compareToIgnoreCase(lhs.getDate());
            }
        });

        Collections.sort(dailyReports, new Comparator<DailyReport>() {
            @Override
            public int compare(DailyReport lhs, DailyReport rhs) {
                return rhs.getDate().compareToIgnoreCase(lhs.getDate());
            }
        });

        // the last seven dates, oldest first
        List<String> lastSevenDays = new ArrayList<>();
        DateFormat dateFormat = new SimpleDateFormat(DAYS_FORMAT);
        Calendar calendar = Calendar.getInstance();
        lastSevenDays.add(dateFormat.format(calendar.getTime()));

        for (int d = 1; d < 7; d++) {
            calendar.add(Calendar.DATE, -1);
            lastSevenDays.add(dateFormat.format(calendar.getTime()));
        }

        Collections.reverse(lastSevenDays);

        for (DailyReport dailyReport : dailyReports) {

            // The chain finds the slot i whose date matches, adds to the variable for that i and
            // stops. Slot 0 is six days ago and slot 6 is today: on the 10th, slot 0 is the 4th.
            for (i = 0; i < lastSevenDays.size(); i++) {

                if (dailyReport.getDate().equalsIgnoreCase(lastSevenDays.get(i)) && i == 0) {
                    surveyDay0 += dailyReport.getCount();
                    break;
                } else if (dailyReport.getDate().equalsIgnoreCase(lastSevenDays.get(i)) && i == 1) {
                    surveyDay1 += dailyReport.getCount();
                    break;
                } else if (dailyReport.getDate().equalsIgnoreCase(lastSevenDays.get(i)) && i == 2) {
                    surveyDay2 += dailyReport.getCount();
                    break;
                } else if (dailyReport.getDate().equalsIgnoreCase(lastSevenDays.get(i)) && i == 3) {
                    surveyDay3 += dailyReport.getCount();
                    break;
                } else if (dailyReport.getDate().equalsIgnoreCase(lastSevenDays.get(i)) && i == 4) {
                    surveyDay4 += dailyReport.getCount();
                    break;
                } else if (dailyReport.getDate().equalsIgnoreCase(lastSevenDays.get(i)) && i == 5) {
                    surveyDay5 += dailyReport.getCount();
                    break;
                } else if (dailyReport.getDate().equalsIgnoreCase(lastSevenDays.get(i)) && i == 6) {
                    surveyDay6 += dailyReport.getCount();
                    break;
                }
            }
        }

        for (DailyCount stat : stats) {

            for (i = 0; i < lastSevenDays.size(); i++) {

                if (stat.getDate().equalsIgnoreCase(lastSevenDays.get(i)) && i == 0) {
                    surveyDay0 += stat.getSurveyAndDailyCount();
                    feedbackDay0 += stat.getFeedbackCount();
                    break;
                } else if (stat.getDate().equalsIgnoreCase(lastSevenDays.get(i)) && i == 1) {
                    surveyDay1 += stat.getSurveyAndDailyCount();
                    feedbackDay1 += stat.getFeedbackCount();
                    break;
                } else if (stat.getDate().equalsIgnoreCase(lastSevenDays.get(i)) && i == 2) {
                    surveyDay2 += stat.getSurveyAndDailyCount();
                    feedbackDay2 += stat.getFeedbackCount();
                    break;
                } else if (stat.getDate().equalsIgnoreCase(lastSevenDays.get(i)) && i == 3) {
                    surveyDay3 += stat.getSurveyAndDailyCount();
                    feedbackDay3 += stat.getFeedbackCount();
                    break;
                } else if (stat.getDate().equalsIgnoreCase(lastSevenDays.get(i)) && i == 4) {
                    surveyDay4 += stat.getSurveyAndDailyCount();
                    feedbackDay4 += stat.getFeedbackCount();
                    break;
                } else if (stat.getDate().equalsIgnoreCase(lastSevenDays.get(i)) && i == 5) {
                    surveyDay5 += stat.getSurveyAndDailyCount();
                    feedbackDay5 += stat.getFeedbackCount();
                    break;
                } else if (stat.getDate().equalsIgnoreCase(lastSevenDays.get(i)) && i == 6) {
                    surveyDay6 += stat.getSurveyAndDailyCount();
                    feedbackDay6 += stat.getFeedbackCount();
                    break;
                }
            }
        }

        // Bars 1 to 7 run from six days ago to today, the same order as the reversed day labels.
        surveyChartEntries.clear();
        surveyChartEntries.add(new BarEntry(1, surveyDay0));
        surveyChartEntries.add(new BarEntry(2, surveyDay1));
        surveyChartEntries.add(new BarEntry(3, surveyDay2));
        surveyChartEntries.add(new BarEntry(4, surveyDay3));
        surveyChartEntries.add(new BarEntry(5, surveyDay4));
        surveyChartEntries.add(new BarEntry(6, surveyDay5));
        surveyChartEntries.add(new BarEntry(7, surveyDay6));

        feedbackChartEntries.clear();
        feedbackChartEntries.add(new BarEntry(1, feedbackDay0));
        feedbackChartEntries.add(new BarEntry(2, feedbackDay1));
        feedbackChartEntries.add(new BarEntry(3, feedbackDay2));
        feedbackChartEntries.add(new BarEntry(4, feedbackDay3));
        feedbackChartEntries.add(new BarEntry(5, feedbackDay4));
        feedbackChartEntries.add(new BarEntry(6, feedbackDay5));
        feedbackChartEntries.add(new BarEntry(7, feedbackDay6));

    }

    /**
     * Chooses between a single ad card and the slider. With fewer than two ads the card is shown;
     * an empty list leaves it shown but unfilled. With one ad, an image ad is decoded from its
     * stored Base64 bytes and any other type shows its text; an ad whose image bytes are null
     * leaves the card as it was. Two or more ads go into the auto-cycling slider instead.
     */
    private void updateAdvertisementView(){

        if (advertisements.size()<2)
        {
            imageSlider.setVisibility(View.GONE);
            adCard.setVisibility(View.VISIBLE);

            if (advertisements.isEmpty()) {
                return;
            }

            Advertisement advertisement = advertisements.get(0);

            if (advertisement.getAdvertiseImage()!=null)
            {
                if (advertisement.getAdvertiseType().equalsIgnoreCase("IMG"))
                {
                    adTextView.setVisibility(View.GONE);
                    adImageView.setVisibility(View.VISIBLE);
                    // The stored bytes are the Base64 text saved by parseAdvertisements; they are
                    // turned back into a string and decoded by CommonUtils.decodeBase64Image.
                    Bitmap image = CommonUtils.decodeBase64Image(new String(advertisement.getAdvertiseImage(), StandardCharsets.UTF_8));
                    adImageView.setImageBitmap(image);

                }
                else
                {
                    adImageView.setVisibility(View.GONE);
                    adTextView.setVisibility(View.VISIBLE);
                    adTextView.setText(advertisement.getAdvertise());
                }
            }
        }
        else
        {
            // The slider cycles to the right every 4 seconds with its indicators hidden; a new
            // adapter is set on each call, so a later refresh replaces the list shown.
            imageSlider.setVisibility(View.VISIBLE);
            adCard.setVisibility(View.GONE);

            AdvertisementAdapter adapter = new AdvertisementAdapter(this, advertisements);

            imageSlider.setSliderAdapter(adapter);
            imageSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
            imageSlider.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_RIGHT);
            imageSlider.getPagerIndicator().setVisibility(View.GONE);
            imageSlider.setIndicatorVisibility(false);
            imageSlider.setIndicatorRadius(0);
            imageSlider.setScrollTimeInSec(4); //set scroll delay in seconds :
            imageSlider.startAutoCycle();
        }
    }

    /**
     * Starts on the weekly view with the days button highlighted and draws it at once. Each button
     * swaps the highlight and recomputes from the vleStats and dailyRecords that loadDashboardData
     * last loaded; the listeners are set again on every resume.
     */
    private void setupChartToggle() {
        daysRadioButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_bgg));
        monthRadioButton.setBackgroundDrawable(null);
        refreshWeeklyChart();

        daysRadioButton.setOnClickListener(view -> {
            daysRadioButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_bgg));
            monthRadioButton.setBackgroundDrawable(null);
            refreshWeeklyChart();
        });

        monthRadioButton.setOnClickListener(view -> {
            monthRadioButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_bgg));
            daysRadioButton.setBackgroundDrawable(null);
            refreshMonthlyChart();
        });
    }

    /**
     * Saves the new app_function section, then asks the server for advertisements;
     * parseAdvertisements stores them and refreshes the view.
     */
    void onAdvertisementConfigChanged(String value, String key){
        saveConfigSetting(value, key);
        try {
            requestAdvertisements();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the installed version code with the server's app_ver. A higher server value shows a
     * dialog that cannot be cancelled and whose OK closes every activity of the task; an equal or
     * lower one is saved under key. For example, installed 12 against "13" shows the dialog,
     * against "12" saves "12". A non-numeric value is swallowed and nothing is saved.
     */
    void checkAppVersion(String version, String key){

        int serverProvidedVersion = 0;
        try {

            int installedVersionCode = getVersionCode(context);
            serverProvidedVersion = Integer.parseInt(version);
            if (installedVersionCode < serverProvidedVersion ){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Update Available go and check out the new version ");
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", (dialog, which) -> finishAffinity());
                builder.show();
            }
            else{
                saveConfigSetting(version,key);
            }

        }catch (NumberFormatException nfe){
        }
    }

    /**
     * Saves the new app_function section and fetches the questions again.
     */
    void onQuestionConfigChanged(String value, String key){
        saveConfigSetting(value, key);
        try {
            requestQuestions();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves master_data, empties the state table and requests every state again; until the State
     * reply arrives the table is empty.
     */
    void onStateConfigChanged(String value, String key){
        saveConfigSetting(value, key);

        stateStore.clearStates();
        try {
            requestStates();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves master_data, empties the template table and requests the message templates again.
     */
    void onTemplateConfigChanged(String value, String key){
        saveConfigSetting(value, key);
        messageTemplateStore.clearTemplates();
        try {
            requestMessageTemplates();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the value into the stored configuration under the given section key, for example
     * "api_delay" or "app_menu", through AppConfigDatabase.updateColumn.
     */
    void saveConfigSetting(String value,String key){
        configStore.updateColumn(value, key);
    }

    /**
     * Routes replies to one-off requests by tag. Tags are compared exactly, except "Labels", which
     * ignores case; an unknown tag is ignored.
     */
    @Override
    public void onSuccess(String response, String tag) {

        if (tag.equals("Advertisement")) {

            parseAdvertisements(response,tag);

        } else if (tag.equals("Question")) {

            parseQuestions(response,tag);

        } else if (tag.equals("State")) {

            // The progress dialog closes STATE_DIALOG_DELAY_MS (15 s) after the State reply, not
            // right away. The states are parsed immediately.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            }, STATE_DIALOG_DELAY_MS);

            parseStates(response,tag);

        } else if (tag.equals("master/config")) {

            // The dialog is settled before parsing, so it closes before the configuration is
            // applied. parseMasterConfig then runs and may start further requests, including
            // another state request if the stored state value differs.
            if (userType.equals("E")) {
                if (stateStore.getAllStates().size() == 0) {
                    if(CommonUtils.isNetworkConnected(context)) {
                        try {
                            requestStates();
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                    } else {
                        progressDialog.dismiss();
                    }
                } else {
                    progressDialog.dismiss();
                }
            } else {
                progressDialog.dismiss();
            }

           parseMasterConfig(response,tag);

        } else if (tag.equals("Msgtemplate")) {

            parseMessageTemplate(response,tag);

        }
        else if(tag.equalsIgnoreCase("Labels"))
        {
            parseLabels(response);
        }
    }

    /**
     * Closes the progress dialog for a failure of any one-off request, not only master/config.
     */
    @Override
    public void onError(String error, String tag) {
        progressDialog.dismiss();
    }

    /**
     * Handles replies to the queued requests that onResume sends with postIndexedRequest.
     * requestSno is the sno of the stored RequestSync. The four tags are handled the same way:
     * decrypt, then drop the request from the queue.
     */
    @Override
    public void onSuccess(String response, String tag, int requestSno) {

        if (tag.equals("Survey")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String resCode = jsonObject.getString("res_code");
                String resMsg = jsonObject.getString("res_msg");
                String resData = jsonObject.getString("res_data");

                if (resCode.equals("000")) {
                    Decryptor decryptor = new Decryptor(context);
                    decryptedResponse = decryptor.decryptWithKey(resData, encryptionKey, "");
                    String data = decryptedResponse.split("res_data=")[1];
                    decryptedResponse = data;
                    data = data.substring(0, decryptedResponse.length() - 1);

                    // Only a "000" reply removes the entry; onResume then runs again, refreshing
                    // the dashboard and sending the next queued request, so the queue drains one
                    // request per reply. Other codes leave the entry queued until a later
                    // onResume.
                    pendingRequestStore.deleteRequest(requestSno);
                    onResume();
                }
            } catch (JSONException | NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        } else if (tag.equals("Daily")) {

            try {

                JSONObject jsonObject = new JSONObject(response);
                String resCode = jsonObject.getString("res_code");
                String resMsg = jsonObject.getString("res_msg");
                String resData = jsonObject.getString("res_data");

                if (resCode.equals("000")) {

                    Decryptor decryptor = new Decryptor(context);
                    decryptedResponse = decryptor.decryptWithKey(resData, encryptionKey, "");
                    String data = decryptedResponse.split("res_data=")[1];
                    decryptedResponse = data;
                    data = data.substring(0, decryptedResponse.length() - 1);

                    pendingRequestStore.deleteRequest(requestSno);
                    onResume();
                }
            } catch (JSONException | NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        else if (tag.equals("CustomerFeedback")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String resCode = jsonObject.getString("res_code");
                String resMsg = jsonObject.getString("res_msg");
                String resData = jsonObject.getString("res_data");
                if (resCode.equals("000")) {
                    Decryptor decryptor = new Decryptor(context);
                    decryptedResponse = decryptor.decryptWithKey(resData, encryptionKey, "");
                    String data = decryptedResponse.split("res_data=")[1];
                    decryptedResponse = data;
                    data = data.substring(0, decryptedResponse.length() - 1);
                    pendingRequestStore.deleteRequest(requestSno);
                    onResume();
                }
            } catch (JSONException | NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        else if (tag.equals("VleFeedback")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String resCode = jsonObject.getString("res_code");
                String resMsg = jsonObject.getString("res_msg");
                String resData = jsonObject.getString("res_data");
                if (resCode.equals("000")) {
                    Decryptor decryptor = new Decryptor(context);
                    decryptedResponse = decryptor.decryptWithKey(resData, encryptionKey, "");
                    String data = decryptedResponse.split("res_data=")[1];
                    decryptedResponse = data;
                    data = data.substring(0, decryptedResponse.length() - 1);
                    pendingRequestStore.deleteRequest(requestSno);
                    onResume();
                }
            } catch (JSONException | NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the installed versionCode from the package manager; returns 0 if the package cannot be
     * found, which makes any positive server version look newer.
     */
    public int getVersionCode(Context context){
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * A failed queued request stays in the store and is sent again by the next onResume.
     */
    @Override
    public void onError(String error, String tag, int requestSno) {
    }

    /**
     * Handles the photo picks from showProfilePictureDialog; cancelled results are ignored. Code 0
     * stores the camera thumbnail as Base64 and clears the saved path; code 1 stores the gallery
     * file path. initViews prefers the path over the bitmap, so after a gallery pick an older
     * bitmap value is no longer shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_CANCELED) {

        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK && data != null) {
                    // The camera intent was started without an output location, so the "data"
                    // extra holds the small preview bitmap.
                    Bitmap selectedImage = (Bitmap) data.getExtras().get("data");

                    String profilePictureValue = encodeBitmapToBase64(selectedImage);
                    SharedPreferences.Editor editor = sessionPrefs.edit();
                    editor.putString("profile_picture_bitmap", profilePictureValue);
                    editor.putString("profile_picture_path", "");
                    editor.putBoolean("is_profile_picture_updated", true);
                    editor.commit();

                        // Set the image to the ImageView
                        profileImageView.setImageBitmap(selectedImage);

                }
                break;
            case 1:
                if (resultCode == RESULT_OK && data != null) {
                    Uri selectedImage = data.getData();

                    // Asks the media store for the file path column of the chosen image.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    if (selectedImage != null) {
                        Cursor cursor = getContentResolver().query(selectedImage,
                                filePathColumn, null, null, null);
                        if (cursor != null) {
                            boolean hasRow = cursor.moveToFirst();
                            // Get the file path; an empty result or a missing column gives none
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            String filePath = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                            // Save the file path to SharedPreferences
                            if (filePath != null && !filePath.isEmpty()) {
                                SharedPreferences.Editor editor = sessionPrefs.edit();
                                editor.putString("profile_picture_path", filePath);
                                editor.putBoolean("is_profile_picture_updated", true);
                                editor.commit();
                            }

                            profileImageView.setImageBitmap(BitmapFactory.decodeFile(filePath));
                            cursor.close();
                        }
                    }
                }
                break;
        }
        }
    }

    /**
     * Replaces the default back behaviour: super is not called, so back only opens the exit
     * dialog; OK closes every activity of the task and Close keeps the dashboard.
     */
    @Override
    public void onBackPressed() {

        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_for_exit);
        dialog.setCancelable(false);

        MaterialButton btnClose = dialog.findViewById(R.id.mb_Close);
        MaterialButton btnOk = dialog.findViewById(R.id.mb_Ok);

        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_corner_bg));
        dialog.show();

        btnClose.setOnClickListener(view -> {
            dialog.dismiss();
        });

        btnOk.setOnClickListener(view -> {
            finishAffinity();
        });

    }

    /**
     * sessionPrefs and userType must be read before initViews, which uses both. The config request
     * is sent only when online; offline, no progress dialog is created and card visibility stays
     * as laid out.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        sessionPrefs = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        userType = sessionPrefs.getString("user_type", "");

        initViews();
        setupClickListeners();
        if(CommonUtils.isNetworkConnected(context)) {
           try {
                requestMasterConfig();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on every return to the screen and again after each successful queued request. Besides
     * refreshing the dashboard it counts app-use days, enforces the re-verification limit, shows
     * the evening warning and sends the first queued request.
     */
    @Override
    protected void onResume() {
        super.onResume();

        loadDashboardData();

        dashboardPrefs = getPreferences(MODE_PRIVATE);
        dashboardPrefsEditor = dashboardPrefs.edit();
        String currentDay = new SimpleDateFormat(DAYS_FORMAT, Locale.getDefault()).format(new Date());

        // count app-use days; after the configured number of days the user must verify again
        if (visitStore.getAllDays().size() == 0) {
            // The first pass with no counted days stores day one and remembers today in
            // dashboardPrefs.
            visitStore.saveDayCount(new DayCount(1, currentDay));
            dashboardPrefsEditor.putString("days", currentDay);
            dashboardPrefsEditor.commit();
        } else {
            List<AppConfig> configs = configStore.getAppConfigs();
            Iterator<AppConfig> iterator = configs.iterator();
            while (iterator.hasNext()) {

                // The last stored AppConfig row supplies the reverify JSON, as in
                // applyConfigChanges.
                reverifyJson = iterator.next().getAppReverify();
            }
            if (reverifyJson!=null){
                try {
                    JSONObject objReverify = new JSONObject(reverifyJson);
                    requiredDaysValue = objReverify.getString("day");

                    try {
                        requiredDays = Integer.parseInt(requiredDaysValue);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String daysSaved = dashboardPrefs.getString("days", "");

            // At or past the limit the user's app stage is set to 0 and a blocking dialog is
            // shown; with requiredDays 30, a day count of 30 triggers it. Its OK closes the task
            // and clears the counted days and the stored questions.
            if (visitStore.getDayCount() >= requiredDays) {
                userStore.updateAppStage(0);
                Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.dialog_for_fourtyfivedays);
                dialog.setCancelable(false);

                MaterialButton btnOk = dialog.findViewById(R.id.mb_Ok);

                dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_corner_bg));
                dialog.show();
                btnOk.setOnClickListener(view -> {
                    finishAffinity();
                    visitStore.clearDays();
                    questionStore.deleteAll();
                });
            } else {
                // A day is counted at most once: only when today differs from the day saved in
                // dashboardPrefs.
                if (!currentDay.equals(daysSaved)) {
                    visitStore.saveDayCount(new DayCount(1, currentDay));
                    dashboardPrefsEditor.putString("days", currentDay);
                    dashboardPrefsEditor.commit();
                }
            }
        }

        // This local list shadows the field and is used only for the warning check below.
        List<DailyReport> dailyRecords = dailyStore.getDailyReports();
        String lastReportDate = "";
        String currentDate = new SimpleDateFormat(DAYS_FORMAT, Locale.getDefault()).format(new Date());
        Calendar calendar = Calendar.getInstance();

        // from 5 PM on, warn when no daily report exists for today
        if (dailyStore.getDailyReports().size() != 0) {
            if (calendar.getTime().getHours()>=17) {
                // The date compared is that of the last report in the order the store returns
                // them; before 17:00 the warning's visibility is left unchanged.
                for (DailyReport dailyReport : dailyRecords) {
                    lastReportDate = dailyReport.getDate();
                }
                if (currentDate.equals(lastReportDate)) {
                    surveyWarningLayout.setVisibility(View.GONE);
                } else {
                    surveyWarningLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (calendar.getTime().getHours() >=17) {
                surveyWarningLayout.setVisibility(View.VISIBLE);
            }
        }

        // send the first pending request; its success handler calls onResume again
        if (pendingRequestStore.getAllRequests().size() != 0)
        {
            // One JSON body is reused; each entry's req_data replaces the previous one.
            JSONObject jsonObject = new JSONObject();
            List<RequestSync> pendingRequests = pendingRequestStore.getAllRequests();

            for (RequestSync request : pendingRequests){
                try {
                    jsonObject.put("req_data", request.getReqData());

                    if(CommonUtils.isNetworkConnected(context)) {
                        ApiClient.postIndexedRequest(context, this, jsonObject,  request.getSno(), request.getTag(), request.getUrl());
                    }
                    // The method returns after the first entry whether or not it was posted;
                    // offline, nothing is sent until a later onResume. Only a JSON error moves on
                    // to the next entry.
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
