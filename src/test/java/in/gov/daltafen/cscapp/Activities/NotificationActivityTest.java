/*
 * Starts the notification screen and checks that its title bar reads Notifications and that
 * tapping the back button finishes the screen.
 */
package in.gov.daltafen.cscapp.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import in.gov.daltafen.cscapp.AppRunner;
import in.gov.daltafen.vlesurvey.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Test
    public void showsItsTitleAndBackClosesIt() throws Exception {
        Activity screen = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class));
        assertEquals("Notifications", ((TextView) screen.findViewById(R.id.tv_screen_title)).getText().toString());
        // performClick runs the listener at once, so isFinishing can be checked right after it.
        screen.findViewById(R.id.im_btn_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
