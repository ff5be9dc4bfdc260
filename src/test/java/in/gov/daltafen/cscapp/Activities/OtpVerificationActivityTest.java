package in.gov.daltafen.cscapp.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import in.gov.daltafen.cscapp.AppRunner;
import in.gov.daltafen.cscapp.TestBackend;
import in.gov.daltafen.cscapp.crypto.Encryptor;
import in.gov.daltafen.cscapp.database.appconfig.AppConfigDatabase;
import in.gov.daltafen.cscapp.database.question.QuestionDatabase;
import in.gov.daltafen.cscapp.database.userset.UserRecord;
import in.gov.daltafen.cscapp.database.userset.UserSetDatabase;
import in.gov.daltafen.cscapp.network.endpoint.ApiUrls;
import in.gov.daltafen.vlesurvey.R;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OtpVerificationActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String otpUrl = ApiUrls.otpUrl;

    @Before
    public void locationOn() {
        TestBackend.get();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void restoreUrl() {
        ApiUrls.otpUrl = otpUrl;
    }

    /** Whether the screen opened last is of the given class. */
    static boolean opened(Activity from, Class<? extends Activity> screen) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName());
    }

    static String error(Dialog dialog) {
        TextView text = dialog == null ? null : dialog.findViewById(R.id.tv_error);
        return text == null ? "" : text.getText().toString();
    }

    @Test
    public void otpRequestedResentAndVerifiedRegistersAndOpensDeviceLock() throws Exception {
        Activity screen = AppRunner.start(RegisterActivityTest.register("V", "123456789012", "9876543210"));
        Button request = screen.findViewById(R.id.btn_request_otp);
        request.performClick();
        assertTrue(AppRunner.waitFor(() -> screen.findViewById(R.id.btn_verify_Otp).getVisibility() == View.VISIBLE));
        assertTrue(TestBackend.get().outbox().get(TestBackend.get().outbox().size() - 1).startsWith("9876543210: "));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("Resend OTP", request.getText().toString());
        int sent = TestBackend.get().outbox().size();
        request.performClick();
        assertTrue(AppRunner.waitFor(() -> request.getText().toString().startsWith("Resend OTP in ")));
        assertEquals(sent + 1, TestBackend.get().outbox().size());

        RegisterActivityTest.type(screen, R.id.ed_Enter_Otp, TestBackend.lastOtp());
        screen.findViewById(R.id.btn_verify_Otp).performClick();
        assertTrue(AppRunner.waitFor(() -> opened(screen, LocalAuthenticationActivity.class)));

        List<UserRecord> users = new UserSetDatabase(app).getAll();
        assertEquals(1, users.size());
        assertEquals("123456789012", users.get(0).getUsrId());
        assertEquals("9876543210", users.get(0).getMobile());
        assertEquals("2", users.get(0).getAppStage());
        assertEquals(users.get(0).getAesKey(), app.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE).getString("aes_key", null));
        assertEquals("VLE Survey", new AppConfigDatabase(app).getAppConfigs().get(0).getAppName());
        List<String> questions = new ArrayList<>();
        new QuestionDatabase(app).getAll().forEach(question -> questions.add(question.getQId()));
        assertTrue(questions.contains("101"));
        assertFalse(questions.contains("201"));
    }

    @Test
    public void shortOrWrongOtpIsRefused() throws Exception {
        Activity screen = AppRunner.start(RegisterActivityTest.register("E", "EMP0000001", "9123456780"));
        screen.findViewById(R.id.btn_request_otp).performClick();
        View verify = screen.findViewById(R.id.btn_verify_Otp);
        assertTrue(AppRunner.waitFor(() -> verify.getVisibility() == View.VISIBLE));

        RegisterActivityTest.type(screen, R.id.ed_Enter_Otp, "12345");
        verify.performClick();
        assertEquals(screen.getString(R.string.otp_validation_error_message), error(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();

        String otp = TestBackend.lastOtp();
        RegisterActivityTest.type(screen, R.id.ed_Enter_Otp, (otp.charAt(0) == '1' ? "2" : "1") + otp.substring(1));
        verify.performClick();
        assertTrue(AppRunner.waitFor(() -> !verify.isEnabled()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("The OTP is wrong", error(dialog));
        dialog.findViewById(R.id.mb_okay).performClick();
        assertEquals(View.GONE, verify.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ed_Enter_Otp).getVisibility());
        assertTrue(new UserSetDatabase(app).getAll().isEmpty());
    }

    @Test
    public void otpReplyForAnotherTxnOrNoReplyShowsNoOtpField() throws Exception {
        // A reply encrypted with the request's key, but for another transaction.
        String reply = new JSONObject().put("res_code", "000").put("res_msg", "ok").put("client_id", "NA")
                .put("res_data", new Encryptor(app).encryptDerived("txn=OTHER|reshash=ab|", "123456789012", "")).toString();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Activity screen = AppRunner.start(RegisterActivityTest.register("V", "123456789012", "9876543210"));
        try {
            ApiUrls.otpUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/app/otp";
            screen.findViewById(R.id.btn_request_otp).performClick();
            assertTrue(AppRunner.waitFor(() -> error(ShadowDialog.getLatestDialog()).startsWith("Data integrity failed")));
        } finally {
            server.stop(0);
        }
        assertEquals(View.GONE, screen.findViewById(R.id.ed_Enter_Otp).getVisibility());

        // Nothing listens at the address: the progress dialog closes.
        screen = AppRunner.start(RegisterActivityTest.register("V", "123456789012", "9876543210"));
        try (ServerSocket socket = new ServerSocket(0)) {
            ApiUrls.otpUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/app/otp";
        }
        screen.findViewById(R.id.btn_request_otp).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(AppRunner.waitFor(() -> !progress.isShowing()));
        assertEquals(View.GONE, screen.findViewById(R.id.btn_verify_Otp).getVisibility());
    }
}
