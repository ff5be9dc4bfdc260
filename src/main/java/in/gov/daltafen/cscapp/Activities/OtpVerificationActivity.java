/*
 * Runs the sign-in chain once the mobile number is known: it requests an OTP, verifies it,
 * registers the device, pulls the app config and the question list, and then opens
 * LocalAuthenticationActivity. Each step builds a pipe-separated key=value payload, encrypts it
 * and posts it through ApiClient with a string identifier. onSuccess routes each reply by that
 * identifier to a handler, which parses the decrypted pairs and starts the next request. Fields
 * carry values between steps: txnId and msgTimestamp from the OTP request are reused by validate,
 * resend and register, and checksum comes from validate. The key, token and user fields come from
 * the register reply.
 */
package in.gov.daltafen.cscapp.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import device.location.gps.tracker.GpsTracker;
import in.gov.daltafen.cscapp.crypto.Decryptor;
import in.gov.daltafen.cscapp.crypto.Encryptor;
import in.gov.daltafen.cscapp.crypto.Hasher;
import in.gov.daltafen.cscapp.network.listener.ResponseListener;
import in.gov.daltafen.cscapp.network.endpoint.ApiUrls;
import in.gov.daltafen.cscapp.network.client.ApiClient;
import in.gov.daltafen.cscapp.network.client.AppLogger;
import in.gov.daltafen.cscapp.utils.CommonUtils;
import in.gov.daltafen.cscapp.database.appconfig.AppConfig;
import in.gov.daltafen.cscapp.database.appconfig.AppConfigDatabase;
import in.gov.daltafen.cscapp.database.label.LabelDatabase;
import in.gov.daltafen.cscapp.database.userset.UserRecord;
import in.gov.daltafen.cscapp.database.userset.UserSetDatabase;
import in.gov.daltafen.cscapp.database.question.Question;
import in.gov.daltafen.cscapp.database.question.QuestionDatabase;
import in.gov.daltafen.vlesurvey.R;

/**
 * Acts as its own ResponseListener, so every request in the chain reports back through onSuccess
 * or onError on this instance.
 */
public class OtpVerificationActivity extends AppCompatActivity implements ResponseListener {

    /**
     * Static, so one dialog is shared by all instances. Each onCreate replaces it, through
     * createProgressDialog, with a dialog bound to the new activity. Request methods show it and
     * reply handlers close it.
     */
    private static Dialog progressDialog;


    TextView headerView;
    MaterialButton resendButton;
    EditText otpInput;
    MaterialButton verifyButton;

    Context context;
    /**
     * Incremented once per onTick of every resend countdown and never reset in this class.
     */
    int resendTicks;
    double latitude;
    double longitude;

