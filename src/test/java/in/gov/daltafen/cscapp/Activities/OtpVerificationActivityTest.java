/*
 * Drives the OTP screen through the registration form and the test backend: requesting an OTP,
 * resending it after the countdown, verifying it, and what is stored once the user is registered.
 * Other tests break one step at a time by pointing a static ApiUrls field somewhere else. It can
 * point at a local HttpServer with a fixed reply, at a port where nothing listens, or at proxy,
 * which forwards to the backend and edits the reply. The original URLs are copied into fields when
 * the test object is created and restored in @After, so a changed URL never reaches the next test.
 * Before each test the backend is up and the GPS provider is enabled.
 */
package in.gov.daltafen.cscapp.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import in.gov.daltafen.cscapp.crypto.Decryptor;
import in.gov.daltafen.cscapp.crypto.Encryptor;
import in.gov.daltafen.cscapp.database.appconfig.AppConfigDatabase;
import in.gov.daltafen.cscapp.database.question.QuestionDatabase;
import in.gov.daltafen.cscapp.database.userset.UserRecord;
import in.gov.daltafen.cscapp.database.userset.UserSetDatabase;
import in.gov.daltafen.cscapp.network.client.ApiClient;
import in.gov.daltafen.cscapp.network.endpoint.ApiUrls;
import in.gov.daltafen.vlesurvey.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.URL;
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
    /**
     * The URL values from before the test, kept so that restoreUrl can put them back.
     */
    private final String otpUrl = ApiUrls.otpUrl;
    private final String registerUrl = ApiUrls.registerUrl;
    private final String fetchUrl = ApiUrls.fetchUrl;

    @Before
    public void locationOn() {
        TestBackend.get();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void restoreUrl() {
        ApiUrls.otpUrl = otpUrl;
        ApiUrls.registerUrl = registerUrl;
        ApiUrls.fetchUrl = fetchUrl;
    }

    /**
     * A change to the parsed JSON reply. It may throw, and proxy turns any failure into an
     * IOException.
     */
    interface Edit {
        void apply(JSONObject reply) throws Exception;
    }

    /** A server that passes each request on to the backend's URL and edits the reply it returns. */
    static String proxy(String backendUrl, Edit edit) throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            HttpURLConnection backend = (HttpURLConnection) new URL(backendUrl).openConnection();
            backend.setDoOutput(true);
            backend.setRequestProperty("Content-Type", "application/json");
            // The request body goes to the backend unchanged; only the reply is edited.
            backend.getOutputStream().write(exchange.getRequestBody().readAllBytes());
            byte[] body;
            try {
                JSONObject reply = new JSONObject(new String(backend.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
                edit.apply(reply);
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                // A reply that is not JSON, or an edit that throws, ends the exchange with an
                // IOException instead of sending a reply.
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Callers append a path such as register or fetch. The context "/" catches every path and
        // always forwards to backendUrl, so the path only has to form a valid URL.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/app/";
    }

    /** Edits the register reply's fields, as the backend sent them to the user of the given ID. */
    static Edit registerFields(String id, String regex, String replacement) {
        Application app = RuntimeEnvironment.getApplication();
        // Decrypts res_data with the key derived from the ID, replaces the first regex match, and
        // encrypts it again with the same key, so the app can still decrypt the edited fields.
        return reply -> reply.put("res_data", new Encryptor(app).encryptDerived(new Decryptor(app)
                .decryptDerived(reply.getString("res_data"), id, "").replaceFirst(regex, replacement), id, ""));
    }

    /** Requests an OTP, then types and verifies the one sent. */
    static void verify(Activity screen) throws Exception {
        screen.findViewById(R.id.btn_request_otp).performClick();
        // The verify button becoming visible shows that the OTP was sent, so lastOtp is the code
        // for this request.
        assertTrue(AppRunner.waitFor(() -> screen.findViewById(R.id.btn_verify_Otp).getVisibility() == View.VISIBLE));
        RegisterActivityTest.type(screen, R.id.ed_Enter_Otp, TestBackend.lastOtp());
        screen.findViewById(R.id.btn_verify_Otp).performClick();
    }

    /** Whether the screen opened last is of the given class. */
    static boolean opened(Activity from, Class<? extends Activity> screen) {
        // peek leaves the intent in the queue, so waitFor can call opened again and again.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName());
    }

    static String error(Dialog dialog) {
        // Returns an empty string when there is no dialog or the dialog has no tv_error view, so
        // waitFor conditions can call it before any dialog shows.
        TextView text = dialog == null ? null : dialog.findViewById(R.id.tv_error);
        return text == null ? "" : text.getText().toString();
    }

    @Test
    public void otpRequestedResentAndVerifiedRegistersAndOpensDeviceLock() throws Exception {
        Activity screen = AppRunner.start(RegisterActivityTest.register("V", "123456789012", "9876543210"));
        Button request = screen.findViewById(R.id.btn_request_otp);
        request.performClick();
        assertTrue(AppRunner.waitFor(() -> screen.findViewById(R.id.btn_verify_Otp).getVisibility() == View.VISIBLE));
        // The newest outbox entry begins with the mobile number and a colon, which shows the OTP
        // went to that number.
        assertTrue(TestBackend.get().outbox().get(TestBackend.get().outbox().size() - 1).startsWith("9876543210: "));

        // Advancing the main looper by 60 seconds runs out the countdown, and the button's label
        // goes back to Resend OTP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("Resend OTP", request.getText().toString());
        int sent = TestBackend.get().outbox().size();
        request.performClick();
        // A resend restarts the countdown label and adds exactly one message to the outbox.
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
        // The message is read without waiting, so the length check happens on the screen itself.
        assertEquals(screen.getString(R.string.otp_validation_error_message), error(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();

        String otp = TestBackend.lastOtp();
        // Changes only the first digit, 1 to 2 and anything else to 1, so the code keeps its
        // length but is wrong. For example, 482913 becomes 182913.
        RegisterActivityTest.type(screen, R.id.ed_Enter_Otp, (otp.charAt(0) == '1' ? "2" : "1") + otp.substring(1));
        verify.performClick();
        // The verify button is turned off once the refusal comes back.
        assertTrue(AppRunner.waitFor(() -> !verify.isEnabled()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("The OTP is wrong", error(dialog));
        dialog.findViewById(R.id.mb_okay).performClick();
        assertEquals(View.GONE, verify.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ed_Enter_Otp).getVisibility());
        // A refused OTP writes no user row.
        assertTrue(new UserSetDatabase(app).getAll().isEmpty());
    }

    @Test
    public void otpReplyForAnotherTxnOrNoReplyShowsNoOtpField() throws Exception {
        // A reply encrypted with the request's key, but for another transaction.
        String reply = new JSONObject().put("res_code", "000").put("res_msg", "ok").put("client_id", "NA")
                .put("res_data", new Encryptor(app).encryptDerived("txn=OTHER|reshash=ab|", "123456789012", "")).toString();
        // The one-element array lets the handler lambda pass the request body back to the test.
        String[] request = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            request[0] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Activity screen = AppRunner.start(RegisterActivityTest.register("V", "123456789012", "9876543210"));
        try {
            // The URL is set after the screen starts and before the tap; the request still goes to
            // this server.
            ApiUrls.otpUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/app/otp";
            screen.findViewById(R.id.btn_request_otp).performClick();
            // The reply's txn does not match the request's, so the screen reports a failed
            // integrity check.
            assertTrue(AppRunner.waitFor(() -> error(ShadowDialog.getLatestDialog()).startsWith("Data integrity failed")));
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            server.stop(0);
        }
        assertEquals(View.GONE, screen.findViewById(R.id.ed_Enter_Otp).getVisibility());
        assertTrue(screen.findViewById(R.id.btn_request_otp).isEnabled());
        // The client IP that the request reports is an address of this machine.
        String clientIp = ApiClient.parseQueryParams(new Decryptor(app).decryptDerived(
                new JSONObject(request[0]).getString("req_data"), "123456789012", "")).getString("client_ip");
        // The first argument to assertNotNull is only the failure message. The value checked is
        // the interface lookup, which is null for an address that no local interface holds.
        assertNotNull(clientIp, NetworkInterface.getByInetAddress(InetAddress.getByName(clientIp)));

        // Nothing listens at the address: the progress dialog closes.
        screen = AppRunner.start(RegisterActivityTest.register("V", "123456789012", "9876543210"));
        // A ServerSocket on port 0 gets a free port, and closing it at the end of the block leaves
        // that port with nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            ApiUrls.otpUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/app/otp";
        }
        screen.findViewById(R.id.btn_request_otp).performClick();
        // Right after the tap, the latest dialog is the progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(AppRunner.waitFor(() -> !progress.isShowing()));
        assertEquals(View.GONE, screen.findViewById(R.id.btn_verify_Otp).getVisibility());
        assertTrue(screen.findViewById(R.id.btn_request_otp).isEnabled());
    }

    @Test
    public void refusedOtpRequestCanBeMadeAgain() throws Exception {
        Activity screen = AppRunner.start(RegisterActivityTest.register("V", "999999999999", "9876543210"));
        Button request = screen.findViewById(R.id.btn_request_otp);
        request.performClick();
        // The backend answers this ID with a refusal, and the request button is enabled again
        // afterwards.
        assertTrue(AppRunner.waitFor(() -> error(ShadowDialog.getLatestDialog()).equals("This ID is not registered for this user type")));
        assertTrue(request.isEnabled());
    }

    @Test
    public void registerReplyWithoutEmailStopsRegistration() throws Exception {
        // The regex removes the first email field from the pipe up to the next pipe, so
        // "a|email=x|b" becomes "a|b" and the register reply arrives without an email.
        ApiUrls.registerUrl = proxy(registerUrl, registerFields("123456789012", "\\|email=[^|]*", "")) + "register";
        Activity screen = AppRunner.start(RegisterActivityTest.register("V", "123456789012", "9876543210"));
        verify(screen);
        // assertFalse passes because waitFor returns false when the lock screen never opens.
        assertFalse(AppRunner.waitFor(() -> opened(screen, LocalAuthenticationActivity.class)));
        assertTrue(new UserSetDatabase(app).getAll().isEmpty());
        // Neither the user row nor the aes_key preference is written.
        assertNull(app.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE).getString("aes_key", null));
    }

    @Test
    public void unreadableQuestionsStillOpenDeviceLock() throws Exception {
        // The fetch reply is encrypted with the aes_key stored at registration, not with an
        // ID-derived key. The edit renames every posted_by key to by, so the question data cannot
        // be read as expected.
        ApiUrls.fetchUrl = proxy(fetchUrl, reply -> {
            String key = app.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE).getString("aes_key", "");
            String plain = new Decryptor(app).decryptWithKey(reply.getString("res_data"), key, "");
            reply.put("res_data", new Encryptor(app).encryptWithKey(plain.replace("\"posted_by\"", "\"by\""), key, ""));
        }) + "fetch";
        Activity screen = AppRunner.start(RegisterActivityTest.register("V", "123456789012", "9876543210"));
        verify(screen);
        assertTrue(AppRunner.waitFor(() -> opened(screen, LocalAuthenticationActivity.class)));
        assertEquals(1, new UserSetDatabase(app).getAll().size());
    }
}
