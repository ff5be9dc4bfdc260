/*
 * Checks the device-lock screen under Robolectric by setting the shadow KeyguardManager's secure
 * flags and reading the intents the screen starts. With a secure lock, the screen asks for the
 * device credential with request code 221 and opens the dashboard once the result comes back OK.
 * Without a lock, it opens the security settings with request code 233, asks for the credential
 * only after a lock has been set, and finishes on Back. Each test calls lockSet before open,
 * because the screen starts its first intent while it is being opened.
 */
package in.gov.daltafen.cscapp.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import in.gov.daltafen.cscapp.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LocalAuthenticationActivityTest {

    /**
     * Sets the device-secure and keyguard-secure flags to the same value, so the screen gets the
     * same answer whichever KeyguardManager check it makes.
     */
    private static void lockSet(boolean secure) {
        KeyguardManager keyguard = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsDeviceSecure(secure);
        shadowOf(keyguard).setIsKeyguardSecure(secure);
    }

    private static Activity open() throws ClassNotFoundException {
        return AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), LocalAuthenticationActivity.class));
    }

    @Test
    public void confirmedCredentialOpensDashboard() throws Exception {
        lockSet(true);
        Activity screen = open();
        // getNextStartedActivityForResult removes the intent from the queue, so a later call
        // returns only what the screen starts after this point.
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, ask.intent.getAction());
        assertEquals(221, ask.requestCode);
        // Delivers RESULT_OK as if the user confirmed the credential, and the screen answers by
        // starting the dashboard.
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals(DashboardActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noSecureLockOpensSecuritySettingsAndBackLeaves() throws Exception {
        lockSet(false);
        Activity screen = open();
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, settings.intent.getAction());
        assertEquals(233, settings.requestCode);

        // Back from the settings with a lock still unset asks nothing; with a lock set, the credential.
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // Null means the screen started nothing, because the lock is still unset when the settings
        // result arrives.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        lockSet(true);
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(221, shadowOf(screen).getNextStartedActivityForResult().requestCode);

        // Back from this loop finishes the screen instead of opening anything else.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
