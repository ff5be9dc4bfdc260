/*
 * Checks that the Congratulations screen, opened for a registered user, moves on after two
 * seconds. After 1900 ms nothing has started yet. AppRunner.next lets another 100 ms pass, for
 * 2000 ms in all, then starts the queued intent, which must be DashboardActivity, while the screen
 * itself is finishing.
 */
package in.gov.daltafen.cscapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import in.gov.daltafen.cscapp.Activities.DashboardActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CongratulationsTest {

    @Test
    public void returnsToTheDashboardAfterTwoSeconds() throws Exception {
        TestBackend.registerUser(RuntimeEnvironment.getApplication(), "123456789012");
        Activity screen = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), Congratulations.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        // peek leaves the queue untouched, so an early start would fail here and would not be
        // consumed before AppRunner.next reads it.
        assertNull(shadowOf(screen).peekNextStartedActivity());
        Activity next = AppRunner.next(screen, Duration.ofMillis(100));
        assertEquals(DashboardActivity.class, next.getClass());
        assertTrue(screen.isFinishing());
    }
}
