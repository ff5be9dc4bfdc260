/*
 * Polls a server for notices on a repeating timer and saves the returned list in the local notice
 * database. onCreate reads the poll interval from the stored app config and schedules pollTask on
 * a Handler. Each tick calls fetchNotices, which builds and encrypts a pipe-delimited request from
 * the stored user record and posts it tagged "Fetch". The reply arrives in onSuccess, which
 * decrypts it with the same payloadKey, replaces the stored notices and posts a NoticeList event.
 * The key fields are shared between the request and its reply, so onSuccess relies on fetchNotices
 * having run first.
 */
package in.gov.daltafen.cscapp.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import in.gov.daltafen.cscapp.Activities.AppConstants;
import in.gov.daltafen.cscapp.crypto.Hasher;
import in.gov.daltafen.cscapp.crypto.Decryptor;
import in.gov.daltafen.cscapp.crypto.Encryptor;
import in.gov.daltafen.cscapp.database.notice.NoticeDatabase;
import in.gov.daltafen.cscapp.database.appconfig.AppConfigDatabase;
import in.gov.daltafen.cscapp.database.appconfig.AppConfig;
import in.gov.daltafen.cscapp.database.userset.UserSetDatabase;
import in.gov.daltafen.cscapp.database.userset.UserRecord;
import in.gov.daltafen.cscapp.model.device.DeviceInfo;
import in.gov.daltafen.cscapp.network.listener.ResponseListener;
import in.gov.daltafen.cscapp.network.client.ApiClient;
import in.gov.daltafen.cscapp.network.endpoint.ApiUrls;