    /**
     * Filled from the OTP field only after the length check passes, and hashed by
     * requestValidateOtp.
     */
    String enteredOtp;
    /**
     * The reshash value from the last successful OTP reply, which resendOtpRequest sends back.
     */
    String resHash;
    /**
     * Set by sendOtpRequest and reused unchanged by requestValidateOtp, resendOtpRequest and
     * requestRegister. requestQuestions later overwrites it.
     */
    String txnId;
    /**
     * Message time from sendOtpRequest, in yyyy-MM-dd HH:mm:ss form. Validate, resend and register
     * all send this same value rather than a fresh one.
     */
    String msgTimestamp;
    /**
     * Taken from the validate reply and sent in the register payload.
     */
    String checksum;
    /**
     * Holds the decrypted text of the latest reply. Each handler overwrites it before parsing, and
     * the config and question handlers cut it down to the JSON after res_data=.
     */
    String responsePayload;
    QuestionDatabase questionDao;
    LabelDatabase languageStrings;
    SharedPreferences prefs;
    // Parsed question fields
    String questionSno;
    String questionId;
    String questionType;
    String questionTitle;
    String questionDescription;
    String questionText;
    String ansFrequency;
    String ansCount;
    String priority;
    String endDate;
    String questionCreationDate;
    String displayDate;
    String postedBy;
    // User record fields
    String userId;
    String userGroup;
    String hashKey;
    String applicantName;
    String gender;
    String dob;
    String mobile;
    String email;
    String stateCode;
    String districtCode;
    String locType;
    /**
     * Filled from the register reply by saveUserData, or from the stored user row by
     * requestMasterConfig and requestQuestions. It is the key for the config and question requests
     * and for decrypting their replies.
     */
    String aesKey;
    /**
     * Passed with the encrypted data to Hasher.encodeWithLength for the config and question
     * requests.
     */
    String token;
    String empId;
    String empGroup;
    String vleGroup;
    String recordCreationDate;
    String lastUpdated;
    String state;
    String district;
    String privateKey;
    String publicKey;
    String stateCharge;
    UserSetDatabase userDao;
    AppConfigDatabase appSettingDao;
    /**
     * Reloaded from userDao before each use. The loops that read it keep the values of the last
     * row.
     */
    List<UserRecord> users;
    private GpsTracker locationTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verification);
        context = this;
        questionDao = new QuestionDatabase(this); // for question storing
        users = new ArrayList<UserRecord>();
        userDao = new UserSetDatabase(context);
        appSettingDao = new AppConfigDatabase(context);
        // The same preferences file holds the coordinates saved by sendOtpRequest and the aes_key
        // saved by saveUserData.
        prefs = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        locationTracker = new GpsTracker(context);
        headerView = findViewById(R.id.tv_verification_header);
        resendButton = findViewById(R.id.btn_request_otp);
        otpInput = findViewById(R.id.ed_Enter_Otp);
        verifyButton = findViewById(R.id.btn_verify_Otp);

        /* LANGUAGE INIT */
        languageStrings = new LabelDatabase(context);
        // Labels are looked up by key in LabelDatabase, so the header, the resend button and the
        // hint show the stored language's text.
        headerView.setText(languageStrings.getLabel("lbl_verification_title"));
        resendButton.setText(languageStrings.getLabel("btn_request_otp"));
        otpInput.setHint(languageStrings.getLabel("tf_ph_enter_otp"));
        /* LANGUAGE INIT */

        AppConstants.androidId = getAndroidId();
        // Device id and model are put on AppConstants once, here, and read later when
        // requestRegister builds its payload.
        AppConstants.deviceModel = getDeviceName();
        Intent intent = getIntent();
        // mobile starts from the launching intent but is overwritten by saveUserData and
        // requestMasterConfig. The register payload uses AppConstants.mobile instead.
        mobile = intent.getStringExtra("mobile");
        // Fourteen digits from year down to second, with no separators, formatted in the device's
        // default locale.
        AppConstants.timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        // The dialog has to exist before either button can call showProgress.
        createProgressDialog();
        verifyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // Input shorter than six characters shows the validation alert. Six or more
                    // characters pass.
                    if (otpInput.getText().toString().isEmpty() || otpInput.getText().toString().length() < 6) {
                        CommonUtils.showAlertDialog(context, getString(R.string.otp_validation_error_message));
                    } else {
                        // Network is checked before location, so with no connection the location
                        // prompt never appears.
                        if (CommonUtils.isNetworkConnected(context)) {
                            if (locationTracker.canGetLocation()) {
                                // The text is trimmed only after the length check, and the trimmed
                                // text is what gets hashed.
                                enteredOtp = otpInput.getText().toString().trim();
                                requestValidateOtp();
                            } else {
                                GpsTracker.showSettingsAlert(context);
                            }
                        } else {
                            CommonUtils.showNoInternetDialog(context);
                        }
                    }
                } catch (NoSuchAlgorithmException e) {
                    // The request methods declare NoSuchAlgorithmException. Here it is only
                    // printed, and the tap does nothing more.
                    e.printStackTrace();
                }
            }
        });
        // This first listener checks location before sending. startResendTimer's onFinish replaces
        // it with a listener that skips the location check and calls resendOtpRequest.
        resendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    if (CommonUtils.isNetworkConnected(context)) {
                        if (locationTracker.canGetLocation()) {
                            // Disabled before the request to stop repeated taps. The countdown's
                            // onFinish enables it again, and so does a failed request.
                            resendButton.getBackground().setTint(getColor(R.color.disabled_button_color));
                            resendButton.setEnabled(false);
                            sendOtpRequest();
                        } else {
                            GpsTracker.showSettingsAlert(context);
                        }
                    } else {
                        CommonUtils.showNoInternetDialog(context);
                    }
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Digests the string's bytes in the platform default charset and writes each byte as two
     * lowercase hex digits, giving 64 characters. Returns null if the digest cannot be made.
     */
    public static String sha256(final String str) {
        MessageDigest algorithm;
        try {
            algorithm = MessageDigest.getInstance("SHA-256");
            byte[] hashed = algorithm.digest(str.getBytes());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < hashed.length; i++) {
                // The & 0xFF step turns a negative byte into 0 to 255 first. Byte -1 becomes 255
                // and prints ff, not ffffffff.
                String hex = Integer.toHexString(hashed[i] & 0xFF);
                // Pads one-digit values, so 0x0A gives 0a and every byte keeps two characters.
                if (hex.length() == 1) sb.append("0");
                sb.append(hex);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Builds a loading dialog with a transparent window, so only the progress_dialog layout shows.
     * It is not cancelable, so back cannot close it.
     */
    private void createProgressDialog() {
        progressDialog = new Dialog(context);
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    private void showProgress() {
        // The isShowing checks make repeated show or dismiss calls have no effect, since several
        // steps call both.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Starts a fresh OTP transaction. It saves the current coordinates, sets the msgTimestamp and
     * txnId that later steps reuse, and posts the encrypted request as RequestOtp.
     */
    private void sendOtpRequest() throws NoSuchAlgorithmException {
        showProgress();
        latitude = locationTracker.getLatitude();
        longitude = locationTracker.getLongitude();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("latitude", String.valueOf(latitude));
        editor.putString("longitude", String.valueOf(longitude));
        // commit writes synchronously, so the values are stored before the request goes out.
        // requestRegister reads them back when the tracker has no fix.
        editor.commit();
        msgTimestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        // txnId is AppConstants.userId followed by the suffix from generateTxnSuffix.
        txnId = AppConstants.userId + AppConstants.generateTxnSuffix();
        // reshash is sent as NA here. Only resendOtpRequest sends a real value, taken from the
        // previous reply.
        String payload = "ts=" + msgTimestamp
                + "|user_type=" + AppConstants.userType
                + "|client_ip=" + getLocalIpAddress()
                + "|txn=" + txnId
                + "|channel=M"
                + "|usr_id=" + AppConstants.userId
                + "|app=VLEAPP"
                + "|reshash=NA"
                + "|loc=New Delhi";
        // Encrypted with encryptDerived under the user id. Validate, resend and register use the
        // same call, and their replies are read with the matching decryptDerived.
        String encryptedData = new Encryptor(context).encryptDerived(payload, AppConstants.userId, "");
        // The outer JSON carries the user id and client_id NA unencrypted, beside the encrypted
        // req_data.
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("usr_id", AppConstants.userId);
            requestJson.put("client_id", "NA");
            requestJson.put("req_data", encryptedData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // RequestOtp is the identifier that onSuccess and onError switch on when the reply comes
        // back.
        ApiClient.postRequest(context, txnId, this, requestJson, "RequestOtp", ApiUrls.otpUrl);
    }

    /**
     * Sends the SHA-256 hex of the typed OTP, not the OTP itself. It goes with the txnId and
     * msgTimestamp from sendOtpRequest, which ties it to the same transaction as the OTP request.
     * The reply goes to handleValidateResponse.
     */
    private void requestValidateOtp() throws NoSuchAlgorithmException {
        showProgress();
        latitude = locationTracker.getLatitude();
        longitude = locationTracker.getLongitude();
        String payload = "usr_id=" + AppConstants.userId
                + "|user_type=" + AppConstants.userType
                + "|txn=" + txnId
                + "|ts=" + msgTimestamp
                + "|otphash=" + sha256(enteredOtp)
                + "|app=VLEAPP"
                + "|channel=M"
                + "|loc=City"
                + "|geo=" + latitude + "," + longitude
                + "|client_ip=" + getLocalIpAddress()
                + "|";
        String encryptedData = new Encryptor(context).encryptDerived(payload, AppConstants.userId, "");
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("usr_id", AppConstants.userId);
            requestJson.put("client_id", "NA");
            requestJson.put("req_data", encryptedData);

        }  catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.postRequest(context, txnId, this, requestJson, "Validate", ApiUrls.otpValidateUrl);
    }
    /**
     * On code 000 it decrypts res_data, takes checksum from the pairs and goes straight on to
     * requestRegister with no further user action. Any other code shows res_msg in a blocking
     * dialog.
     */
    private void handleValidateResponse(String response, String endpoint) {
        dismissProgress();
        try {
            JSONObject jsonResponse = new JSONObject(response);
            // getString throws when res_code, res_msg or res_data is absent. The catch then prints
            // the error and nothing else runs; the progress dialog is already closed.
            String resCode = jsonResponse.getString("res_code");
            String resMsg = jsonResponse.getString("res_msg");
            String encryptedResData = jsonResponse.getString("res_data");

            if (resCode.equals("000")) {
                Decryptor decryptor = new Decryptor(context);
                String decryptedData = "";
                if (endpoint.equals("Validate")) {
                    decryptedData = decryptor.decryptDerived(encryptedResData, AppConstants.userId, "");
                    responsePayload = decryptedData;
                }
                JSONObject validateData = new JSONObject();
                // The reply is pipe-separated key=value pairs. A trailing "|" adds no entry
                // because split drops trailing empty strings, so "a=1|b=2|" gives two pairs. A
                // value is everything after the first "=", so it may be empty or hold "=". A pair
                // with no "=" gets an empty value.
                String[] pairs = responsePayload.split("\\|");
                for (String pair : pairs) {
                    String[] kv = pair.split("=", 2);
                    // A key repeated in the reply keeps its last value, because put replaces it:
                    // a=1|a=2 leaves a=2.
                    validateData.put(kv[0], kv.length > 1 ? kv[1] : "");
                }
                // getString throws if checksum is missing. That lands in the catch and stops the
                // chain before register.
                checksum = validateData.getString("checksum");
                requestRegister();
            } else {
                // Verify is disabled at once, and OK then hides it and the OTP field.
                // handleRequestOtpResponse shows and enables them again after the next successful
                // OTP request.
                verifyButton.setEnabled(false);
                final Dialog alertDialog = new Dialog(this);
                // Set the custom layout view
                alertDialog.setContentView(R.layout.alert_dialog);
                TextView tvError = alertDialog.findViewById(R.id.tv_error);
                Button button = alertDialog.findViewById(R.id.mb_okay);
                alertDialog.getWindow().setBackgroundDrawable(getDrawable(R.drawable.dialog_corner_bg));
                tvError.setText(resMsg);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        verifyButton.setVisibility(View.GONE);
                        otpInput.setVisibility(View.GONE);
                    }
                });
                // Not cancelable, so only OK closes the dialog and the hide step always runs.
                alertDialog.setCancelable(false);
                // Show the dialog
                alertDialog.show();
            }

        } catch (JSONException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
    /**
     * Handles replies to both sendOtpRequest and resendOtpRequest, since both post under the
     * RequestOtp identifier.
     */
    private void handleRequestOtpResponse(String response, String endpoint) {
        dismissProgress();
        try {
            JSONObject jsonResponse = new JSONObject(response);
            String resCode = jsonResponse.getString("res_code");
            String resMsg = jsonResponse.getString("res_msg");
            // getString needs client_id to be present. A reply without it throws into the catch
            // before any screen change.
            String clientId = jsonResponse.getString("client_id");
            String encryptedData = jsonResponse.getString("res_data");

            if (resCode.equals("000")) {
                // The timer starts first. The resend button was disabled on the tap, and on this
                // path only onFinish turns it back on, 60 seconds later.
                startResendTimer();
                otpInput.setVisibility(View.VISIBLE);
                verifyButton.setVisibility(View.VISIBLE);
                Decryptor decryptor = new Decryptor(context);
                String decryptedData = "";
                if (endpoint.equals("RequestOtp")) {
                    decryptedData = decryptor.decryptDerived(encryptedData, AppConstants.userId, "");
                    responsePayload = decryptedData;
                }
                JSONObject otpData = new JSONObject();
                String[] pairs = responsePayload.split("\\|");
                for (String pair : pairs) {
                    String[] kv = pair.split("=", 2);
                    otpData.put(kv[0], kv.length > 1 ? kv[1] : "");
                }
                // reshash is kept for resendOtpRequest. A reply without it throws before verify is
                // enabled, leaving the OTP field visible while verify stays as it was.
                resHash = otpData.getString("reshash");
                verifyButton.setEnabled(true);
            } else {
                CommonUtils.showAlertDialog(context,resMsg);
                // On failure, resend is enabled again at once, with no countdown.
                resendButton.getBackground().setTint(getColor(R.color.enabled_button_color));
                resendButton.setEnabled(true);
            }

        } catch (JSONException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts down 60 seconds in one-second ticks on the resend button's label, then enables the
     * button with a listener that resends. Each call starts a separate timer.
     */
    private void startResendTimer() {
        new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 59400 ms shows 59 sec. This text is
                // fixed English, not a label from LabelDatabase.
                resendButton.setText("Resend OTP in " + millisUntilFinished / 1000 + " sec");
                resendTicks++;
            }

            public void onFinish() {
                resendButton.setText(languageStrings.getLabel("btn_resend_otp"));
                resendButton.getBackground().setTint(getColor(R.color.enabled_button_color));
                resendButton.setEnabled(true);
                // Clears any typed OTP when the countdown ends.
                otpInput.setText("");
                // With this listener in place, later taps call resendOtpRequest, which reuses
                // txnId, msgTimestamp and resHash and skips the location check.
                resendButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            if (CommonUtils.isNetworkConnected(context)) {
                                resendButton.getBackground().setTint(getColor(R.color.disabled_button_color));
                                resendButton.setEnabled(false);
                                resendOtpRequest();
                            } else {
                                CommonUtils.showNoInternetDialog(context);
                            }
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Unlike sendOtpRequest, it keeps the existing txnId and msgTimestamp and sends the stored
     * reshash instead of NA. It neither reads nor saves location. The reply still comes back as
     * RequestOtp.
     */
    private void resendOtpRequest() throws NoSuchAlgorithmException {
        showProgress();
        String payload = "usr_id=" + AppConstants.userId
                + "|client_ip=" + getLocalIpAddress()
                + "|user_type=" + AppConstants.userType
                + "|txn=" + txnId
                + "|ts=" + msgTimestamp
                + "|channel=M"
                + "|reshash=" + resHash
                + "|app=VLEAPP"
                + "|loc=City"
                + "|";
        String encryptedData = new Encryptor(context).encryptDerived(payload, AppConstants.userId, "");
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("usr_id", AppConstants.userId);
            requestJson.put("client_id", "NA");
            requestJson.put("req_data", encryptedData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.postRequest(context, txnId, this, requestJson, "RequestOtp", ApiUrls.otpUrl);
    }

    /**
     * Registers the device after a good validate. It sends device and network details, plus the
     * checksum from validate, under the OTP transaction's txnId and msgTimestamp.
     */
    private void requestRegister() throws NoSuchAlgorithmException {
        if (locationTracker.canGetLocation()) {
            latitude = locationTracker.getLatitude();
            longitude = locationTracker.getLongitude();
        } else {
            // Falls back to the values sendOtpRequest saved. With nothing saved, both parse from
            // 0.0.
            latitude = Double.parseDouble(prefs.getString("latitude", "0.0"));
            longitude = Double.parseDouble(prefs.getString("longitude", "0.0"));
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.getConnectionInfo();
        // Empty when there is no wlan0 interface or its address cannot be read.
        String macId = getWifiMacAddress();
        String location = "ass";
        // The mobile here is AppConstants.mobile, not the mobile field filled from the intent.
        String payload = "usr_id=" + AppConstants.userId
                + "|mobile=" + AppConstants.mobile
                + "|msg_ts=" + msgTimestamp
                + "|serial=" + AppConstants.androidId
                + "|mac=" + macId
                + "|user_type=" + AppConstants.userType
                + "|geo_lat=" + latitude
                + "|geo_long=" + longitude
                + "|device=" + AppConstants.deviceModel
                + "|txn=" + txnId
                + "|app_ver=" + AppConstants.appVersion
                + "|checksum=" + checksum
                + "|client_ip=" + getLocalIpAddress()
                + "|loc=" + location
                + "|city=asa"
                + "|";
        String encryptedData = new Encryptor(context).encryptDerived(payload, AppConstants.userId, "");
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("usr_id", AppConstants.userId);
            requestJson.put("client_id", "NA");
            requestJson.put("req_data", encryptedData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply goes to handleRegisterResponse.
        ApiClient.postRequest(context, txnId, this, requestJson, "Register", ApiUrls.registerUrl);
    }

    /**
     * Dispatches on the identifier each request passed to ApiClient.postRequest. An unknown
     * identifier does nothing, and the progress dialog stays as it was.
     */
    @Override
    public void onSuccess(String response, String identifier) {
        switch (identifier) {
            case "RequestOtp":
                handleRequestOtpResponse(response, identifier);
                break;
            case "Validate":
                handleValidateResponse(response, identifier);
                break;
            case "Register":
                handleRegisterResponse(response, identifier);
                break;
            case "master/config":
                handleMasterConfigResponse(response, identifier);
                break;
            case "Question":
                handleQuestionsResponse(response, identifier);
            default:
                break;
        }
    }

    /**
     * On code 000, saveUserData fills the user fields from the decrypted reply, and then
     * requestMasterConfig starts. If saveUserData throws, the catch stops the chain there.
     */
    private void handleRegisterResponse(String response, String endpoint) {
        dismissProgress();
        try {
            JSONObject jsonResponse = new JSONObject(response);
            String resCode = jsonResponse.getString("res_code");
            String resMsg = jsonResponse.getString("res_msg");
            String encryptedResData = jsonResponse.getString("res_data");

            if (resCode.equals("000")) {
                Decryptor decryptor = new Decryptor(context);
                String decryptedData = "";
                if (endpoint.equals("Register")) {
                    decryptedData = decryptor.decryptDerived(encryptedResData, AppConstants.userId, "");
                    responsePayload = decryptedData;
                }
                saveUserData(responsePayload);
                requestMasterConfig();
            } else {
                CommonUtils.showAlertDialog(context, resMsg);
            }

        } catch (JSONException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * No dismissProgress here. handleRegisterResponse has already closed the dialog, so none shows
     * during the config and question requests; handleQuestionsResponse dismisses it again.
     */
    private void handleMasterConfigResponse(String response, String endpoint) {
        try {
            JSONObject jsonResponse = new JSONObject(response);
            String resCode = jsonResponse.getString("res_code");
            String resMsg = jsonResponse.getString("res_msg");
            String encryptedResData = jsonResponse.getString("res_data");

            if (resCode.equals("000")) {
                Decryptor decryptor = new Decryptor(context);
                String decryptedData = "";
                if (endpoint.equals("master/config")) {
                    decryptedData = decryptor.decryptWithKey(encryptedResData, aesKey, "");
                    responsePayload = decryptedData;
                }
                // Keeps the text between the first res_data= and any later one, then drops its
                // last character. For res_code=000|res_data={...}| that leaves {...}.
                responsePayload = responsePayload.split("res_data=")[1];
                responsePayload = responsePayload.substring(0, responsePayload.length() - 1);

                JSONObject configData = new JSONObject(responsePayload);
                // Every key must exist. The first missing one throws, and neither the user row nor
                // the config is written.
                String sno = configData.getString("sno");
                String appName = configData.getString("app_name");
                String appMenu = configData.getString("app_menu");
                String appVer = configData.getString("app_ver");
                String masterData = configData.getString("master_data");
                String appFunction = configData.getString("app_function");
                String appReverify = configData.getString("app_reverify");
                String apiPullset = configData.getString("api_pullset");
                String apiDelay = configData.getString("api_delay");
                String otherSet = configData.getString("other_set");

                users = userDao.getAll();
                if (users.size() != 0) {
                    String appStage = "";
                    // With several rows, appStage ends up holding the last row's value.
                    for (UserRecord usr : users) {
                        appStage = usr.getAppStage();
                    }

                    // Check if the appStage is "0" and update it to "2"
                    if (appStage.equals("0")) {
                        // updateAppStage is called without a row key, and the last row's stage
                        // alone decides whether it runs.
                        userDao.updateAppStage(2);
                    }
                } else {
                    // With no stored user, a row is built from the saveUserData fields with stage
                    // 2. The txnId field still holds the OTP transaction id here, because
                    // requestMasterConfig used a local txnId.
                    userDao.add(new UserRecord(userId, userGroup, hashKey, applicantName, gender, dob,
                            mobile, email, stateCode, districtCode, locType, aesKey, token, empId, empGroup,
                            vleGroup, recordCreationDate, lastUpdated, state, district, privateKey,
                            publicKey, txnId, "2", stateCharge));
                }
                List<AppConfig> configs = appSettingDao.getAppConfigs();
                // An existing config is left as it is. Only an empty table is filled.
                if (configs.size() == 0) {
                    appSettingDao.saveAppConfig(new AppConfig(appName, appMenu, appVer, masterData, appFunction,
                            appReverify, apiPullset, apiDelay, otherSet));
                }

                // Questions are requested only after the user row and config are written, because
                // requestQuestions reads the key and token back from userDao.
                requestQuestions();
            } else {
                CommonUtils.showAlertDialog(context, resMsg);
            }
        } catch (JSONException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the stored user row's id, hash key, key and token. It encrypts the request with that
     * key and wraps it with the token through Hasher.encodeWithLength. The txnId and msgTimestamp
     * here are locals, and txnId is built from the mobile number, so the fields keep their OTP
     * values.
     */
    private void requestMasterConfig() throws NoSuchAlgorithmException {
        Hasher hasher = new Hasher();
        users = userDao.getAll();
        // On a first login the table is empty, so this loop does not run and the values set by
        // saveUserData are used.
        for (UserRecord usr : users) {
            userId = usr.getUsrId();
            hashKey = usr.getHashKey();
            stateCode = usr.getStateCode();
            districtCode = usr.getDistrictCode();
            aesKey = usr.getAesKey();
            token = usr.getToken();
            String recordStatus = usr.getAppStage();
            mobile = usr.getMobile();
        }

        String txnId = mobile + AppConstants.generateTxnSuffix();
        String msgTimestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

        String payload = "usr_id=" + userId
                + "|hash_key=" + hashKey
                + "|data_set=VLEAPP"
                + "|txn=" + txnId
                + "|ts=" + msgTimestamp
                + "|";
        String encryptedData = new Encryptor(this).encryptWithKey(payload, aesKey, "");
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("req_data", hasher.encodeWithLength(encryptedData, token));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.masterConfigKey = aesKey;
        ApiClient.postRequest(context, txnId, this, requestJson, "master/config", ApiUrls.masterConfigUrl);
    }

    @Override
    public void onError(String response, String endpoint) {
        // The dialog closes for every endpoint. Only RequestOtp also restores a button, so a
        // failed validate, register, config or question request leaves the screen where it
        // stopped.
        dismissProgress();
        // A failed OTP request enables the resend button again, which was disabled on the tap.
        if (endpoint.equals("RequestOtp")) {
            resendButton.getBackground().setTint(getColor(R.color.enabled_button_color));
            resendButton.setEnabled(true);
        }
    }

    /**
     * Turns the register reply's pairs into a JSONObject and copies 23 named keys into fields. It
     * stores aes_key in preferences when that key is not empty.
     */
    private void saveUserData(String decryptedData) throws JSONException {
        JSONObject userData = new JSONObject();
        String[] pairs = decryptedData.split("\\|");
        for (String pair : pairs) {
            String[] kv = pair.split("=", 2);
            try {
                // A put failure for one pair is printed, and the loop goes on to the next pair.
                userData.put(kv[0], kv.length > 1 ? kv[1] : "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            // The fields are read in order. If a key is missing, the JSONException is passed on,
            // so registration stops there and no key or later request is built from a half reply.
            userId = userData.getString("usr_id");
            userGroup = userData.getString("user_group");
            hashKey = userData.getString("hash_key");
            applicantName = userData.getString("applicant_name");
            gender = userData.getString("gender");
            dob = userData.getString("dob");
            mobile = userData.getString("mobile");
            email = userData.getString("email");
            stateCode = userData.getString("state_code");
            districtCode = userData.getString("district_code");
            locType = userData.getString("loc_type");
            aesKey = userData.getString("aeskey");
            token = userData.getString("token");
            empId = userData.getString("emp_id");
            empGroup = userData.getString("emp_group");
            vleGroup = userData.getString("vle_group");
            recordCreationDate = userData.getString("creation_date");
            lastUpdated = userData.getString("last_updated");
            state = userData.getString("state");
            district = userData.getString("district");
            privateKey = userData.getString("private_key");
            publicKey = userData.getString("public_key");
            stateCharge = userData.getString("state_charge");
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

        // An empty aeskey is not saved, so any key already stored stays.
        if(!aesKey.isEmpty()){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("aes_key", aesKey);
            editor.commit();
        }
    }

    /**
     * Looks only at the interface named wlan0, ignoring case, and formats its hardware address as
     * colon-separated uppercase hex. Bytes 0x02 0x00 0xAB give 02:00:AB. Any exception, or no
     * wlan0 interface, gives an empty string.
     */
    public static String getWifiMacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface interf : all) {
                if (!interf.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] macBytes = interf.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte is written with a trailing colon, and the last colon is then
                    // removed, so six bytes give 17 characters.
                    mac.append(String.format("%02X:", b));
                }
                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }
        } catch (Exception ex) {
        }
        return "";
    }

    /**
     * Reads Settings.Secure.ANDROID_ID. The second read runs when the TelephonyManager was null or
     * the first read gave null or empty, and its result is returned as it is.
     */
    public String getAndroidId() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String androidId = null;

        if (telephonyManager != null) {
            androidId = android.provider.Settings.Secure.getString(this.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }

        if (androidId == null || androidId.length() == 0) {
            androidId = android.provider.Settings.Secure.getString(this.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }

        return androidId;
    }

    /**
     * When the model already starts with the manufacturer, ignoring case, only the model is used.
     * With manufacturer abc, model abc X1 gives Abc X1, while model Z5 gives Abc-Z5.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + "-" + model;
        }
    }

    /**
     * Uppercases only the first character and leaves the rest as they are: xYz gives XYz. Null or
     * empty gives an empty string.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Returns the first non-loopback IPv4 address found, in dotted form, or null when there is none
     * or the interfaces cannot be listed.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // IPv6 addresses are skipped. With several interfaces, the first match in
                    // enumeration order wins.
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * Asks for the QUESTION data set with sno=0 and rec_cnt=25. Like the config request, it is
     * encrypted with the stored user's key and wrapped with its token. Unlike requestMasterConfig,
     * it writes the new transaction id into the txnId field.
     */
    private void requestQuestions() throws NoSuchAlgorithmException {
        Hasher hasher = new Hasher();
        String msgTimestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        users = userDao.getAll();
        for (UserRecord usr : users) {
            userId = usr.getUsrId();
            hashKey = usr.getHashKey();
            stateCode = usr.getStateCode();
            districtCode = usr.getDistrictCode();
            aesKey = usr.getAesKey();
            token = usr.getToken();
            String recordStatus = usr.getAppStage();
            mobile = usr.getMobile();
        }
        txnId = mobile + AppConstants.generateTxnSuffix();
        String payload = "usr_id=" + userId
                + "|hash_key=" + hashKey
                + "|user_type=" + AppConstants.userType
                + "|state_code=" + stateCode
                + "|district_code=" + districtCode
                + "|sno=0"
                + "|rec_cnt=25"
                + "|txn=" + txnId
                + "|ts=" + msgTimestamp
                + "|data_set=QUESTION"
                + "|";
        String encryptedData = new Encryptor(context).encryptWithKey(payload, aesKey, "");
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("req_data", hasher.encodeWithLength(encryptedData, token));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.postRequest(context, txnId, this, requestJson, "Question", ApiUrls.fetchUrl);
    }
    /**
     * Stores each question from the decrypted array, then opens LocalAuthenticationActivity. As
     * the other config-chain handlers do, it relies on aesKey set by the earlier steps to decrypt.
     */
    private void handleQuestionsResponse(String response, String endpoint) {
        try {
            JSONObject jsonResponse = new JSONObject(response);
            String resCode = jsonResponse.getString("res_code");
            String resMsg = jsonResponse.getString("res_msg");
            String encryptedResData = jsonResponse.getString("res_data");
            if (resCode.equals("000")) {
                Decryptor decryptor = new Decryptor(context);
                responsePayload = decryptor.decryptWithKey(encryptedResData, aesKey, "");
                // Extract JSON array properly
                responsePayload = responsePayload.split("res_data=")[1];
                // The same cut as the config reply. The text after res_data=, minus its last
                // character, must parse as a JSON array.
                responsePayload = responsePayload.substring(0, responsePayload.length() - 1);
                JSONArray questionArray = new JSONArray(responsePayload);
                for (int i = 0, size = questionArray.length(); i < size; i++) {
                    JSONObject questionObject = questionArray.getJSONObject(i);
                    AppLogger.debug("Questions", String.valueOf(questionObject));
                    // Each object must carry all thirteen keys. A missing one throws, the
                    // questions added so far stay stored, and the catch still opens
                    // LocalAuthenticationActivity.
                    questionSno = questionObject.getString("sno");
                    questionId = questionObject.getString("qid");
                    questionType = questionObject.getString("qtype");
                    questionTitle = questionObject.getString("title");
                    questionDescription = questionObject.getString("description");
                    questionText = questionObject.getString("question");
                    ansFrequency = questionObject.getString("ans_frequency");
                    ansCount = questionObject.getString("ans_count");
                    priority = questionObject.getString("priority");
                    endDate = questionObject.getString("end_date");
                    questionCreationDate = questionObject.getString("creation_date");
                    displayDate = questionObject.getString("display_date");
                    postedBy = questionObject.getString("posted_by");
                    // The description is passed last, after postedBy, in the order this
                    // constructor call uses.
                    Question question = new Question(questionSno, questionId, questionType, questionTitle, questionText,
                            ansFrequency, ansCount, priority, endDate, questionCreationDate, displayDate, postedBy, questionDescription);
                    questionDao.add(question);
                }
                // Both branches open LocalAuthenticationActivity, so a non-"000" question reply
                // does not stop login. A reply that cannot be read does the same in the catch.
                dismissProgress();
                Intent intent = new Intent(OtpVerificationActivity.this, LocalAuthenticationActivity.class);
                startActivity(intent);
            }
            else {
                dismissProgress();
                Intent intent = new Intent(OtpVerificationActivity.this, LocalAuthenticationActivity.class);
                startActivity(intent);
            }
        } catch (JSONException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            dismissProgress();
            startActivity(new Intent(OtpVerificationActivity.this, LocalAuthenticationActivity.class));
        }
    }
}
