package in.gov.daltafen.cscapp.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.smarteist.autoimageslider.SliderView;

import in.gov.daltafen.cscapp.AppRunner;
import in.gov.daltafen.cscapp.TestBackend;
import in.gov.daltafen.cscapp.crypto.Encryptor;
import in.gov.daltafen.cscapp.crypto.Hasher;
import in.gov.daltafen.cscapp.database.advertisement.AdvertisementDatabase;
import in.gov.daltafen.cscapp.database.appconfig.AppConfig;
import in.gov.daltafen.cscapp.database.appconfig.AppConfigDatabase;
import in.gov.daltafen.cscapp.database.dailyreport.DailyReport;
import in.gov.daltafen.cscapp.database.dailyreport.DailyReportDatabase;
import in.gov.daltafen.cscapp.database.question.QuestionDatabase;
import in.gov.daltafen.cscapp.database.userset.UserSetDatabase;
import in.gov.daltafen.cscapp.database.days.DayCount;
import in.gov.daltafen.cscapp.database.days.DaysHelper;
import in.gov.daltafen.cscapp.database.geostate.GeoStateHelper;
import in.gov.daltafen.cscapp.database.label.Label;
import in.gov.daltafen.cscapp.database.label.LabelDatabase;
import in.gov.daltafen.cscapp.database.template.TemplateDatabase;
import in.gov.daltafen.cscapp.database.requestsync.RequestSync;
import in.gov.daltafen.cscapp.database.requestsync.RequestSyncDatabase;
import in.gov.daltafen.cscapp.database.dailycount.DailyCount;
import in.gov.daltafen.cscapp.database.dailycount.DailyCountDatabase;
import in.gov.daltafen.cscapp.network.endpoint.ApiUrls;
import in.gov.daltafen.vlesurvey.R;

