/*
 * Checks that TabLayoutActivity starts OtpService after its first OTP pull, and that the service
 * keeps pulling at the OTP interval, not the notice one. After the first pull, the store is reset
 * to one old OTP message. Two rounds of 30 seconds must each make the OTP list swap its adapter.
 * Afterwards the store holds two rows, and the first card's title is LANDREC. With the service
 * reported as running, destroying the screen must stop OtpService, and the service is then
 * destroyed by hand.
 */
package in.gov.daltafen.cscapp.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.gov.daltafen.cscapp.Activities.TabLayoutActivity;
import in.gov.daltafen.cscapp.AppRunner;
import in.gov.daltafen.cscapp.TestBackend;
import in.gov.daltafen.cscapp.database.appconfig.AppConfig;
import in.gov.daltafen.cscapp.database.appconfig.AppConfigDatabase;
import in.gov.daltafen.cscapp.database.otp.OtpDatabase;
import in.gov.daltafen.cscapp.model.MessageItem;
import in.gov.daltafen.vlesurvey.R;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class OtpServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void startedAfterAPullItPullsAtTheOtpIntervalAndTheOtpTabShowsIt() throws Exception {
        TestBackend.registerUser(context, "123456789012");
        // OTP at 30 seconds and notice at 600: if the wrong interval were used, 30 seconds of
        // idling would bring no refresh.
        new AppConfigDatabase(context).saveAppConfig(new AppConfig("VLE Survey", "{}", "1", "{}", "{}", "{}", "{}",
                "{\"otp\":\"30\",\"notice\":\"600\",\"secure\":\"120\"}", "{}"));
        ActivityController<TabLayoutActivity> screen = Robolectric.buildActivity(TabLayoutActivity.class,
                new Intent(context, TabLayoutActivity.class)).setup();
        RecyclerView list = screen.get().findViewById(R.id.rv_message_otp);
        assertTrue(AppRunner.waitFor(() -> list.getAdapter() != null));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(OtpService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records startService, so the service is created and given one
        // onStartCommand from the recorded intent.
        ServiceController<OtpService> service = Robolectric.buildService(OtpService.class, started).create().startCommand(0, 1);

        OtpDatabase store = new OtpDatabase(context);
        store.deleteAll();
        // The store starts from one old message, so the pulled rows can be counted against it.
        store.add(new MessageItem("9", "123456789012", "1", "Your OTP is 000000.", "Old", "OLD", "Lucknow", "2024-01-01 10:00:00", "1"));
        // The OTP interval (30 s), not the notice one, and again after each pull.
        for (int round = 0; round < 2; round++) {
            // The adapter is captured before each round; a new one after 30 seconds shows that a
            // pull reached the list. Passing twice shows the service schedules again after each
            // pull rather than only once.
            RecyclerView.Adapter<?> shown = list.getAdapter();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            assertTrue(AppRunner.waitFor(() -> list.getAdapter() != shown));
        }
        // After the two rounds, starting from the single old row, the store holds exactly two
        // rows.
        assertEquals(2, store.getAll().size());
        list.scrollToPosition(0);
        // Idling after the scroll lets the list lay out its first row, so
        // findViewHolderForAdapterPosition(0) is not null.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("LANDREC", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_item_message_otp_title)).getText().toString());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, OtpService.class);
        // Only with OtpService listed as running does the test expect the screen's teardown to
        // request a stop of it.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        screen.pause().stop().destroy();
        assertEquals(OtpService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
    }
}
