package in.gov.daltafen.cscapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does and follows it from screen to screen. */
public final class AppRunner {
    private AppRunner() {
    }

    /** The launcher's intent: the activity it names, created, started and shown. */
    public static Activity launch() throws ClassNotFoundException {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        return start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName));
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs the main looper until the condition holds or ten seconds pass: replies from the
     * network arrive on another thread and are handed to the main looper.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Lets the given time pass on the main looper, then starts the screen that was opened last. */
    public static Activity next(Activity from, Duration wait) throws ClassNotFoundException {
        shadowOf(Looper.getMainLooper()).idleFor(wait);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }
}
