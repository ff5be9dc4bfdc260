package in.gov.daltafen.cscapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import in.gov.daltafen.cscapp.Activities.TabLayoutActivity;
import in.gov.daltafen.cscapp.AppRunner;
import in.gov.daltafen.cscapp.TestBackend;
import in.gov.daltafen.cscapp.data.securecount.CountRecord;
import in.gov.daltafen.cscapp.data.securecount.SecureCountDatabase;
import in.gov.daltafen.cscapp.database.appconfig.AppConfig;
import in.gov.daltafen.cscapp.database.appconfig.AppConfigDatabase;
import in.gov.daltafen.cscapp.database.hour.HourDatabase;
import in.gov.daltafen.cscapp.database.hour.HourRecord;
import in.gov.daltafen.cscapp.database.securecode.SecureCodeDatabase;
import in.gov.daltafen.cscapp.network.endpoint.ApiUrls;
import in.gov.daltafen.vlesurvey.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageCodeFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<TabLayoutActivity> controller;

    @Before
    public void registered() {
        TestBackend.registerUser(context, "123456789012");
        new AppConfigDatabase(context).saveAppConfig(new AppConfig("VLE Survey", "{}", "1", "{}", "{}",
                "{\"day\":\"45\",\"secure_hour\":\"99\",\"secure_day\":\"498\"}", "{}",
                "{\"otp\":\"60\",\"notice\":\"60\",\"secure\":\"120\"}", "{}"));
    }

    /** The OTP screen as the dashboard opens it, once its OTP tab has its list, on the secure-code tab. */
    private TabLayoutActivity openCodeTab() throws InterruptedException {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(TabLayoutActivity.class, new Intent(context, TabLayoutActivity.class)).setup();
        assertTrue(AppRunner.waitFor(() -> ((RecyclerView) controller.get().findViewById(R.id.rv_message_otp)).getAdapter() != null));
        ((TabLayout) controller.get().findViewById(R.id.tab_layout)).getTabAt(1).view.performClick();
        return controller.get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(TabLayoutActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    @Test
    public void generatedCodeIsShownWithItsCountdownAndKeptInTheHistory() throws Exception {
        TabLayoutActivity screen = openCodeTab();
        View button = screen.findViewById(R.id.rl_Otp_Button);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_history_not_available).getVisibility());

        button.performClick();
        assertFalse(button.isEnabled());
        assertTrue(AppRunner.waitFor(() -> text(screen, R.id.tv_message_code_otp).matches("\\d{6}")));
        String code = text(screen, R.id.tv_message_code_otp);
        assertTrue(text(screen, R.id.tv_message_code_timestamp).startsWith("This code is valid for 120 seconds from " + now("yyyy-MM-dd")));
        int left = Integer.parseInt(text(screen, R.id.tv_message_code_timer).replace(" s", ""));
        assertTrue(left > 115);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals((left - 10) + " s", text(screen, R.id.tv_message_code_timer));

        RecyclerView history = screen.findViewById(R.id.rv_message_code);
        shadowOf(Looper.getMainLooper()).idle();
        View row = history.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(code, text(row, R.id.textview_Secure));
        assertTrue(text(row, R.id.textView_Reference).startsWith("9876543210"));
        assertTrue(text(row, R.id.textview_Time).matches(now("yyyy-MM-dd") + " \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(code, new SecureCodeDatabase(context).getAllSecureCodes().get(0).getSecureCode());
        assertEquals(1, new SecureCountDatabase(context).getAllRecords().get(0).getCount());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertTrue(button.isEnabled());
        assertEquals(context.getString(R.string.btn_ph_enc_otp), text(screen, R.id.tv_message_code_otp));
        assertEquals(context.getString(R.string.lbl_generate_otp_hint), text(screen, R.id.tv_message_code_timestamp));
        controller.pause().stop().destroy();
    }

    @Test
    public void theDayAndHourLimitsStopGenerationUntilANewDay() throws Exception {
        SecureCountDatabase days = new SecureCountDatabase(context);
        HourDatabase hours = new HourDatabase(context);
        days.saveRecord(new CountRecord(499, now("yyyy-MM-dd")));
        View button = openCodeTab().findViewById(R.id.rl_Otp_Button);
        assertFalse(button.isEnabled());
        assertEquals(R.drawable.brown_bg, shadowOf(button.getBackground()).getCreatedFromResId());

        // 99 codes within this hour.
        days.updateCount(10);
        hours.saveHour(new HourRecord(99, now("hh:mm a"), now("yyyy-MM-dd")));
        button = openCodeTab().findViewById(R.id.rl_Otp_Button);
        assertFalse(button.isEnabled());
        assertEquals(0.5f, button.getAlpha(), 0f);

        // The counts of an earlier day do not hold, and the next code starts today's counts.
        days.deleteAll();
        days.saveRecord(new CountRecord(499, "2000-01-01"));
        TabLayoutActivity screen = openCodeTab();
        button = screen.findViewById(R.id.rl_Otp_Button);
        assertTrue(button.isEnabled());
        button.performClick();
        assertTrue(AppRunner.waitFor(() -> text(screen, R.id.tv_message_code_otp).matches("\\d{6}")));
        assertEquals(1, days.getAllRecords().size());
        assertEquals(1, days.getAllRecords().get(0).getCount());
        assertEquals(now("yyyy-MM-dd"), days.getAllRecords().get(0).getDate());
        assertEquals(1, hours.getAllHours().get(0).getCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void afterNoNetworkOrAFailedOrRefusedRequestGenerationStaysOn() throws Exception {
        TabLayoutActivity screen = openCodeTab();
        View button = screen.findViewById(R.id.rl_Otp_Button);
        String url = ApiUrls.pullSecureUrl;
        ApiUrls.pullSecureUrl = "http://127.0.0.1:1/app/pull/secure";
        try {
            button.performClick();
            assertFalse(button.isEnabled());
            assertTrue(AppRunner.waitFor(button::isEnabled));
            // A reply that refuses the request.
            ApiUrls.pullSecureUrl = url.replace("pull/secure", "pull/none");
            button.performClick();
            assertFalse(button.isEnabled());
            assertTrue(AppRunner.waitFor(button::isEnabled));
        } finally {
            ApiUrls.pullSecureUrl = url;
        }

        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        button.performClick();
        assertEquals(context.getString(R.string.alert_enable_internet), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_error)).getText().toString());
        assertTrue(button.isEnabled());
        assertEquals(0, new SecureCodeDatabase(context).getAllSecureCodes().size());
        controller.pause().stop().destroy();
    }
}