import java.io.File;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    private static final String VLE = "123456789012";
    private static final String EMPLOYEE = "EMP0000001";
    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    private final NetworkInfo network = connectivity.getActiveNetworkInfo();
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The settings as the registration stored them, older than the server's where "old" is set. */
    private void storeConfig(String appVer, String reverifyDay) {
        new AppConfigDatabase(context).saveAppConfig(new AppConfig("VLE Survey",
                "{\"OTP\":\"T\",\"MESSAGE\":\"T\",\"SURVEY\":\"T\",\"FEEDBACK\":\"T\",\"REPORTS\":\"T\",\"BROWSE\":\"T\"}", appVer,
                "{\"state\":\"old\",\"pincode\":\"old\",\"template\":\"old\"}",
                "{\"survey\":\"old\",\"feedback\":\"old\",\"notice\":\"1\",\"vlelock\":\"1\",\"advertisement\":\"old\"}",
                "{\"day\":\"" + reverifyDay + "\",\"secure_hour\":\"99\",\"secure_day\":\"498\"}",
                "{\"otp\":\"old\",\"notice\":\"old\"}", "{\"otp\":\"60\",\"notice\":\"60\",\"secure\":\"120\"}",
                "{\"label\":\"old\"}"));
    }

    private ActivityController<DashboardActivity> open() {
        return Robolectric.buildActivity(DashboardActivity.class, new Intent(context, DashboardActivity.class)).setup();
    }

    private static boolean showing(Dialog dialog, int viewId) {
        return dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null;
    }

    @Test
    public void openingShowsTheProfileAndStoresWhatTheServerChanged() throws Exception {
        TestBackend.registerUser(context, VLE);
        storeConfig("1", "45");
        Activity dashboard = open().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotNull(loading);
        assertEquals("Asha Devi!", ((TextView) dashboard.findViewById(R.id.tv_dashboard_user)).getText().toString());
        assertEquals(R.drawable.ic_woman, shadowOf(((ImageView) dashboard.findViewById(R.id.img_view_profile_dashboard_screen)).getDrawable()).getCreatedFromResId());

        assertTrue(AppRunner.waitFor(() -> !loading.isShowing() && new LabelDatabase(context).getAllLabels().size() > 0
                && new GeoStateHelper(context).getAllStates().size() == 3 && new TemplateDatabase(context).getAllTemplates().size() == 1
                && !new QuestionDatabase(context).getAll().isEmpty() && new AdvertisementDatabase(context).getAdvertisements().size() == 3));
        assertEquals("Hello", new LabelDatabase(context).getLabel("lbl_hi_user"));
        assertTrue(new TemplateDatabase(context).getAllTemplates().get(0).getMsgTpl().startsWith("Your OTP is"));
        assertTrue(new TemplateDatabase(context).getAllTemplates().get(0).getAddedAt().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        AppConfig saved = new AppConfigDatabase(context).getAppConfigs().get(0);
        for (String column : new String[]{saved.getOtherSet(), saved.getMasterData(), saved.getAppFunction(), saved.getApiPullset()}) {
            assertFalse(column, column.contains("old"));
        }
    }

    @Test
    public void eachTileOpensItsScreen() throws Exception {
        TestBackend.registerUser(context, VLE);
        storeConfig("1", "45");
        Activity dashboard = open().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(AppRunner.waitFor(() -> !loading.isShowing()));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.ll_cards_for_vle).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.ll_cards_for_employee).getVisibility());
        int[] tiles = {R.id.cv_dashboard_message, R.id.cv_dashboard_survey, R.id.cv_dashboard_Otp, R.id.cv_dashboard_Browrse, R.id.cv_dashboard_feedback};
        Class<?>[] screens = {MessageActivity.class, SurveyNewActivity.class, TabLayoutActivity.class, BrowseVleNewActivity.class, FeedbackActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            assertEquals(View.VISIBLE, dashboard.findViewById(tiles[i]).getVisibility());
            dashboard.findViewById(tiles[i]).performClick();
            Intent next = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        dashboard.findViewById(R.id.cv_dashboard_message).performClick();
        assertTrue(shadowOf(dashboard).getNextStartedActivity().getStringExtra("api_delay").contains("\"secure\""));
    }

    /**
     * Sets a default time zone up to 24 days off that puts the local date in January to April,
     * whose six months reach into the previous year, when there is one; the clock itself can't be
     * set.
     */
    private static void earlyInTheYearIfNear() {
        for (int days = 0; days <= 24; days++) {
            for (int sign = 1; sign >= -1; sign -= 2) {
                TimeZone shifted = new SimpleTimeZone(sign * days * 86_400_000, "shifted");
                if (Calendar.getInstance(shifted).get(Calendar.MONTH) <= Calendar.APRIL) {
                    TimeZone.setDefault(shifted);
                    return;
                }
            }
        }
    }

    @Test
    public void chartsShowTheStoredReportsAndCounts() throws Exception {
        TestBackend.registerUser(context, VLE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        earlyInTheYearIfNear();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar now = Calendar.getInstance();
        DailyReportDatabase reports = new DailyReportDatabase(context);
        DailyCountDatabase counts = new DailyCountDatabase(context);
        // one count in each of the six months shown, the oldest first: k surveys and one feedback
        for (int k = 5; k >= 0; k--) {
            Calendar month = (Calendar) now.clone();
            month.add(Calendar.MONTH, -k);
            counts.insertDailyCount(new DailyCount(day.format(month.getTime()), String.format(Locale.US, "%02d", month.get(Calendar.MONTH) + 1),
                    String.valueOf(month.get(Calendar.YEAR)), 1, 6 - k, 0));
        }
        reports.saveDailyReport(new DailyReport(1, day.format(now.getTime())));
        Activity dashboard = open().get();

        assertEquals("21", ((TextView) dashboard.findViewById(R.id.tv_Survey)).getText().toString());
        assertEquals("6", ((TextView) dashboard.findViewById(R.id.tv_Feedback)).getText().toString());
        assertEquals("1", ((TextView) dashboard.findViewById(R.id.tv_DailyReporting)).getText().toString());
        BarChart chart = dashboard.findViewById(R.id.barchart);
        BarData week = chart.getBarData();
        assertEquals(7, week.getDataSetByIndex(0).getEntryCount());
        // today: the daily report and today's count of six surveys
        assertEquals(7f, week.getDataSetByIndex(0).getEntryForIndex(6).getY(), 0f);
        assertEquals(1f, week.getDataSetByIndex(1).getEntryForIndex(6).getY(), 0f);

        dashboard.findViewById(R.id.rb_Month).performClick();
        BarData months = chart.getBarData();
        String[] names = new DateFormatSymbols().getShortMonths();
        for (int i = 0; i < 6; i++) {
            Calendar month = (Calendar) now.clone();
            month.add(Calendar.MONTH, i - 5);
            assertEquals(names[month.get(Calendar.MONTH)], chart.getXAxis().getValueFormatter().getFormattedValue(i));
            assertEquals(i + 1 + (i == 5 ? 1 : 0), months.getDataSetByIndex(0).getEntryForIndex(i).getY(), 0f);
            assertEquals(1f, months.getDataSetByIndex(1).getEntryForIndex(i).getY(), 0f);
        }
    }

    @Test
    public void sliderShowsTheStoredAdvertisementsInTurn() throws Exception {
        TestBackend.registerUser(context, VLE);
        Activity dashboard = open().get();
        SliderView slider = dashboard.findViewById(R.id.imageSlider);
        assertTrue(AppRunner.waitFor(() -> slider.getVisibility() == View.VISIBLE));
        assertEquals(3, new AdvertisementDatabase(context).getAdvertisements().size());
        assertEquals(View.GONE, dashboard.findViewById(R.id.dashboard_screen_advertisement_card_view).getVisibility());
        assertEquals("Open a savings account at your CSC this month.", ((TextView) slider.findViewById(R.id.second_advertisement)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        ImageView image = slider.findViewById(R.id.iv_Advertisement_Image);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(8, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("Pay your electricity bill at the CSC.", ((TextView) slider.findViewById(R.id.second_advertisement)).getText().toString());
    }

    /** A gallery result with no row, or with no DATA column: reading the path throws. */
    private static BaseCursor galleryWithoutPath(boolean hasRow, boolean[] closed) {
        return new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return hasRow;
            }

            @Override
            public int getColumnIndex(String column) {
                return hasRow ? -1 : 0;
            }

            @Override
            public String getString(int column) {
                throw new CursorIndexOutOfBoundsException(column, 0);
            }

            @Override
            public void close() {
                closed[0] = true;
            }
        };
    }

    /** The gallery's stand-in: one picture whose file path is the DATA column. */
    private static BaseCursor gallery(String path) {
        return new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1;
            }

            @Override
            public String getString(int column) {
                return path;
            }

            @Override
            public void close() {
            }
        };
    }

    private static void choose(Activity dashboard, int item) {
        dashboard.findViewById(R.id.img_view_profile_dashboard_screen).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
    }

    private static Bitmap shown(Activity dashboard) {
        return ((BitmapDrawable) ((ImageView) dashboard.findViewById(R.id.img_view_profile_dashboard_screen)).getDrawable()).getBitmap();
    }

    @Test
    public void profilePictureFromGalleryThenCameraIsShownAgainOnTheNextStart() throws Exception {
        TestBackend.registerUser(context, VLE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        File file = new File(context.getCacheDir(), "picked.png");
        ImageIO.write(new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        Uri picked = Uri.parse("content://gallery.example/images/7");
        Activity dashboard = open().get();
        shadowOf(dashboard.getContentResolver()).setCursor(picked, gallery(file.getPath()));

        choose(dashboard, 1);
        Intent pick = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(dashboard).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(8, shown(dashboard).getWidth());

        choose(dashboard, 0);
        Intent camera = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(dashboard).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertEquals(4, shown(dashboard).getWidth());

        assertEquals(4, shown(open().get()).getWidth());
    }

    @Test
    public void galleryResultWithoutAPathClosesItsCursor() throws Exception {
        TestBackend.registerUser(context, VLE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity dashboard = open().get();
        for (boolean hasRow : new boolean[]{false, true}) {
            Uri picked = Uri.parse("content://gallery.example/images/" + hasRow);
            boolean[] closed = {false};
            shadowOf(dashboard.getContentResolver()).setCursor(picked, galleryWithoutPath(hasRow, closed));
            choose(dashboard, 1);
            Intent pick = shadowOf(dashboard).getNextStartedActivityForResult().intent;
            shadowOf(dashboard).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
            assertTrue(closed[0]);
        }
    }

    @Test
    public void updateDialogWhenTheServersVersionIsNewer() throws Exception {
        TestBackend.registerUser(context, VLE);
        // The stored version is the installed one; the server's is newer.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 0;
        storeConfig("0", "45");
        Activity dashboard = open().get();
        assertTrue(AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals("Update Available go and check out the new version ", ((TextView) update.findViewById(android.R.id.message)).getText().toString());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void reverifyLockOutAfterTheConfiguredDays() throws Exception {
        TestBackend.registerUser(context, VLE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        storeConfig("1", "3");
        DaysHelper days = new DaysHelper(context);
        days.saveDayCount(new DayCount(1, "2026-01-01"));
        // one day short: today is counted and no lock-out
        ActivityController<DashboardActivity> controller = open();
        assertEquals(2, days.getDayCount());
        assertFalse(showing(ShadowDialog.getLatestDialog(), R.id.mb_Ok));
        controller.pause().resume();
        assertEquals(2, days.getDayCount());

        days.saveDayCount(new DayCount(1, "2026-01-02"));
        Activity dashboard = open().get();
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(showing(lock, R.id.mb_Ok));
        assertEquals("0", new UserSetDatabase(context).getAll().get(0).getAppStage());
        lock.findViewById(R.id.mb_Ok).performClick();
        assertTrue(dashboard.isFinishing());
        assertEquals(0, days.getDayCount());
    }

    /** Sets the default time zone so that the local hour now is the given one. */
    private static void localHour(int hour) {
        int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour(), 24);
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 12 ? offset - 24 : offset)));
    }

    @Test
    public void dailyReportReminderFromFivePm() throws Exception {
        TestBackend.registerUser(context, VLE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        localHour(10);
        View warning = open().get().findViewById(R.id.ll_warning_card_for_survey);
        assertEquals(View.GONE, warning.getVisibility());

        localHour(20);
        ActivityController<DashboardActivity> controller = open();
        warning = controller.get().findViewById(R.id.ll_warning_card_for_survey);
        assertEquals(View.VISIBLE, warning.getVisibility());
        new DailyReportDatabase(context).saveDailyReport(new DailyReport(1, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date())));
        controller.pause().resume();
        assertEquals(View.GONE, warning.getVisibility());
    }

    /** A request queued as SurveyQuestionActivity queues it while offline: its fields around the answers. */
    private static RequestSync queued(Map<String, String> user, String tag, String url, String fields) throws Exception {
        String ts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        String data = "usr_id=" + user.get("usr_id") + "|hash_key=" + user.get("hash_key") + "|user_type=V|" + fields
                + "txn=" + user.get("mobile") + AppConstants.generateTxnSuffix() + "|ts=" + ts + "|";
        String encrypted = new Encryptor(RuntimeEnvironment.getApplication()).encryptWithKey(data, user.get("aeskey"), "");
        return new RequestSync(url, new Hasher().encodeWithLength(encrypted, user.get("public_key")), tag, "0");
    }

    @Test
    public void offlineQueueIsSentOneAtATimeWhenBackOnline() throws Exception {
        Map<String, String> user = TestBackend.registerUser(context, VLE);
        RequestSyncDatabase queue = new RequestSyncDatabase(context);
        queue.insertRequest(queued(user, "Survey", ApiUrls.pullUrl, "qid=102|qtype=VLESURVEY|q1=a|q2=a|q3=a|q4=a|q5=|"));
        queue.insertRequest(queued(user, "Daily", ApiUrls.pullUrl, "qid=101|qtype=VLEDAILY|q1=a|q2=|"));
        queue.insertRequest(queued(user, "CustomerFeedback", ApiUrls.userUrl, "q1=a|q2=a|q3=|cust_name=Ramesh|cust_mobile=9000000001|data_set=CUSTOMER|"));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<DashboardActivity> controller = open();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, queue.getAllRequests().size());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        controller.pause().resume();
        assertTrue(AppRunner.waitFor(() -> queue.getAllRequests().isEmpty()));
    }

    @Test
    public void loadingDialogClosesWhenTheRequestFails() throws Exception {
        TestBackend.registerUser(context, VLE);
        AndroidNetworking.initialize(context, new OkHttpClient.Builder().addInterceptor(chain -> {
            throw new IOException("network unreachable");
        }).build());
        open();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotNull(loading);
        assertTrue(AppRunner.waitFor(() -> !loading.isShowing()));
    }

    @Test
    public void employeesLoadingClosesWhenOfflineBeforeTheStatesAreAskedFor() throws Exception {
        TestBackend.registerUser(context, EMPLOYEE);
        // the device goes offline while the settings are on their way
        AndroidNetworking.initialize(context, new OkHttpClient.Builder().addInterceptor(chain -> {
            if (chain.request().url().toString().equals(ApiUrls.masterConfigUrl)) {
                shadowOf(connectivity).setActiveNetworkInfo(null);
            }
            return chain.proceed(chain.request());
        }).build());
        open();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(AppRunner.waitFor(() -> !loading.isShowing()));
        assertEquals(0, new GeoStateHelper(context).getAllStates().size());
    }

    @Test
    public void employeeSeesEmployeeTilesAndLoadingWaitsForTheStates() throws Exception {
        TestBackend.registerUser(context, EMPLOYEE);
        Activity dashboard = open().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dashboard.findViewById(R.id.ll_cards_for_vle).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.ll_cards_for_employee).getVisibility());
        assertTrue(AppRunner.waitFor(() -> new GeoStateHelper(context).getAllStates().size() == 3));
        assertTrue(loading.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertFalse(loading.isShowing());
        dashboard.findViewById(R.id.cv_employee_otp).performClick();
        assertEquals(TabLayoutActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void progressLabelsComeFromTheStoredLabels() throws Exception {
        TestBackend.registerUser(context, VLE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new LabelDatabase(context).saveLabel(new Label("9", "lbl_progress_feedback", "Reviews", "Y"));
        Activity dashboard = open().get();
        assertEquals("Reviews", ((TextView) dashboard.findViewById(R.id.tv_Feedbackk)).getText().toString());
        assertEquals("Reviews", ((BarChart) dashboard.findViewById(R.id.barchart)).getBarData().getDataSetByIndex(1).getLabel());
    }
}
