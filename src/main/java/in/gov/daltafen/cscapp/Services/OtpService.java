/*
 * Polls a server for OTP messages on a timer and stores them as ready-to-show texts. onCreate
 * reads the "otp" interval from app config and schedules pollTask, which calls pullOtps on each
 * tick. pullOtps sends an encrypted PULL request built from the stored user record, using the
 * user's mobile as the transaction prefix. parseOtps handles the "Pull" reply: it decrypts with
 * the same payloadKey, fills each OTP into a message template matched by app name, replaces the
 * stored OTPs and posts an OtpList event. The key and id fields written by pullOtps are read again
 * in parseOtps.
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
import in.gov.daltafen.cscapp.database.otp.OtpDatabase;
import in.gov.daltafen.cscapp.database.appconfig.AppConfigDatabase;
import in.gov.daltafen.cscapp.database.appconfig.AppConfig;
import in.gov.daltafen.cscapp.database.template.TemplateDatabase;
import in.gov.daltafen.cscapp.database.template.MessageTemplate;
import in.gov.daltafen.cscapp.database.userset.UserSetDatabase;
import in.gov.daltafen.cscapp.database.userset.UserRecord;
import in.gov.daltafen.cscapp.model.MessageItem;
import in.gov.daltafen.cscapp.network.listener.ResponseListener;
import in.gov.daltafen.cscapp.network.client.ApiClient;
import in.gov.daltafen.cscapp.network.endpoint.ApiUrls;

import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtpService extends Service implements ResponseListener {

    private Context context = this;
    private Handler handler = null;
    /**
     * Static, so the Runnable can reschedule itself and onDestroy can remove it.
     */
    private static Runnable pollTask = null;

    private AppConfigDatabase settingsDatabase;
    private String settingsJson;
    /**
     * Default interval of 900 seconds, which is 900000 ms.
     */
    private int intervalSeconds = 15*60;
    private int intervalMillis = intervalSeconds*1000;
    private String intervalText;

    private UserSetDatabase userDatabase;

    private OtpDatabase otpDatabase;

    private TemplateDatabase templateDatabase;

    private List<UserRecord> users;

    /**
     * Set in pullOtps and reused in parseOtps, which stores this request's transaction id on every
     * saved message.
     */
    private String transactionId;
    private String transactionPrefix;
    private String userId;
    private String hashKey;
    private String userType;
    private String payloadKey;
    private String requestKey;
    private String decryptedResponse;

    private List<MessageItem> otps;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        handler = new Handler();

        // Created once here, unlike the user and OTP databases, which are recreated on every tick.
        templateDatabase = new TemplateDatabase(context);

        settingsDatabase = new AppConfigDatabase(context);

        // The last config's delay JSON wins; with no configs the default interval stays.
        for (AppConfig rec : settingsDatabase.getAppConfigs()) {
            settingsJson = rec.getApiDelay();
        }

        if (settingsJson != null) {
            JSONObject jsonResponse = null;
            try {
                jsonResponse = new JSONObject(settingsJson);
                if (jsonResponse.length() != 0) {
                    //Fetch the settings
                    intervalText = jsonResponse.getString("otp");
                    try {
                        intervalSeconds = Integer.parseInt(intervalText);
                        intervalMillis = intervalSeconds * 1000;
                    } catch (NumberFormatException e) {
                        // intervalSeconds was not overwritten on failure; only the millisecond
                        // value is reset.
                        intervalMillis = 15 * 60 * 1000;
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        pollTask  = new Runnable() {
            @Override
            public void run() {

                // Recreated on every tick before pullOtps uses them.
                userDatabase = new UserSetDatabase(context);
                otpDatabase = new OtpDatabase(context);
                users = new ArrayList<>();

                try {
                    pullOtps();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }

                // Rescheduled even if the request could not be built, so polling continues.
                handler.postDelayed(pollTask, intervalMillis);
            }
        };

        // The first pull happens one interval after creation.
        handler.postDelayed(pollTask, intervalMillis);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky restart; the intent is ignored, so a null restart intent does no harm here.
        return START_STICKY;
    }

    @Override
    public void onSuccess(String result, String requestType) {

        // Matches the "Pull" tag set in pullOtps.
        if(requestType.equals("Pull")) {
            this.parseOtps(result);
        }
    }

    /**
     * Errors are ignored; the next tick retries.
     */
    @Override
    public void onError(String error, String requestType) {

    }

    @Override
    public void onDestroy() {

        handler.removeCallbacks(pollTask);
    }

    private void pullOtps() throws NoSuchAlgorithmException {
        String sNo = "0";
        String fetchCount = "25";

        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

        users = userDatabase.getAll();

        // Fields take the last user record's values, including the mobile used as the transaction
        // prefix.
        for (UserRecord rec : users) {
            userId = rec.getUsrId();
            hashKey = rec.getHashKey();
            userType = rec.getUserGroup();
            payloadKey = rec.getAesKey();
            requestKey = rec.getToken();
            transactionPrefix = rec.getMobile();
        }

        // For example, mobile "98xxxxxxxx" gives "98xxxxxxxx" plus a generated suffix.
        transactionId = transactionPrefix + AppConstants.generateTxnSuffix();

        // Fixed sno=0, rec_cnt=25 and mode=PULL; each pair ends in "|".
        String plainData = "usr_id=" + userId + "|hash_key=" + hashKey + "|user_type=" + userType + "|mode=PULL" + "|sno=" + sNo + "|rec_cnt=" + fetchCount + "|txn=" + transactionId + "|ts=" + timeStamp + "|";

        Encryptor aesCipher = new Encryptor(context);
        // Encrypted with payloadKey, then wrapped with requestKey.
        String encryptedData = aesCipher.encryptWithKey(plainData, payloadKey, "");

        JSONObject reqObj = new JSONObject();

        Hasher crypto = new Hasher();
        try {
            String encryptedString = crypto.encodeWithLength(encryptedData, requestKey);
            reqObj.put("req_data", encryptedString);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // Replies return to onSuccess or onError under the "Pull" tag.
        ApiClient.postRequest(context, transactionId, this, reqObj, "Pull", ApiUrls.pullUrl);
    }

    private void parseOtps(String result) {

        try {
            JSONObject jsonResponse = new JSONObject(result);
            String resCode = jsonResponse.getString("res_code");
            String resMsg = jsonResponse.getString("res_msg");
            String resData = jsonResponse.getString("res_data");

            // Other response codes are ignored.
            if(resCode.equals("000")) {
                Decryptor aesCipher = new Decryptor(context);
                decryptedResponse = aesCipher.decryptWithKey(resData, payloadKey, "");

                // Keeps the text after "res_data="; the next line drops its final character, which
                // leaves the JSON array text.
                decryptedResponse = decryptedResponse.split("res_data=")[1];

                String otpJson = decryptedResponse.substring(0, decryptedResponse.length()-1);

                if(otpJson != null) {
                    JSONArray otpArray = new JSONArray(otpJson);

                    // Stored OTPs are cleared only when the reply has entries, so an empty reply
                    // keeps them.
                    if (otpArray.length() > 0) {
                        otpDatabase.deleteAll();
                    }

                    // Loaded once per reply and shared by every entry in the loop.
                    List<MessageTemplate> templates = templateDatabase.getAllTemplates();

                    for (int i = 0; i < otpArray.length(); i++) {
                        JSONObject object = otpArray.getJSONObject(i);
                        String sNo = object.getString("sno");
                        // This local copy hides the field; the saved MessageItem uses this.userId,
                        // the polling user, not the usr_id from the entry.
                        String userId = object.getString("usr_id");
                        String totp = object.getString("totp");
                        String address = object.getString("address");
                        String app = object.getString("app");
                        String loc = object.getString("loc");
                        String creationDate = object.getString("creation_date");
                        String validity = object.getString("validity");

                        // Without a non-empty template for the app, the last template checked before stopping is used
                        String template = "";
                        String matchedTemplate = "";

                        // The match ignores case; a matching template stops the scan.
                        for (MessageTemplate rec : templates) {
                            if (rec.getApp().equalsIgnoreCase(app)) {
                                matchedTemplate = rec.getMsgTpl();
                                break;
                            }
                            template = rec.getMsgTpl();
                        }

                        if (!matchedTemplate.isEmpty()) {
                            template = matchedTemplate;
                        }

                        // For example, "Code <otp> valid <validity>" with totp "1234" and validity
                        // "5" becomes "Code 1234 valid 5".
                        template = template.replace("<otp>", totp).replace("<validity>", validity);

                        MessageItem rec = new MessageItem(sNo, this.userId, transactionId, template, address, app, loc, creationDate, validity);
                        otpDatabase.add(rec);
                    }

                    // Reloads the stored OTPs so the event carries the database contents.
                    otps = otpDatabase.getAll();

                    EventBus.getDefault().post(new OtpList(otps));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
}
