package in.gov.daltafen.cscapp.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.gov.daltafen.cscapp.AppRunner;
import in.gov.daltafen.cscapp.Services.MyService;
import in.gov.daltafen.cscapp.TestBackend;
import in.gov.daltafen.cscapp.database.notice.NoticeDatabase;
import in.gov.daltafen.cscapp.model.device.DeviceInfo;
import in.gov.daltafen.cscapp.network.endpoint.ApiUrls;
import in.gov.daltafen.vlesurvey.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The notice screen as the dashboard opens it, with its api_delay settings. */
    static ActivityController<MessageActivity> open(Context context, String apiDelay) {
        return Robolectric.buildActivity(MessageActivity.class,
                new Intent(context, MessageActivity.class).putExtra("api_delay", apiDelay)).setup();
    }

    /** The card at the position, scrolled into view. */
    static View card(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void offline(Context context) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** What SwipeRefreshLayout does when the list is pulled down far enough. */
    private static void pull(MessageActivity screen) {
        ((SwipeRefreshLayout) screen.findViewById(R.id.pullToRefresh)).setRefreshing(true);
        screen.onRefresh();
    }

    @Test
    public void noticesFetchedOnlineAreStoredAndShownFromTheStoreOffline() throws Exception {
        TestBackend.registerUser(context, "123456789012");
        ActivityController<MessageActivity> online = open(context, "{\"otp\":\"60\",\"notice\":\"60\",\"secure\":\"120\"}");
        RecyclerView list = online.get().findViewById(R.id.rv_message);
        assertTrue(AppRunner.waitFor(() -> list.getAdapter() != null));

        // The notices for everyone and for VLEs, the last stored first.
        List<String> titles = new ArrayList<>();
        for (DeviceInfo notice : new NoticeDatabase(context).getAllNotices()) {
            titles.add(notice.getTitle());
        }
        assertEquals(List.of("Portal maintenance on Sunday", "Enrolment camp at the block office", "Survey window extended"), titles);
        assertEquals(View.GONE, online.get().findViewById(R.id.tv_empty_message).getVisibility());
        View noImage = card(list, 0);
        assertEquals("Survey window extended", text(noImage, R.id.tv_message_card_message_title));
        assertEquals("The village survey can be submitted until the end of the month.", text(noImage, R.id.tv_message_card_message_content));
        assertEquals("04 May 2024", text(noImage, R.id.tv_message_card_message_date_and_time));
        assertEquals("", text(noImage, R.id.tv_message_card_message_post_by));
        assertEquals(0xFF014C72, ((ColorDrawable) noImage.findViewById(R.id.view).getBackground()).getColor());
        // A notice without an image does not take the one before it.
        assertEquals(View.GONE, noImage.findViewById(R.id.image_view_message_card_message).getVisibility());
        View withImage = card(list, 1);
        assertEquals("District office", text(withImage, R.id.tv_message_card_message_post_by));
        assertEquals(0xFF4F4803, ((ColorDrawable) withImage.findViewById(R.id.view).getBackground()).getColor());
        assertEquals(View.VISIBLE, withImage.findViewById(R.id.image_view_message_card_message).getVisibility());
        assertEquals(View.GONE, card(list, 2).findViewById(R.id.image_view_message_card_message).getVisibility());
        online.pause().stop().destroy();

        offline(context);
        ActivityController<MessageActivity> stored = open(context, "{}");
        RecyclerView storedList = stored.get().findViewById(R.id.rv_message);
        assertEquals("Survey window extended", text(card(storedList, 0), R.id.tv_message_card_message_title));
        assertEquals(3, storedList.getAdapter().getItemCount());
        // This screen did not start the notice service that an earlier one left running, and
        // still stops it when it leaves.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, MyService.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        stored.pause().stop().destroy();
        assertEquals(MyService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void pullToRefreshFetchesOnlyAfterTheIntervalAndStopsOnFailureOrOffline() throws Exception {
        TestBackend.registerUser(context, "123456789012");
        ActivityController<MessageActivity> controller = open(context, "{\"refresh\":\"60\"}");
        MessageActivity screen = controller.get();
        SwipeRefreshLayout spinner = screen.findViewById(R.id.pullToRefresh);
        assertTrue(AppRunner.waitFor(() -> ((RecyclerView) screen.findViewById(R.id.rv_message)).getAdapter() != null));
        String old = "2000-01-01 00:00:00";

        // Within the interval since the last fetch nothing is asked.
        pull(screen);
        assertFalse(spinner.isRefreshing());

        screen.getPreferences(Context.MODE_PRIVATE).edit().putString("TimeStampMessage", old).commit();
        pull(screen);
        assertTrue(spinner.isRefreshing());
        assertTrue(AppRunner.waitFor(() -> !spinner.isRefreshing()));
        assertNotEquals(old, screen.getPreferences(Context.MODE_PRIVATE).getString("TimeStampMessage", old));

        // A request that fails stops the spinner.
        screen.getPreferences(Context.MODE_PRIVATE).edit().putString("TimeStampMessage", old).commit();
        String url = ApiUrls.fetchUrl;
        ApiUrls.fetchUrl = "http://127.0.0.1:1/app/fetch";
        try {
            pull(screen);
            assertTrue(spinner.isRefreshing());
            assertTrue(AppRunner.waitFor(() -> !spinner.isRefreshing()));
        } finally {
            ApiUrls.fetchUrl = url;
        }

        offline(context);
        pull(screen);
        assertFalse(spinner.isRefreshing());
        assertEquals(context.getString(R.string.alert_enable_internet),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_error)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void aNoticeWithAnEmptyTitleIsStoredAndShown() throws Exception {
        TestBackend.registerUser(context, "123456789012");
        Field data = StandInBackend.class.getDeclaredField("data");
        data.setAccessible(true);
        JsonArray served = ((JsonObject) data.get(TestBackend.get())).getAsJsonArray("notices");
        JsonObject untitled = served.get(0).getAsJsonObject().deepCopy();
        untitled.addProperty("sno", "9");
        untitled.addProperty("title", "");
        served.add(untitled);
        try {
            ActivityController<MessageActivity> controller = open(context, "{}");
            RecyclerView list = controller.get().findViewById(R.id.rv_message);
            assertTrue(AppRunner.waitFor(() -> list.getAdapter() != null));
            assertEquals(4, new NoticeDatabase(context).getAllNotices().size());
            View card = card(list, 0);
            assertEquals("", text(card, R.id.tv_message_card_message_title));
            assertEquals("", text(card, R.id.tv_message_card_message_avatar));
            controller.pause().stop().destroy();
        } finally {
            served.remove(untitled);
        }
    }

    @Test
    public void aRecycledCardShowsNoImageForANoticeWithout() throws Exception {
        String image = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAACCAIAAADwyuo0AAAAEElEQVR4nGM4YaMBRwzIHAB++glhzkZgJwAAAABJRU5ErkJggg==";
        NoticeDatabase store = new NoticeDatabase(context);
        for (int i = 0; i < 12; i++) {
            store.saveNotice(new DeviceInfo("Notice " + i, "Text", i % 2 == 0 ? image.getBytes() : null,
                    "L", "2099-12-31", "2024-05-02 09:00:00", "State office", "02 May 2024", "N", String.valueOf(i)));
        }
        offline(context);
        ActivityController<MessageActivity> controller = open(context, "{}");
        RecyclerView list = controller.get().findViewById(R.id.rv_message);
        // Shown last stored first, so the odd positions are the notices with an image.
        for (int position = 0; position < 12; position++) {
            assertEquals("Notice " + (11 - position), text(card(list, position), R.id.tv_message_card_message_title));
            assertEquals(position % 2 == 0 ? View.GONE : View.VISIBLE,
                    card(list, position).findViewById(R.id.image_view_message_card_message).getVisibility());
        }
        controller.pause().stop().destroy();
    }
}
