package in.gov.daltafen.cscapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.gov.daltafen.cscapp.Activities.TabLayoutActivity;
import in.gov.daltafen.cscapp.AppRunner;
import in.gov.daltafen.cscapp.Services.OtpService;
import in.gov.daltafen.cscapp.TestBackend;
import in.gov.daltafen.cscapp.database.otp.OtpDatabase;
import in.gov.daltafen.cscapp.database.template.MessageTemplate;
import in.gov.daltafen.cscapp.database.template.TemplateDatabase;
import in.gov.daltafen.cscapp.model.MessageItem;
import in.gov.daltafen.cscapp.network.endpoint.ApiUrls;
import in.gov.daltafen.vlesurvey.R;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OtpFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The OTP screen as the dashboard opens it. */
    static ActivityController<TabLayoutActivity> open(Context context) {
        return Robolectric.buildActivity(TabLayoutActivity.class, new Intent(context, TabLayoutActivity.class)).setup();
    }

    /** The text of the view in the row at the position, scrolled into view. */
    static String row(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** The screen's OTP tab. */
    static OtpFragment tab(ActivityController<TabLayoutActivity> screen) {
        for (Fragment page : screen.get().getSupportFragmentManager().getFragments()) {
            if (page instanceof OtpFragment) {
                return (OtpFragment) page;
            }
        }
        return null;
    }

    @Test
    public void otpsPulledAreFilledInStoredAndShownFromTheStoreOffline() throws Exception {
        TestBackend.registerUser(context, "123456789012");
        // With no template stored, the template is fetched first, under a progress dialog.
        ActivityController<TabLayoutActivity> online = open(context);
        RecyclerView list = online.get().findViewById(R.id.rv_message_otp);
        assertTrue(AppRunner.waitFor(() -> list.getAdapter() != null));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        List<MessageTemplate> templates = new TemplateDatabase(context).getAllTemplates();
        assertEquals(1, templates.size());
        assertEquals("VLEAPP", templates.get(0).getApp());

        // The OTPs that the user's two services sent, the last stored first.
        assertEquals(View.GONE, online.get().findViewById(R.id.tv_pull).getVisibility());
        assertEquals("LANDREC", row(list, 0, R.id.tv_item_message_otp_title));
        assertEquals("L", row(list, 0, R.id.tv_item_message_otp_avatar));
        assertTrue(row(list, 0, R.id.tv_item_message_otp_body).matches("Your OTP is \\d{6}\\. It is valid for 5 minutes\\."));
        assertTrue(row(list, 0, R.id.tv_item_message_otp_timestamp).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(row(list, 1, R.id.tv_item_message_otp_body).matches("Your OTP is \\d{6}\\. It is valid for 10 minutes\\."));
        List<MessageItem> stored = new OtpDatabase(context).getAll();
        assertEquals(2, stored.size());
        assertEquals("123456789012", stored.get(0).getUsrId());
        assertEquals(row(list, 1, R.id.tv_item_message_otp_body), stored.get(0).getContent());
        assertEquals(OtpService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        String first = row(list, 0, R.id.tv_item_message_otp_body);
        online.pause().stop().destroy();

        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<TabLayoutActivity> offline = open(context);
        RecyclerView storedList = offline.get().findViewById(R.id.rv_message_otp);
        assertEquals(2, storedList.getAdapter().getItemCount());
        assertEquals(first, row(storedList, 0, R.id.tv_item_message_otp_body));
        // This screen did not start the OTP service that the earlier one left running, and still
        // stops it when it leaves.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, OtpService.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        offline.pause().stop().destroy();
        assertEquals(OtpService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void eachOtpTakesItsAppsTemplateElseTheLastStored() throws Exception {
        TestBackend.registerUser(context, "123456789012");
        TemplateDatabase templates = new TemplateDatabase(context);
        templates.saveTemplate(new MessageTemplate("<otp> is your land records code for <validity> min. Share <otp> with no one.", "landrec", "2024-05-01 10:00:00", "Y"));
        templates.saveTemplate(new MessageTemplate("Code <otp>, <validity> min.", "OTHER", "2024-05-01 10:00:00", "Y"));
        ActivityController<TabLayoutActivity> screen = open(context);
        RecyclerView list = screen.get().findViewById(R.id.rv_message_otp);
        assertTrue(AppRunner.waitFor(() -> list.getAdapter() != null));

        assertTrue(row(list, 0, R.id.tv_item_message_otp_body).matches("(\\d{6}) is your land records code for 5 min\\. Share \\1 with no one\\."));
        assertTrue(row(list, 1, R.id.tv_item_message_otp_body).matches("Code \\d{6}, 10 min\\."));
        screen.pause().stop().destroy();
    }

    @Test
    public void pullToRefreshStopsAfterAFailedPullAndOffline() throws Exception {
        TestBackend.registerUser(context, "123456789012");
        ActivityController<TabLayoutActivity> screen = open(context);
        RecyclerView list = screen.get().findViewById(R.id.rv_message_otp);
        assertTrue(AppRunner.waitFor(() -> list.getAdapter() != null));
        OtpFragment tab = tab(screen);
        SwipeRefreshLayout spinner = screen.get().findViewById(R.id.pullToRefresh);
        String url = ApiUrls.pullUrl;
        ApiUrls.pullUrl = "http://127.0.0.1:1/app/pull";
        try {
            // What SwipeRefreshLayout does when the list is pulled down far enough.
            spinner.setRefreshing(true);
            tab.onRefresh();
            assertTrue(spinner.isRefreshing());
            assertTrue(AppRunner.waitFor(() -> !spinner.isRefreshing()));
        } finally {
            ApiUrls.pullUrl = url;
        }

        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        spinner.setRefreshing(true);
        tab.onRefresh();
        assertFalse(spinner.isRefreshing());
        assertEquals(context.getString(R.string.alert_enable_internet),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_error)).getText().toString());
        screen.pause().stop().destroy();
    }

    @Test
    public void otpsPulledAfterTheScreenClosedAreStoredAndStartNoService() throws Exception {
        TestBackend.registerUser(context, "123456789012");
        ActivityController<TabLayoutActivity> screen = open(context);
        assertTrue(AppRunner.waitFor(() -> ((RecyclerView) screen.get().findViewById(R.id.rv_message_otp)).getAdapter() != null));
        assertEquals(OtpService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        OtpDatabase store = new OtpDatabase(context);
        store.deleteAll();

        // The pull goes out, and the screen is closed before its reply comes.
        tab(screen).onRefresh();
        screen.pause().stop().destroy();
        assertTrue(AppRunner.waitFor(() -> store.getAll().size() == 2));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