import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyService extends Service implements ResponseListener {

    public Context context = this;
    public Handler handler = null;
    /**
     * Static, so the Runnable can reschedule itself by name and onDestroy can cancel it.
     */
    public static Runnable pollTask = null;

    private AppConfigDatabase settingsDatabase;
    private String settingsJson;
    /**
     * Default interval of 900 seconds, so intervalMillis starts at 900000.
     */
    private int intervalSeconds = 15*60;
    private int intervalMillis = intervalSeconds*1000;
    private String intervalText;

    UserSetDatabase userDatabase;

    NoticeDatabase noticeDatabase;

    List<UserRecord> users;

    /**
     * Filled by fetchNotices from the user record; payloadKey is read again in onSuccess to
     * decrypt the reply.
     */
    String transactionId;
    String userId;
    String hashKey;
    String userType;
    String stateCode;
    String districtCode;
    String payloadKey;
    String requestKey;
    String decryptedResponse;

    private List<DeviceInfo> notices;

    /**
     * Reset to null for every notice in onSuccess so one notice's bytes never carry over to the
     * next.
     */
    byte[] imageBytes;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {

        // The no-argument Handler uses the looper of the thread running onCreate, so each poll
        // runs on that thread.
        handler = new Handler();

        settingsDatabase = new AppConfigDatabase(context);

        // If there are several configs, the last one's delay JSON wins; if there are none,
        // settingsJson stays null and the default interval is kept.
        Iterator<AppConfig> iterator = settingsDatabase.getAppConfigs().iterator();
        while (iterator.hasNext()) {
            AppConfig rec = iterator.next();
            settingsJson = rec.getApiDelay();
        }

        if (settingsJson != null) {
            JSONObject jsonResponse = null;
            try {
                jsonResponse = new JSONObject(settingsJson);
                if (jsonResponse.length() != 0) {
                    //Fetch the settings
                    intervalText = jsonResponse.getString("notice");
                    try {
                        intervalSeconds = Integer.parseInt(intervalText);
                        intervalMillis = intervalSeconds * 1000;
                    } catch (NumberFormatException ex) {
                        // Only intervalMillis is reset here, because intervalSeconds was never
                        // overwritten when the parse failed.
                        intervalMillis = 15 * 60 * 1000;
                        ex.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        pollTask = new Runnable() {
            @Override
            public void run() {

                // The databases and user list are created again on every tick.
                userDatabase = new UserSetDatabase(context);
                noticeDatabase = new NoticeDatabase(context);
                users = new ArrayList<>();

                try {
                    fetchNotices();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }

                // Rescheduled whether or not the request succeeded, so polling keeps going after
                // errors.
                handler.postDelayed(pollTask, intervalMillis);
            }
        };

        // The first poll runs one full interval after creation, not at once.
        handler.postDelayed(pollTask, intervalMillis);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY asks the system to recreate the service if it is killed; this method
        // ignores the intent, which may be null on restart.
        return START_STICKY;
    }

    @Override
    public void onSuccess(String result, String requestType) {
        // Matches the tag passed to ApiClient.postRequest in fetchNotices.
        if(requestType.equals("Fetch")) {
            try {
                JSONObject jsonResponse = new JSONObject(result);
                String resCode = jsonResponse.getString("res_code");
                String resMsg = jsonResponse.getString("res_msg");
                String resData = jsonResponse.getString("res_data");

                // Replies with any other res_code are ignored.
                if(resCode.equals("000")) {
                    Decryptor aesCipher = new Decryptor(context);
                    decryptedResponse = aesCipher.decryptWithKey(resData, payloadKey, "");

                    notices = new ArrayList<>();

                    // Keeps the text after "res_data=", and the next line drops its last
                    // character; for example "x|res_data=[{...}]|" becomes "[{...}]".
                    decryptedResponse = decryptedResponse.split("res_data=")[1];

                    String noticeJson = decryptedResponse.substring(0, decryptedResponse.length() - 1);

                    if (noticeJson != null) {
                        JSONArray noticeArray = new JSONArray(noticeJson);

                        // Old notices are cleared only when the new list has entries, so an empty
                        // reply keeps the stored notices.
                        if (noticeArray.length() > 0) {
                            noticeDatabase.clearNotices();
                        }

                        for (int i = 0; i < noticeArray.length(); i++) {
                            JSONObject object = noticeArray.getJSONObject(i);

                            String sNo = object.getString("sno");
                            String title = object.getString("title");
                            String note = object.getString("notice");
                            String imagePath = object.getString("notice_img");
                            String priority = object.getString("priority");
                            String endDate = object.getString("end_date");
                            String created = object.getString("creation_date");
                            String postedBy = object.getString("posted_by");

                            String displayDate = object.getString("display_date");

                            // An empty title has no first letter, so its avatar stays empty.
                            String firstChar = title.isEmpty() ? "" : title.substring(0, 1);

                            imageBytes = null;
                            // A JSON null read with getString comes back as the literal text
                            // "null", so those notices are saved without image bytes.
                            if (!imagePath.equals("null")) {
                                imageBytes = imagePath.getBytes();
                            }

                            DeviceInfo rec = new DeviceInfo(title, note, imageBytes, priority, endDate, created, postedBy, displayDate, firstChar, sNo);
                            noticeDatabase.saveNotice(rec);
                        }

                        // Reloads from the database so the posted list reflects what was stored,
                        // not just this reply.
                        notices = noticeDatabase.getAllNotices();

                        EventBus.getDefault().post(new NoticeList(notices));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Failures are dropped silently; the next tick tries again.
     */
    @Override
    public void onError(String error, String requestType) {

    }

    @Override
    public void onDestroy() {
        // Cancels only the pending run; a run already executing is not interrupted.
        handler.removeCallbacks(pollTask);
    }

    public void fetchNotices() throws NoSuchAlgorithmException {
        Hasher crypto = new Hasher();

        // Fixed prefix plus a generated suffix; the same id is passed to postRequest.
        transactionId = AppConstants.TXN_PREFIX + AppConstants.generateTxnSuffix();
        String fetchCount = "25";

        String sNo = "0";

        // Formatted in the device's default locale and time zone.
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

        users = userDatabase.getAll();

        // Each field ends up with the last record's value; with no records, the fields keep their
        // previous values.
        for (UserRecord rec : users) {
            userId = rec.getUsrId();
            hashKey = rec.getHashKey();
            userType = rec.getUserGroup();
            stateCode = rec.getStateCode();
            districtCode = rec.getDistrictCode();
            payloadKey = rec.getAesKey();
            requestKey = rec.getToken();
        }

        // Fixed paging values sno=0 and rec_cnt=25; each pair ends in "|", including the last one.
        String plainData = "usr_id=" + userId + "|hash_key=" + hashKey + "|user_type=" + userType + "|state_code=" + stateCode + "|district_code=" + districtCode + "|sno=" + sNo + "|rec_cnt=" + fetchCount + "|txn=" + transactionId + "|ts=" + timeStamp + "|data_set=NOTICE|";

        Encryptor aesCipher = new Encryptor(context);
        // Encrypted with payloadKey, then wrapped with requestKey.
        String encryptedData = aesCipher.encryptWithKey(plainData, payloadKey, "");

        JSONObject reqObj = new JSONObject();
        try {
            // The request body is {"req_data": <wrapped encrypted text>}.
            String encryptedString = crypto.encodeWithLength(encryptedData, requestKey);
            reqObj.put("req_data", encryptedString);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        //Hit the URL
        ApiClient.postRequest(context, transactionId, this, reqObj, "Fetch", ApiUrls.fetchUrl);
    }
}
