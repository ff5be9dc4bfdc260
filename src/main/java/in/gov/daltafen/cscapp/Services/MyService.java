package in.gov.daltafen.cscapp.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import in.gov.daltafen.cscapp.Activities.TransactionHelper;
import in.gov.daltafen.cscapp.crypto.CryptoHelper;
import in.gov.daltafen.cscapp.crypto.PayloadDecryptor;
import in.gov.daltafen.cscapp.crypto.PayloadEncryptor;
import in.gov.daltafen.cscapp.j.n.NoticeDatabase;
import in.gov.daltafen.cscapp.database.settings.SettingsDatabase;
import in.gov.daltafen.cscapp.database.settings.SettingsRecord;
import in.gov.daltafen.cscapp.database.user.UserDatabase;
import in.gov.daltafen.cscapp.database.userset.UserRecord;
import in.gov.daltafen.cscapp.model.notice.Notice;
import in.gov.daltafen.cscapp.network.listener.ResponseListener;
import in.gov.daltafen.cscapp.network.request.RequestSender;
import in.gov.daltafen.cscapp.network.urls.ApiUrls;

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
     * Static, so the task the handler reposts is shared by all instances of this service.
     */
    public static Runnable pollTask = null;

    private SettingsDatabase settingsDatabase;
    private String settingsJson;
    /**
     * Default poll period is 15 minutes: 900 s, or 900000 ms.
     */
    private int intervalSeconds = 15*60;
    private int intervalMillis = intervalSeconds*1000;
    private String intervalText;

    UserDatabase userDatabase;

    NoticeDatabase noticeDatabase;

    List<UserRecord> users;

    String transactionId;
    String userId;
    String hashKey;
    String userType;
    String stateCode;
    String districtCode;
    String payloadKey;
    String requestKey;
    String decryptedResponse;

    private List<Notice> notices;

    byte[] imageBytes;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        handler = new Handler();

        settingsDatabase = new SettingsDatabase(context);

        // Only the last settings record's JSON is kept.
        Iterator<SettingsRecord> iterator2 = settingsDatabase.getAllSettings().iterator();
        while (iterator2.hasNext()) {
            SettingsRecord rec = iterator2.next();
            settingsJson = rec.getSettingsJson();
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
                        intervalMillis = 15 * 60 * 1000;
                        ex.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        // The task reposts itself after each fetch, so polling repeats until onDestroy removes it.
        // The databases are reopened on every run.
        pollTask = new Runnable() {
            @Override
            public void run() {

                userDatabase = new UserDatabase(context);
                noticeDatabase = new NoticeDatabase(context);
                users = new ArrayList<>();

                try {
                    fetchNotices();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }

                // Reposted even when fetchNotices throws NoSuchAlgorithmException, so one failed
                // run does not stop polling.
                handler.postDelayed(pollTask, intervalMillis);
            }
        };

        // The first fetch runs only after one full interval, not at start.
        handler.postDelayed(pollTask, intervalMillis);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Asks the system to recreate the service after it is killed, which restarts polling
        // through onCreate.
        return START_STICKY;
    }

    @Override
    public void onSuccess(String result, String requestType) {
        // Only replies tagged "Fetch", as sent by fetchNotices, are handled here.
        if(requestType.equals("Fetch")) {
            try {
                JSONObject jsonResponse = new JSONObject(result);
                String resCode = jsonResponse.getString("res_code");
                String resMsg = jsonResponse.getString("res_msg");
                String resData = jsonResponse.getString("res_data");

                // Only code "000" is processed. Other codes leave stored notices unchanged.
                if(resCode.equals("000")) {
                    PayloadDecryptor aesCipher = new PayloadDecryptor(context);
                    // Uses the payloadKey set by the latest fetchNotices run, so the reply must
                    // match that user.
                    decryptedResponse = aesCipher.decrypt(resData, payloadKey, "");

                    notices = new ArrayList<>();

                    // Keeps the text after the first "res_data=" and then drops its final
                    // character. Without the marker, index 1 throws
                    // ArrayIndexOutOfBoundsException.
                    decryptedResponse = decryptedResponse.split("res_data=")[1];

                    String notice = decryptedResponse.substring(0, decryptedResponse.length() - 1);

                    if (notice != null) {
                        JSONArray noticeArray = new JSONArray(notice);

                        // Stored notices are replaced only when the reply holds at least one. An
                        // empty array keeps the old ones.
                        if (noticeArray.length() > 0) {
                            noticeDatabase.deleteAllNotices();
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

                            // An empty title throws StringIndexOutOfBoundsException here.
                            char firstChar = title.charAt(0);

                            // The literal text "null" marks a notice without an image.
                            if (!imagePath.equals("null")) {
                                imageBytes = imagePath.getBytes();
                            }

                            Notice rec = new Notice(title, note, imageBytes, priority, endDate, created, postedBy, displayDate, String.valueOf(firstChar), sNo);
                            noticeDatabase.insertNotice(rec);
                        }

                        notices = noticeDatabase.getAllNotices();

                        // Subscribers get the whole stored list, not only the entries just
                        // received.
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

    @Override
    public void onError(String error, String requestType) {

    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(pollTask);
    }

    public void fetchNotices() throws NoSuchAlgorithmException {
        CryptoHelper crypto = new CryptoHelper();

        transactionId = TransactionHelper.transactionPrefix + TransactionHelper.generateSuffix();
        // Asks for up to 25 records, starting from sno 0.
        String fetchCount = "25";

        String sNo = "0";

        // Formatted in the device's default locale and time zone.
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

        users = userDatabase.getAllUsers();

        // Fields end up holding the last user's values. With no users they keep earlier values,
        // and null fields appear as "null" in the payload.
        for (UserRecord rec : users) {
            userId = rec.getUserId();
            hashKey = rec.getHashKey();
            userType = rec.getUserType();
            stateCode = rec.getStateCode();
            districtCode = rec.getDistrictCode();
            payloadKey = rec.getPayloadKey();
            requestKey = rec.getRequestKey();
            rec.getTransactionId();
            rec.getTransactionPrefix();
        }

        // Pipe-separated key=value pairs ending in "|". data_set selects notices.
        String plainData = "usr_id=" + userId + "|hash_key=" + hashKey + "|user_type=" + userType + "|state_code=" + stateCode + "|district_code=" + districtCode + "|sno=" + sNo + "|rec_cnt=" + fetchCount + "|txn=" + transactionId + "|ts=" + timeStamp + "|data_set=NOTICE|";

        PayloadEncryptor aesCipher = new PayloadEncryptor(context);
        // Encrypted twice: first with payloadKey, then with requestKey.
        String encryptedData = aesCipher.encrypt(plainData, payloadKey, "");

        JSONObject reqObj = new JSONObject();
        try {
            // The request body is {"req_data": <doubly encrypted text>}.
            String encryptedString = crypto.encryptWithKey(encryptedData, requestKey);
            reqObj.put("req_data", encryptedString);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        //Hit the URL
        RequestSender.sendRequest(context, transactionId, this, reqObj, "Fetch", ApiUrls.NOTICE_URL);
    }
}
