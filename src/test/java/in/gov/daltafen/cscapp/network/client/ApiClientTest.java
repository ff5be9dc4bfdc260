/*
 * Tests ApiClient.postRequest against a local HTTP server. Each reply is JSON whose res_data is a
 * pipe-separated key=value text encrypted by Encryptor. The user record in UserSetDatabase holds
 * AES_KEY, the key the reply is read with. A reply under that key whose txn matches the request
 * reaches onSuccess. A different txn or a different key shows the integrity dialog and calls
 * onError, and so do no network and an HTTP 500. Recorder keeps the last callback, and await idles
 * the main looper until one arrives.
 */
package in.gov.daltafen.cscapp.network.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;


import com.sun.net.httpserver.HttpServer;

import in.gov.daltafen.cscapp.crypto.Encryptor;
import in.gov.daltafen.cscapp.database.userset.UserRecord;
import in.gov.daltafen.cscapp.database.userset.UserSetDatabase;
import in.gov.daltafen.cscapp.network.listener.ResponseListener;
import in.gov.daltafen.vlesurvey.R;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * One key serves both the stored user record and, by default, the encryption of the reply.
     */
    private static final String AES_KEY = Base64.encodeToString(new byte[32], Base64.NO_WRAP);
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Kept so the listener's response can be compared with the exact body the server sent.
     */
    private String reply;
    /**
     * The request body as the server received it, written on the server's own thread.
     */
    private String received;

    private String serve(String txn) throws Exception {
        return serve("txn=" + txn + "|res_data=[]|", AES_KEY);
    }

    /** Serves the plain text encrypted with the given key, to a user whose key is AES_KEY. */
    private String serve(String plain, String key) throws Exception {
        reply = new JSONObject().put("res_code", "000").put("res_msg", "ok")
                .put("res_data", new Encryptor(context).encryptWithKey(plain, key, "")).toString();
        // Port 0 lets the system pick a free port; the URL returned is built from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // The content length is the byte length of the UTF-8 body, not its character count.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        UserRecord user = new UserRecord();
        user.setAesKey(AES_KEY);
        // Stores the user whose key ApiClient is expected to read the reply with.
        new UserSetDatabase(context).add(user);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/app/fetch";
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Runs the main looper until the listener has been called or the time is up. */
    private static void await(Recorder recorder) throws InterruptedException {
        // 250 passes of 20 ms give about five seconds; each pass idles the main looper so
        // callbacks posted from the network thread can run.
        for (int i = 0; i < 250 && recorder.tag == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void replyWithMatchingTxnReachesOnSuccess() throws Exception {
        String url = serve("TXN1");
        Recorder recorder = new Recorder();
        // The request txn is "txn1" while the reply carries "TXN1", and onSuccess is still
        // expected, so the txn match ignores case.
        ApiClient.postRequest(context, "txn1", recorder, new JSONObject().put("usr_id", "U1"), "Advertisement", url);
        await(recorder);
        assertEquals("success:Advertisement", recorder.tag);
        // The listener receives the raw reply JSON, not the decrypted text.
        assertEquals(reply, recorder.response);
        assertEquals("U1", new JSONObject(received).getString("usr_id"));
    }

    @Test
    public void replyWithEmptyValueReachesOnSuccess() throws Exception {
        String url = serve("txn=TXN1|email=|res_data=[]|", AES_KEY);
        Recorder recorder = new Recorder();
        ApiClient.postRequest(context, "TXN1", recorder, new JSONObject(), "Advertisement", url);
        await(recorder);
        assertEquals("success:Advertisement", recorder.tag);
        // Pairs split on "|" and then at the first "=": "note=a=b" gives "a=b", while "email=" and
        // the bare "bare" both give an empty value.
        JSONObject pairs = ApiClient.parseQueryParams("txn=T|email=|note=a=b|bare");
        assertEquals("", pairs.getString("email"));
        assertEquals("a=b", pairs.getString("note"));
        assertEquals("", pairs.getString("bare"));
    }

    @Test
    public void replyWithOtherTxnShowsIntegrityDialogAndGivesOnError() throws Exception {
        assertIntegrityFailure(serve("OTHER"));
    }

    @Test
    public void replyUnderAnotherKeyShowsIntegrityDialogAndGivesOnError() throws Exception {
        // A key of different bytes, so the reply cannot be read as the user's key expects, and the
        // integrity check must fail.
        String otherKey = Base64.encodeToString(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
                17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32}, Base64.NO_WRAP);
        assertIntegrityFailure(serve("txn=TXN1|res_data=[]|", otherKey));
    }

    private void assertIntegrityFailure(String url) throws Exception {
        Recorder recorder = new Recorder();
        // The screens that post requests are Activities with the app's Material theme.
        context.setTheme(R.style.AppTheme);
        ApiClient.postRequest(context, "TXN1", recorder, new JSONObject(), "Advertisement", url);
        // The dialog is waited for on its own, because it appears apart from the listener call
        // that await checks.
        for (int i = 0; i < 250 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("Data integrity failed. Please try later.",
                ((TextView) dialog.findViewById(R.id.tv_error)).getText().toString());
        await(recorder);
        assertEquals("error:Advertisement", recorder.tag);
        assertEquals("Data integrity failed. Please try later.", recorder.response);
    }

    @Test
    public void noNetworkGivesOnError() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline; onError is called before
        // postRequest returns, so no await is needed.
        shadowOf(manager).setActiveNetworkInfo(null);
        Recorder recorder = new Recorder();
        ApiClient.postRequest(context, "TXN1", recorder, new JSONObject(), "Advertisement", "http://127.0.0.1:9/");
        assertEquals("error:Advertisement", recorder.tag);
        assertEquals("No Internet Connection Available", recorder.response);
    }

    @Test
    public void serverErrorGivesOnError() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends the 500 status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        Recorder recorder = new Recorder();
        ApiClient.postRequest(context, "TXN1", recorder, new JSONObject(), "Advertisement",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        await(recorder);
        // The tag is passed as the failure message so a wrong callback shows what arrived.
        assertTrue(recorder.tag, recorder.tag.startsWith("error:"));
    }

    /**
     * Records only the last callback, prefixing the tag with "success:" or "error:" so one field
     * tells both the path and the tag.
     */
    private static class Recorder implements ResponseListener {
        String tag;
        String response;

        @Override
        public void onSuccess(String response, String tag) {
            this.tag = "success:" + tag;
            this.response = response;
        }

        @Override
        public void onError(String response, String tag) {
            this.tag = "error:" + tag;
            this.response = response;
        }
    }
}
