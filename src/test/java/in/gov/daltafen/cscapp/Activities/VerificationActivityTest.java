/*
 * Robolectric tests of VerificationActivity's SMS-based registration. Before each test, the shared
 * test backend is started, the GPS provider is turned on, and a fake SMS app is registered for the
 * smsto intent that the screen sends. After each test, the two ApiUrls fields that some tests
 * repoint are restored. smsSent drives the screen from the registration intent through the SMS tap
 * and back. Each test then taps verify or request OTP and checks the saved user, the decrypted SMS
 * text, or the error and progress dialogs.
 */
package in.gov.daltafen.cscapp.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import in.gov.daltafen.cscapp.AppRunner;
import in.gov.daltafen.cscapp.TestBackend;
import in.gov.daltafen.cscapp.crypto.Decryptor;
import in.gov.daltafen.cscapp.database.userset.UserRecord;
import in.gov.daltafen.cscapp.database.userset.UserSetDatabase;
import in.gov.daltafen.cscapp.network.endpoint.ApiUrls;
import in.gov.daltafen.vlesurvey.R;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VerificationActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a fresh instance for each test, so these fields hold the URLs as they were
     * before the test changed them, and restoreUrl puts them back.
     */
    private final String otpUrl = ApiUrls.otpUrl;
    private final String registerUrl = ApiUrls.registerUrl;

    @Before
    public void phoneWithSmsAppAndLocation() {
        // get() starts the backend only on the first call of the run, so it is listening before
        // any screen sends a request.
        TestBackend.get();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ResolveInfo smsApp = new ResolveInfo();
        smsApp.activityInfo = new ActivityInfo();
        smsApp.activityInfo.packageName = "sms.app";
        smsApp.activityInfo.name = "sms.app.Compose";
        // The intent matches the one the screen sends, so a package manager lookup for it finds
        // the fake app.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:55555")), smsApp);
    }

    @After
    public void restoreUrl() {
        ApiUrls.otpUrl = otpUrl;
        ApiUrls.registerUrl = registerUrl;
    }

    /** The registration form's intent, sent to this screen; the SMS sent, and back from the SMS app. */
    private static ActivityController<VerificationActivity> smsSent(String id, String mobile) throws Exception {
        // setClass keeps the extras of the registration form's intent but points it at this
        // screen.
        Intent intent = RegisterActivityTest.register("V", id, mobile);
        intent.setClass(RuntimeEnvironment.getApplication(), VerificationActivity.class);
        ActivityController<VerificationActivity> controller = Robolectric.buildActivity(VerificationActivity.class, intent).setup();
        VerificationActivity screen = controller.get();
        // onResume hides the Send SMS button, so it is tapped as its click would be.
        screen.findViewById(R.id.btn_Copy_text).performClick();
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals("smsto:55555", sms.getDataString());
        assertEquals(((EditText) screen.findViewById(R.id.et_copied_text)).getText().toString(), sms.getStringExtra("sms_body"));
        // Pause, stop, restart and resume mimic leaving for the SMS app and coming back. The
        // five-second idle runs main-looper tasks posted with delays up to that long.
        controller.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return controller;
    }

    @Test
    public void smsVerifiedRegistersAndOpensDeviceLock() throws Exception {
        VerificationActivity screen = smsSent("123456789012", "9876543210").get();
        View verifySms = screen.findViewById(R.id.btn_verify_sms);
        assertEquals(View.VISIBLE, verifySms.getVisibility());
        verifySms.performClick();
        // The screen must start LocalAuthenticationActivity; after that there is exactly the one
        // stored user to read at index 0.
        assertTrue(AppRunner.waitFor(() -> OtpVerificationActivityTest.opened(screen, LocalAuthenticationActivity.class)));
        UserRecord user = new UserSetDatabase(app).getAll().get(0);
        assertEquals("123456789012", user.getUsrId());
        assertEquals("9876543210", user.getMobile());
        // App stage "2" is the same stage that TestBackend.registerUser writes for a registered
        // user.
        assertEquals("2", user.getAppStage());
    }

    @Test
    public void smsCarriesTheTimeTheScreenWasOpened() throws Exception {
        VerificationActivity screen = smsSent("123456789012", "9876543210").get();
        String text = ((EditText) screen.findViewById(R.id.et_copied_text)).getText().toString();
        // Only the last space-separated token of the SMS is decrypted, using the mobile and "hex";
        // the plain text joins the user ID, the mobile and AppConstants.timestamp with pipes.
        assertEquals("u=123456789012|m=9876543210|t=" + AppConstants.timestamp,
                new Decryptor(app).decryptDerived(text.substring(text.lastIndexOf(' ') + 1), "9876543210", "hex"));
    }

    @Test
    public void registerReplyWithEmptyEmailIsSaved() throws Exception {
        // The register URL is replaced by one from OtpVerificationActivityTest.proxy, given a
        // regex for the email field and a replacement with an empty email; restoreUrl undoes this
        // after the test.
        ApiUrls.registerUrl = OtpVerificationActivityTest.proxy(registerUrl,
                OtpVerificationActivityTest.registerFields("123456789012", "\\|email=[^|]*", "|email=")) + "register";
        VerificationActivity screen = smsSent("123456789012", "9876543210").get();
        screen.findViewById(R.id.btn_verify_sms).performClick();
        assertTrue(AppRunner.waitFor(() -> OtpVerificationActivityTest.opened(screen, LocalAuthenticationActivity.class)));
        // The reply with an empty email must still be saved, with the email stored as the empty
        // string.
        assertEquals("", new UserSetDatabase(app).getAll().get(0).getEmail());
    }

    @Test
    public void smsFromAnotherMobileIsRefusedAndNoReplyClosesProgress() throws Exception {
        // The mobile differs from the one used for this ID in the other tests, so verification is
        // refused with the shown message.
        VerificationActivity screen = smsSent("123456789012", "9999999999").get();
        screen.findViewById(R.id.btn_verify_sms).performClick();
        assertTrue(AppRunner.waitFor(() -> OtpVerificationActivityTest.error(ShadowDialog.getLatestDialog())
                .equals("This mobile is not registered for this ID")));

        // Port 0 lets the OS pick a free port; the socket is closed when the block ends, so
        // nothing listens there and the OTP request gets no reply.
        try (ServerSocket socket = new ServerSocket(0)) {
            ApiUrls.otpUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/app/otp";
        }
        screen.findViewById(R.id.btn_request_otp).performClick();
        // The progress dialog must show right after the tap and close once the request fails. The
        // button is then enabled again and no user is saved.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(AppRunner.waitFor(() -> !progress.isShowing()));
        assertTrue(screen.findViewById(R.id.btn_request_otp).isEnabled());
        assertTrue(new UserSetDatabase(app).getAll().isEmpty());
    }
}
