package in.gov.daltafen.cscapp.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.gov.daltafen.cscapp.Activities.MessageActivity;
import in.gov.daltafen.cscapp.AppRunner;
import in.gov.daltafen.cscapp.TestBackend;
import in.gov.daltafen.cscapp.database.appconfig.AppConfig;
import in.gov.daltafen.cscapp.database.appconfig.AppConfigDatabase;
import in.gov.daltafen.cscapp.database.notice.NoticeDatabase;
import in.gov.daltafen.cscapp.model.device.DeviceInfo;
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
public class MyServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void startedAfterAFetchItFetchesAgainAtTheNoticeIntervalAndTheScreenShowsIt() throws Exception {
        TestBackend.registerUser(context, "123456789012");
        String apiDelay = "{\"otp\":\"30\",\"notice\":\"60\",\"secure\":\"120\"}";
        new AppConfigDatabase(context).saveAppConfig(new AppConfig("VLE Survey", "{}", "1", "{}", "{}", "{}", "{}", apiDelay, "{}"));
        ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class,
                new Intent(context, MessageActivity.class).putExtra("api_delay", apiDelay)).setup();
        RecyclerView list = screen.get().findViewById(R.id.rv_message);
        assertTrue(AppRunner.waitFor(() -> list.getAdapter() != null));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        ServiceController<MyService> service = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);

        NoticeDatabase store = new NoticeDatabase(context);
        store.clearNotices();
        store.saveNotice(new DeviceInfo("Old notice", "Gone by now", null, "L", "", "", "", "", "O", "9"));
        RecyclerView.Adapter<?> shown = list.getAdapter();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(AppRunner.waitFor(() -> list.getAdapter() != shown));
        assertEquals(3, store.getAllNotices().size());
        assertEquals("Portal maintenance on Sunday", store.getAllNotices().get(0).getTitle());
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        View card = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Survey window extended", ((TextView) card.findViewById(R.id.tv_message_card_message_title)).getText().toString());
        assertEquals(View.GONE, card.findViewById(R.id.image_view_message_card_message).getVisibility());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, MyService.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        screen.pause().stop().destroy();
        assertEquals(MyService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
    }
}
