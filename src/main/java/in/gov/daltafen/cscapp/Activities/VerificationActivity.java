/*
 * Runs a phone verification and device registration flow, then fetches the data needed before
 * local authentication. The user either sends an SMS holding an encrypted auth text and then asks
 * the server to verify it, or requests an OTP and submits its SHA-256 hash. Every request is
 * posted through ApiClient.postRequest with this activity as listener, and onSuccess routes each
 * reply by request name to its handler. A successful SMS check or OTP check yields a checksum that
 * feeds the Register request. Its reply is saved, the master config is requested, and its reply
 * stores the user record and app config before the questions are requested. Fields such as txnId,
 * timestamp, resHash, checksum and resData carry values from one request or reply to the next, so
 * requests must follow this order.
 */
package in.gov.daltafen.cscapp.Activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.eyalbira.loadingdots.LoadingDots;
import com.google.android.material.button.MaterialButton;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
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
 * Acts as the ResponseListener for every request it posts, so every reply returns through
 * onSuccess or onError on this instance.
 */
public class VerificationActivity extends AppCompatActivity implements ResponseListener {
    /**
     * Plain text of the form "u=signer|m=mobile|t=timestamp", built in onCreate and encrypted into
     * the SMS body.
     */
    private String authText;
    private TextView headerText;
    private LoadingDots loadingDots;
    private MaterialButton sendSmsButton;
    private MaterialButton verifySmsButton;
    private MaterialButton verifyOtpButton;
    private EditText copiedTextField;
    /**
     * SMS body built in onCreate from the encrypted auth text; it stays null if encryption throws
     * there.
     */
    private String smsMessage;
    private MaterialButton verifyButton;
    private MaterialButton resendButton;
    /**
     * Coordinates of the last ACTION_DOWN on verifyButton, compared with the ACTION_UP position to
     * tell a tap from a drag.
     */
    private float downX;
    private float downY;
    /**
     * Largest distance on either axis, in MotionEvent coordinate units, that still counts as a
     * tap.
     */
    private int touchSlop = 200;
    private String signerId;
    private TextView smsText;
    private TextView smsBoldText;
    private TextView requestText;
    private LabelDatabase labels;
    /**
     * Static, so it survives between instances of this activity; set when the SMS composer is
     * launched and cleared in onResume after it starts the verify countdown.
     */
    private static boolean smsSent;
    EditText otpInput;


    /**
     * Looks only at the interface named wlan0, compared without case, and returns its hardware
     * address as uppercase hex pairs joined by colons, so bytes 0x0A and 0xFF give "0A:FF".
     * Returns an empty string when no such interface exists, when it has no hardware address, or
     * when listing throws.
     */
    public static String getMacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the first interface named wlan0 is used, because the loop returns inside
                // its first match.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X pads to two digits and prints a negative byte as its unsigned value, so
                    // -1 becomes "FF".
                    mac.append(String.format("%02X:", b));
                }

                // Drops the trailing colon; the guard keeps an empty hardware address from
                // deleting at index -1.
                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Shows the shared dialog only when it exists and is not already showing, so repeated calls do
     * not stack it.
     */
    private void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Safe to call from every reply handler even when no progress is showing, since it only
     * dismisses a visible dialog.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Keeps the progress dialog up for five seconds after the user returns from the SMS app, then
     * reveals verifySmsButton; onTick does nothing, so only the finish matters.
     */
    private void startVerifySmsCountdown() {
        showProgress();
        new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                hideProgress();
                verifySmsButton.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    /**
     * Incremented once per tick of every resend countdown and never reset here.
     */
    int resendTicks;
    /**
     * Starts a sixty-second countdown that rewrites the resend button text each second. At 42500
     * ms left the text reads "Resend OTP in 42 sec", because the integer division drops the
     * fraction.
     */
    private void startResendCountdown() {
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                resendButton.setText("Resend OTP in " + millisUntilFinished / 1000 + " sec");
                resendTicks++;
            }

            // A finished countdown enables the resend button again, and so does a failed request.
            // Both resend paths disable it before sending.
            @Override
            public void onFinish() {
                resendButton.setText(labels.getLabel("btn_resend_otp"));
                resendButton.getBackground().setTint(getColor(R.color.enabled_button_color));
                resendButton.setEnabled(true);

                // Clears any typed OTP so the next OTP must be entered fresh.
                otpInput.setText("");
                // Replaces the first-time listener. A resend goes through resendOtp, which reuses
                // the txnId, timestamp and reshash of the previous OTP request instead of making
                // new ones. It also skips the location check.
                resendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (CommonUtils.isNetworkConnected(context)) {
                                resendButton.getBackground().setTint(getColor(R.color.disabled_button_color));
                                resendButton.setEnabled(false);
                                resendOtp();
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
     * Returns true when neither axis moved more than touchSlop. With down at (10, 10) and up at
     * (150, 250), dx is 140 and passes, but dy is 240, which is over 200, so the result is false;
     * a move of exactly 200 still counts as a tap.
     */
    private boolean isWithinTapSlop(float downX, float upX, float downY, float upY) {
        float deltaX = Math.abs(downX - upX);
        float deltaY = Math.abs(downY - upY);
        return !(deltaX > touchSlop) && !(deltaY > touchSlop);
    }

    /**
     * Set to this activity in onCreate and passed to every store, dialog and request.
     */
    Context context;
    SharedPreferences prefs;
    GpsTracker locationHelper;
    /**
     * Must run before any showProgress call, since both progress helpers skip a null dialog. The
     * dialog cannot be cancelled, so the back key cannot hide it while a request is pending.
     */
    private void createProgressDialog() {
        progressDialog = new Dialog(context);
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    /**
     * Static and shared between instances; each onCreate replaces it with a dialog bound to the
     * new activity.
     */
    private static Dialog progressDialog;
    QuestionDatabase questionStore;
    /**
     * Sets up the stores, preferences, location helper, views and labels, and the device values in
     * AppConstants. It then builds and encrypts the SMS auth text and wires the button listeners.
     * The progress dialog is created before any listener can call showProgress.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        context = this;
        questionStore = new QuestionDatabase(this);

        userStore = new UserSetDatabase(context);
        appConfigStore = new AppConfigDatabase(context);

        // Besides app settings, these preferences hold the latitude and longitude saved by
        // requestOtpWithLocation and the aes_key saved by saveUserData.
        prefs = getSharedPreferences(AppConstants.PREFS_NAME,MODE_PRIVATE);

        locationHelper = new GpsTracker(context);

        headerText = findViewById(R.id.tv_verification_header);
        RelativeLayout rootView = findViewById(R.id.rl_RootVerification);
        loadingDots = findViewById(R.id.loading_sms);
        resendButton = findViewById(R.id.btn_request_otp);
        verifyOtpButton = findViewById(R.id.btn_verify_Otp);
        verifySmsButton = findViewById(R.id.btn_verify_sms);
        otpInput = findViewById(R.id.ed_Enter_Otp);
        loadingDots.setVisibility(View.GONE);


        smsBoldText = findViewById(R.id.tv_sms_bold);
        requestText = findViewById(R.id.tv_Request);
        smsText = findViewById(R.id.tv_Sms);
        labels = new LabelDatabase(context);
        headerText.setText(labels.getLabel("lbl_verification_title"));
        smsText.setText(labels.getLabel("lbl_sms_charges"));
        requestText.setText(labels.getLabel("lbl_try_otp"));
        resendButton.setText(labels.getLabel("btn_request_otp"));
        otpInput.setHint(labels.getLabel("tf_ph_enter_otp"));




        // The bold span covers characters 55 to 59 of this label, with the end excluded. The label
        // text must have at least 60 characters, or setSpan throws IndexOutOfBoundsException.
        String smsHint = labels.getLabel("lbl_sms_hint");
        SpannableString smsHintSpan = new SpannableString(smsHint);
        smsHintSpan.setSpan(new StyleSpan(Typeface.BOLD), 55, 60, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        smsBoldText.setText(smsHintSpan);

        // Stored globally so requestRegister can send them later as serial and device.
        AppConstants.androidId = getAndroidId();
        AppConstants.deviceModel = getDeviceName();

        getIntent().getStringExtra("user_type");
        // Signer id and mobile come from the starting intent; if either extra is absent, string
        // concatenation writes the text "null" into authText.
        signerId=getIntent().getStringExtra("signer_id");
        mobile=getIntent().getStringExtra("mobile");

        // Compact 14-digit stamp from year to seconds, kept separate from the timestamp field that
        // the server requests use.
        AppConstants.timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        authText = "u="+signerId+"|m="+mobile+"|t="+AppConstants.timestamp;
        copiedTextField = findViewById(R.id.et_copied_text);

        // encryptDerived gets the mobile number as its second argument and "hex" as its third. Its
        // result, with the fixed prefix, is both shown in copiedTextField and kept as smsMessage
        // for the send button.
        Encryptor encryptor = new Encryptor(VerificationActivity.this);
        String encData = null;
        try {
            encData = encryptor.encryptDerived(authText,mobile,"hex");
            copiedTextField.setText("ACME APP "+encData);
            smsMessage = "ACME APP "+encData;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        createProgressDialog();

        verifyButton = findViewById(R.id.btn_verification);
        // Gives manual press feedback by swapping colours on down and up, and calls performClick
        // only when the finger stayed within touchSlop.
        verifyButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();

                        verifyButton.setBackgroundColor(getResources().getColor(R.color.Darkblue));
                        verifyButton.setTextColor(getResources().getColor(R.color.colorWhite));

                        break;
                    case MotionEvent.ACTION_UP:
                        float upX = event.getX();
                        float upY = event.getY();

                        verifyButton.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                        verifyButton.setTextColor(getResources().getColor(R.color.Darkblue));

                        if (isWithinTapSlop(downX, upX, downY, upY)) {
                            verifyButton.performClick();

                        }
                        break;
                }
                // Stops the parent from taking over the gesture after it starts. Returning false
                // lets the button's own touch handling run as well.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // Hidden from the start; its click handler opens local authentication directly, without
        // any server call.
        verifyButton.setVisibility(View.GONE);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VerificationActivity.this, LocalAuthenticationActivity.class);
                startActivity(intent);
            }
        });

        // Asks the server to confirm the SMS the user sent, but only with network and a location
        // provider, because the request carries coordinates.
        verifySmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(CommonUtils.isNetworkConnected(context))
                {
                    if(locationHelper.canGetLocation()) {
                        requestSmsVerify();
                    }else {
                        GpsTracker.showSettingsAlert(context);
                    }
                }else {
                    CommonUtils.showNoInternetDialog(context);
                }
            }
        });

        verifyOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try
                {
                    // Accepts six or more characters. The length test runs on the untrimmed text,
                    // and trimming happens only when otp is stored.
                    if(!otpInput.getText().toString().isEmpty() && otpInput.getText().toString().length() >= 6)
                    {
                        if(CommonUtils.isNetworkConnected(context))
                        {
                            if(locationHelper.canGetLocation()) {
                                otp = otpInput.getText().toString().trim();
                                submitOtp();
                            }else{
                                GpsTracker.showSettingsAlert(context);
                            }
                        }else {
                            CommonUtils.showNoInternetDialog(context);
                        }
                    }else {
                        CommonUtils.showAlertDialog(context,getString(R.string.otp_validation_error_message));
                    }
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
        });




        sendSmsButton = findViewById(R.id.btn_Copy_text);
        sendSmsButton.setText(labels.getLabel("btn_sendsms"));
        sendSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CommonUtils.isNetworkConnected(context))
                {
                    // Passes the prebuilt encrypted body. A network check happens here even though
                    // the SMS itself goes through the device's messaging app.
                    sendVerificationSms(smsMessage);
                }else{
                    CommonUtils.showNoInternetDialog(context);
                }

            }
        });




        // First-time OTP request. The button is disabled before sending and enabled again by an
        // error reply, a failed OTP reply or the end of the resend countdown.
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try
                {
                    if(CommonUtils.isNetworkConnected(context))
                    {
                        if(locationHelper.canGetLocation()) {
                            resendButton.getBackground().setTint(getColor(R.color.disabled_button_color));
                            resendButton.setEnabled(false);
                            requestOtpWithLocation();
                        }else {
                            GpsTracker.showSettingsAlert(context);
                        }
                    }else{
                        CommonUtils.showNoInternetDialog(context);
                    }
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Each time the activity comes to the front, the screen returns to the OTP layout, with the
     * SMS views hidden and the OTP request views shown. If the SMS composer was just launched, the
     * five-second countdown then shows verifySmsButton again, and the flag is cleared so it runs
     * once per send.
     */
    @Override
    protected void onResume() {
        super.onResume();
        smsText.setVisibility(View.GONE);
        sendSmsButton.setVisibility(View.GONE);
        verifySmsButton.setVisibility(View.GONE);
        requestText.setVisibility(View.VISIBLE);
        resendButton.setVisibility(View.VISIBLE);
        if(smsSent)
        {
            startVerifySmsCountdown();
            smsSent = false;
        }
    }

    /**
     * Opens an SMS composer addressed to a fixed number with the given body. smsSent is set only
     * when some app can handle the intent, so onResume starts the verify countdown only after a
     * real launch.
     */
    public void sendVerificationSms(String message)
    {
        Uri uri = Uri.parse("smsto:" + "55555");
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
        smsIntent.putExtra("sms_body", message);
        if (smsIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(smsIntent);
            smsSent = true;
        }
    }

    String userId;
    String qid;
    String question;
    String description;
    String ansFrequency;
    String ansCount;
    String priority;
    String endDate;
    String questionCreationDate;
    String createdBy;
    String lastUpdated;
    String state;
    String district;
    /**
     * Server-format timestamp ("yyyy-MM-dd HH:mm:ss") set by requestSmsVerify and
     * requestOtpWithLocation, and reused unchanged by resendOtp, submitOtp and requestRegister.
     */
    String timestamp;
    /**
     * Last coordinates read for a request; requestRegister may instead fill them from the values
     * saved in preferences.
     */
    double latitude;
    double longitude;
    /**
     * Builds a pipe-separated plain text with a new txnId, timestamp and the current coordinates,
     * encrypts it with encryptDerived keyed on AppConstants.userId, and posts it under the name
     * "OtpSmsVerify". The reply goes to handleSmsVerifyResponse.
     */
    private void requestSmsVerify() {

        showProgress();
        latitude = locationHelper.getLatitude();
        longitude = locationHelper.getLongitude();
        timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

        // The transaction id is the user id followed by a generated suffix. It is kept in the
        // field so validation and registration reuse it.
        txnId = AppConstants.userId+AppConstants.generateTxnSuffix();

        String data = "usr_id="+AppConstants.userId+"|client_ip="+getIpAddress()+"|mobile="+AppConstants.mobile+
                "|user_type="+AppConstants.userType+"|txn="+txnId+"|msg_ts="+timestamp+
                "|app=VLEAPP|loc=Delhi|geo="+latitude+","+longitude;

        Encryptor encryptor = new Encryptor(context);
        String encData = null;
        try {
            // If encryption throws, encData stays null, and JSONObject.put with a null value
            // leaves req_data out of the body.
            encData = encryptor.encryptDerived(data,AppConstants.userId,"");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Every encryptDerived request uses the same envelope: usr_id in clear, client_id "NA",
        // and the encrypted text as req_data.
        JSONObject jsonData = new JSONObject();


        try {
            jsonData.put("usr_id",AppConstants.userId);
            jsonData.put("client_id","NA");
            jsonData.put("req_data",encData);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        ApiClient.postRequest(context, txnId, this, jsonData,
                "OtpSmsVerify", ApiUrls.otpSmsUrl);
    }

    /**
     * Set by requestSmsVerify, requestOtpWithLocation and requestQuestions; it is also the id
     * stored in the new user record.
     */
    String txnId;
    /**
     * reshash from the last successful OTP reply, sent back by resendOtp.
     */
    String resHash;
    /**
     * Because it posts under "RequestOtp", its reply also goes through handleRequestOtpResponse,
     * which restarts the countdown and replaces resHash with the new value.
     */
    private void resendOtp() throws NoSuchAlgorithmException
    {
        showProgress();

        String data = "usr_id="+AppConstants.userId+"|client_ip="+getIpAddress()+
                "|user_type="+AppConstants.userType+"|txn="+txnId+"|ts="+timestamp +
                "|channel=M"+"|reshash="+resHash+"|app=VLEAPP|loc=City|";

        Encryptor encryptor = new Encryptor(context);
        String encData = encryptor.encryptDerived(data,AppConstants.userId,"");
        JSONObject jsonData = new JSONObject();

        try
        {
            jsonData.put("usr_id",AppConstants.userId);
            jsonData.put("client_id","NA");
            jsonData.put("req_data",encData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.postRequest(context, txnId, this, jsonData,
                "RequestOtp", ApiUrls.otpUrl);

    }
    /**
     * First OTP request. It saves the current coordinates to preferences with commit, which writes
     * at once, so requestRegister can fall back to them when location is later unavailable. It
     * also creates a new timestamp and txnId and sends reshash=NA, since no earlier reply exists.
     */
    private void requestOtpWithLocation() throws NoSuchAlgorithmException
    {
        showProgress();
        latitude = locationHelper.getLatitude();
        longitude = locationHelper.getLongitude();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("latitude",String.valueOf(latitude));
        editor.putString("longitude",String.valueOf(longitude));
        editor.commit();
        timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        txnId = AppConstants.userId+AppConstants.generateTxnSuffix();


        String data = "ts="+timestamp+"|user_type="+AppConstants.userType+"|client_ip="+getIpAddress()+
                "|txn="+txnId+"|channel=M|usr_id="+AppConstants.userId+"|app=VLEAPP"+
                "|reshash=NA"+"|loc=New Delhi";

        Encryptor encryptor = new Encryptor(context);
        String encData = encryptor.encryptDerived(data,AppConstants.userId,"");

        JSONObject jsonData = new JSONObject();
        try
        {
            jsonData.put("usr_id",AppConstants.userId);
            jsonData.put("client_id","NA");
            jsonData.put("req_data",encData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.postRequest(context, txnId, this, jsonData,
                "RequestOtp", ApiUrls.otpUrl);



    }
    /**
     * Last decrypted reply text, overwritten by each handler. Every handler's name check matches
     * the name onSuccess routed on, so it is always replaced before it is parsed.
     */
    String resData;
    /**
     * Requires res_code, res_msg and res_data in the reply; a missing one throws JSONException,
     * which is only printed. Code "000" leads to registration, "705" shows the server message, and
     * any other code falls back to the OTP request layout.
     */
    private void handleSmsVerifyResponse(String result,String requestName)
    {
        hideProgress();
        try {
            JSONObject jsonObject = new JSONObject(result);
            String res_code = jsonObject.getString("res_code");
            String res_msg = jsonObject.getString("res_msg");
            String encryptedData = jsonObject.getString("res_data");

            if (res_code.equals("000")) {
                Decryptor decryptor = new Decryptor(context);

                if (requestName.equals("OtpSmsVerify")) {
                    resData = decryptor.decryptDerived(encryptedData, AppConstants.userId, "");
                }

                JSONObject jsonOtpObject = new JSONObject();
                // Decrypted replies have the form "key=value|key=value". A value is everything
                // after the first '=', so "k=" gives an empty value and "k=a=b" keeps "a=b". A
                // segment without '=' gets an empty value, and a repeated key keeps its last value.
                String[] dataArray = resData.split("\\|");
                for (String s : dataArray) {
                    String[] keyValue = s.split("=", 2);
                    jsonOtpObject.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
                }
                // A reply without a checksum throws here, and the catch then skips registration.
                checksum =  jsonOtpObject.getString("checksum");

                // Registration shows no progress of its own, because the dialog was hidden at the
                // top of this handler.
                requestRegister();

            }else if(res_code.equals("705"))
            {
                CommonUtils.showAlertDialog(context,res_msg);
            }
            else {
                // An unknown code moves the user to the OTP route by showing its views and hiding
                // the SMS ones.
                smsText.setVisibility(View.GONE);
                sendSmsButton.setVisibility(View.GONE);
                verifySmsButton.setVisibility(View.GONE);
                requestText.setVisibility(View.VISIBLE);
                resendButton.setVisibility(View.VISIBLE);

            }
        } catch (JSONException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
    /**
     * A successful reply starts the resend countdown, shows the OTP field and keeps the reshash
     * for a later resend. On failure the message is shown and the resend button is enabled again.
     */
    private void handleRequestOtpResponse(String result,String requestName)
    {
        hideProgress();
        try {
            JSONObject jsonObject = new JSONObject(result);
            String res_code = jsonObject.getString("res_code");
            String res_msg = jsonObject.getString("res_msg");
            // client_id is required even though it is not used; if it is absent, the catch leaves
            // the resend button disabled.
            String client_id =  jsonObject.getString("client_id");
            String encryptedData = jsonObject.getString("res_data");

            if(res_code.equals("000"))
            {
                // The countdown and OTP views are started before the reply is decrypted, so they
                // run even if reading reshash later fails.
                startResendCountdown();
                otpInput.setVisibility(View.VISIBLE);
                verifyOtpButton.setVisibility(View.VISIBLE);

                Decryptor decryptor = new Decryptor(context);

                if (requestName.equals("RequestOtp")) {
                    resData = decryptor.decryptDerived(encryptedData, AppConstants.userId, "");
                }

                JSONObject jsonOtpObject = new JSONObject();
                String[] dataArray = resData.split("\\|");
                for (String s : dataArray) {
                    String[] keyValue = s.split("=", 2);
                    jsonOtpObject.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
                }

                resHash = jsonOtpObject.getString("reshash");
                // Enables verification again after a validation failure had disabled it.
                verifyOtpButton.setEnabled(true);
            }else
                {
                    CommonUtils.showAlertDialog(context,res_msg);
                    resendButton.getBackground().setTint(getColor(R.color.enabled_button_color));
                    resendButton.setEnabled(true);
                }
        } catch (JSONException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
    /**
     * Taken from the SMS verify or OTP validate reply and sent in the Register request.
     */
    String checksum;
    /**
     * On "000", reads the checksum from the decrypted reply and registers. Any other code disables
     * verification and shows a dialog that cannot be cancelled. Its OK button hides the OTP field
     * and verify button, so the user must request a new OTP, which shows them again.
     */
    private void handleValidateResponse(String result,String requestType)
    {
        hideProgress();
        try {

            JSONObject jsonObject = new JSONObject(result);
            String res_code = jsonObject.getString("res_code");
            String res_msg = jsonObject.getString("res_msg");
            String encryptedData = jsonObject.getString("res_data");

            if(res_code.equals("000")){

                Decryptor decryptor = new Decryptor(context);
                if(requestType.equals("Validate"))
                {
                    resData = decryptor.decryptDerived(encryptedData, AppConstants.userId,"");
                }

                JSONObject jsonData = new JSONObject();
                String[] dataArray = resData.split("\\|");

                for(String s: dataArray)
                {
                    String[] keyValue = s.split("=", 2);
                    jsonData.put(keyValue[0],keyValue.length > 1 ? keyValue[1] : "");
                }

                checksum = jsonData.getString("checksum");
                requestRegister();
            }else {
                verifyOtpButton.setEnabled(false);


                final Dialog dialog = new Dialog(VerificationActivity.this);
                dialog.setContentView(R.layout.alert_dialog);
                TextView errorMessageView = dialog.findViewById(R.id.tv_error);
                MaterialButton okButton = dialog.findViewById(R.id.mb_okay);
                dialog.getWindow().setBackgroundDrawable(getDrawable(R.drawable.dialog_corner_bg));
                errorMessageView.setText(res_msg);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        verifyOtpButton.setVisibility(View.GONE);
                        otpInput.setVisibility(View.GONE);
                    }
                });
                dialog.setCancelable(false);
                dialog.show();
            }
        } catch (JSONException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Filled from the intent, then overwritten by saveUserData and by the user record reads in
     * requestMasterConfig and requestQuestions.
     */
    String mobile;
    /**
     * Sends device and network details with the checksum, reusing the txnId and timestamp of the
     * request that produced the checksum. The reply goes to handleRegisterResponse.
     */
    private void requestRegister() throws NoSuchAlgorithmException {



        if(locationHelper.canGetLocation()) {
            latitude = locationHelper.getLatitude();
            longitude = locationHelper.getLongitude();
        }else {
            // Falls back to the last saved coordinates; if none were ever saved, the default "0.0"
            // gives 0.0 for both.
            latitude = Double.parseDouble(prefs.getString("latitude","0.0"));
            longitude = Double.parseDouble(prefs.getString("longitude","0.0"));
        }



        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        wifiManager.getConnectionInfo();

        String mac = getMacAddress();


        // Device values come from AppConstants, set in onCreate. mac is empty when no wlan0
        // address is found, and a null IP address appears as the text "null".
        String data = "usr_id=" + AppConstants.userId + "|mobile=" + AppConstants.mobile + "|msg_ts=" + timestamp +
                "|serial=" + AppConstants.androidId+"|mac="+mac + "|user_type=" + AppConstants.userType +
                "|geo_lat=" + latitude + "|geo_long=" + longitude + "|device=" + AppConstants.deviceModel + "|txn=" + txnId +
                "|app_ver=" + AppConstants.appVersion + "|checksum=" + checksum + "|client_ip=" + getIpAddress() + "|loc=ass|city=asa|";

        Encryptor encryptor = new Encryptor(context);
        String encData = encryptor.encryptDerived(data, AppConstants.userId, "");

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("usr_id", AppConstants.userId);
            jsonData.put("client_id", "NA");
            jsonData.put("req_data", encData);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        ApiClient.postRequest(context, txnId, this, jsonData, "Register", ApiUrls.registerUrl);
    }

    /**
     * Store of user records, read by the config and question requests and added to once the config
     * reply arrives.
     */
    UserSetDatabase userStore;
    AppConfigDatabase appConfigStore;
    List<UserRecord> userList;
    String userGroup;
    /**
     * These user fields are filled by saveUserData from the Register reply and written into a
     * UserRecord in handleConfigResponse. The requests that follow reload them from the store.
     */
    String hashKey;
    String applicantName;
    String gender;
    String dob;
    String email;
    String stateCode;
    String districtCode;
    String locType;
    String aesKey;
    String token;
    String empId;
    String empGroup;
    String vleGroup;
    String creationDate;
    String privateKey;
    String publicKey;
    String stateCharge;

    String qtype;
    String sno;
    String title;
    String displayDate;
    String postedBy;
    /**
     * Reloads the user fields from every stored record; the loop leaves the last record's values,
     * and an empty store keeps those saveUserData set. The payload is encrypted with the user's
     * aesKey, wrapped by encodeWithLength with the token, and posted as "master/config". The
     * transaction id here is local, so txnId keeps the registration value.
     */
    private void requestMasterConfig() throws NoSuchAlgorithmException {
        Hasher hasher = new Hasher();
        userList = userStore.getAll();
        for(UserRecord userRecord : userList)
        {
            userId = userRecord.getUsrId();
            hashKey = userRecord.getHashKey();
            stateCode = userRecord.getStateCode();
            districtCode = userRecord.getDistrictCode();
            aesKey = userRecord.getAesKey();
            token = userRecord.getToken();
            mobile = userRecord.getMobile();
        }

        String txn = mobile+AppConstants.generateTxnSuffix();
        String msgTimeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

        String payload = "usr_id="+userId+"|hash_key="+hashKey+"|data_set=VLEAPP|txn="+txn+"|ts="+ msgTimeStamp+"|";

        Encryptor encryptor = new Encryptor(VerificationActivity.this);
        String encryptedPayload = encryptor.encryptWithKey(payload,aesKey,"");

        JSONObject jsonData = new JSONObject();
        try {

            jsonData.put("req_data", hasher.encodeWithLength(encryptedPayload, token));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Hands the same key to ApiClient before the request is posted.
        ApiClient.masterConfigKey = aesKey;
        ApiClient.postRequest(context, txn, this, jsonData,
                "master/config", ApiUrls.masterConfigUrl);
    }

    /**
     * Uses the same record loading and encryption as requestMasterConfig, but overwrites txnId
     * with the mobile number plus a new suffix. It asks for the QUESTION data set with sno 0 and
     * rec_cnt 25, and the reply goes to handleQuestionsResponse.
     */
    private void requestQuestions() throws NoSuchAlgorithmException
    {
        Hasher hasher = new Hasher();
        String msgTimeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

        userList = userStore.getAll();
        for(UserRecord userRecord : userList)
        {
            userId = userRecord.getUsrId();
            hashKey = userRecord.getHashKey();
            stateCode = userRecord.getStateCode();
            districtCode = userRecord.getDistrictCode();
            aesKey = userRecord.getAesKey();
            token = userRecord.getToken();
            mobile = userRecord.getMobile();
        }

        // Runs after handleConfigResponse has stored a record, so mobile and the key fields come
        // from the store.
        txnId = mobile+AppConstants.generateTxnSuffix();

        String payload = "usr_id="+userId+"|hash_key="+hashKey+"|user_type="+AppConstants.userType+"|state_code="+stateCode+"|district_code="+
                districtCode+"|sno=0"+"|rec_cnt=25"+"|txn="+txnId+"|ts="+msgTimeStamp+"|data_set=QUESTION|";

        Encryptor encryptor = new Encryptor(VerificationActivity.this);
        String encryptedPayload = encryptor.encryptWithKey(payload,aesKey,"");

        JSONObject jsonData = new JSONObject();
        try {

            jsonData.put("req_data", hasher.encodeWithLength(encryptedPayload, token));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.postRequest(context, txnId, this, jsonData,
                "Question", ApiUrls.fetchUrl);


    }

    /**
     * Every key listed below must be present. getString throws at the first missing key, and the
     * exception is passed on, so the caller does not go on with the fields half filled.
     */
    private void saveUserData(String resData) throws JSONException {
        JSONObject jsonData = new JSONObject();
        String[] dataArray = resData.split("\\|");

            for (String s : dataArray) {
                String[] keyValue = s.split("=", 2);
                try {
                    // Splits each segment at its first '=', as in the other handlers, so a value
                    // may itself contain '='.
                    jsonData.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        try {
            userId = jsonData.getString("usr_id");
            userGroup = jsonData.getString("user_group");
            hashKey = jsonData.getString("hash_key");
            applicantName = jsonData.getString("applicant_name");
            gender = jsonData.getString("gender");
            dob = jsonData.getString("dob");
            mobile = jsonData.getString("mobile");
            email = jsonData.getString("email");
            stateCode = jsonData.getString("state_code");
            districtCode = jsonData.getString("district_code");
            locType = jsonData.getString("loc_type");
            aesKey = jsonData.getString("aeskey");
            token = jsonData.getString("token");
            empId = jsonData.getString("emp_id");
            empGroup = jsonData.getString("emp_group");
            vleGroup = jsonData.getString("vle_group");
            creationDate = jsonData.getString("creation_date");
            lastUpdated = jsonData.getString("last_updated");
            state = jsonData.getString("state");
            district = jsonData.getString("district");
            privateKey = jsonData.getString("private_key");
            publicKey = jsonData.getString("public_key");
            stateCharge = jsonData.getString("state_charge");
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

        // The key is saved to preferences only when the reply carries a non-empty aeskey.
        if (!aesKey.isEmpty()) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("aes_key", aesKey);
            editor.commit();
        }

    }
    /**
     * Decrypts with aesKey and takes the text after "res_data=", then drops its last character.
     * For a decrypted text "res_code=000|res_data={...}|", this leaves "{...}" for the JSON
     * parser. The decrypted text must contain "res_data=". All ten config keys are required, and
     * only a "000" code stores data and moves on to the questions request.
     */
    private void handleConfigResponse(String result,String requestType)
    {
        try {

            JSONObject jsonObject = new JSONObject(result);
            String res_code = jsonObject.getString("res_code");
            String res_msg = jsonObject.getString("res_msg");
            String encryptedData = jsonObject.getString("res_data");
            String appStage = "";
            if (res_code.equals("000")) {

                Decryptor decryptor = new Decryptor(context);
                if (requestType.equals("master/config")) {
                    resData = decryptor.decryptWithKey(encryptedData, aesKey, "");
                }

                String[] configData =  resData.split("res_data=");

                resData = configData[1];
                String configJson = resData.substring(0,resData.length()-1);

                JSONObject configObject = new JSONObject(configJson);
                String sno = configObject.getString("sno");
                String appName = configObject.getString("app_name");
                String appMenu = configObject.getString("app_menu");
                String appVer = configObject.getString("app_ver");
                String masterData = configObject.getString("master_data");
                String appFunction = configObject.getString("app_function");
                String appReverify = configObject.getString("app_reverify");
                String apiPullset = configObject.getString("api_pullset");
                String apiDelay = configObject.getString("api_delay");
                String otherSet = configObject.getString("other_set");

                userList = userStore.getAll();
                // With records present, only the stage of the last one is read, and a stage of "0"
                // is moved to 2. With none, a record is built from the fields saveUserData filled,
                // with stage "2" and the registration txnId.
                if(userList.size() != 0)
                {
                    for(UserRecord userRecord :userList) {
                        appStage = userRecord.getAppStage();
                    }
                    if(appStage.equals("0")) {
                        userStore.updateAppStage(2);
                    }
                }else
                {
                    userStore.add(new UserRecord(this.userId,this.userGroup,this.hashKey,this.applicantName,this.gender,this.dob,
                            this.mobile,this.email,this.stateCode,this.districtCode,this.locType,this.aesKey,
                            this.token,this.empId,this.empGroup,this.vleGroup,this.creationDate,this.lastUpdated,
                            this.state,this.district,privateKey,publicKey, txnId, "2", stateCharge));
                }

                int masterConfigs = appConfigStore.getAppConfigs().size();

                // The app config is saved only when none is stored, so the first config received
                // is kept.
                if(masterConfigs == 0){
                    appConfigStore.saveAppConfig(new AppConfig(appName, appMenu,appVer, masterData,
                            appFunction,appReverify, apiPullset, apiDelay, otherSet));
                }

                requestQuestions();


            }else {
                CommonUtils.showAlertDialog(context,res_msg);
            }
        } catch (JSONException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
    /**
     * On "000", decrypts the reply, saves the user fields and requests the master config. If
     * saveUserData throws for a missing key, the catch here stops the flow before the config
     * request.
     */
    private void handleRegisterResponse(String result,String requestType)
    {
        hideProgress();
        try {
            JSONObject jsonObject = new JSONObject(result);
            String res_code = jsonObject.getString("res_code");
            String res_msg = jsonObject.getString("res_msg");
            String encryptedData = jsonObject.getString("res_data");

            if (res_code.equals("000")) {

                Decryptor decryptor = new Decryptor(context);
                if (requestType.equals("Register")) {
                    resData = decryptor.decryptDerived(encryptedData, AppConstants.userId, "");

                }

                saveUserData(resData);

                requestMasterConfig();

            } else {

                CommonUtils.showAlertDialog(context,res_msg);
            }
        }catch (JSONException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds one Question row per array element. Success, failure and a reply that cannot be read
     * all open LocalAuthenticationActivity, so a failed fetch does not stop setup.
     */
    private void handleQuestionsResponse(String result,String requestType)
    {
        try {

            JSONObject jsonObject = new JSONObject(result);
            String res_code = jsonObject.getString("res_code");
            jsonObject.getString("res_msg");
            String encryptedData = jsonObject.getString("res_data");

            if (res_code.equals("000")) {

                Decryptor decryptor = new Decryptor(context);
                // Uses the aesKey loaded by requestQuestions, not the derived key used for the
                // earlier replies.
                resData = decryptor.decryptWithKey(encryptedData, aesKey,"");
                // Same extraction as for the config reply: take the text after "res_data=" and
                // drop its final character before parsing it as a JSON array.
                String[] parts =  resData.split("res_data=");
                resData = parts[1];
                String questionsJson = resData.substring(0,resData.length()-1);

                JSONArray jsonArray = new JSONArray(questionsJson);
                // Every element must have all thirteen keys. A missing key stops the loop, rows
                // added before it stay stored, and the catch still opens local authentication.
                for(int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject questionObject = jsonArray.getJSONObject(i);
                    AppLogger.debug("Questions", String.valueOf(questionObject));
                    sno = questionObject.getString("sno");
                    qid = questionObject.getString("qid");
                    qtype = questionObject.getString("qtype");
                    title = questionObject.getString("title");
                    description = questionObject.getString("description");
                    question = questionObject.getString("question");
                    ansFrequency = questionObject.getString("ans_frequency");
                    ansCount = questionObject.getString("ans_count");
                    priority = questionObject.getString("priority");
                    endDate = questionObject.getString("end_date");
                    questionCreationDate = questionObject.getString("creation_date");
                    displayDate = questionObject.getString("display_date");
                    postedBy = questionObject.getString("posted_by");

                    questionStore.add(new Question(this.sno,this.qid,this.qtype,this.title,this.question,this.ansFrequency,
                            this.ansCount,this.priority,this.endDate,this.questionCreationDate,this.displayDate,this.postedBy,
                            this.description));
                }

                hideProgress();

                Intent intent = new Intent(VerificationActivity.this,LocalAuthenticationActivity.class);
                startActivity(intent);

            }else {
                // The local authentication setup opens even when the questions could not be fetched
                hideProgress();
                Intent intent = new Intent(VerificationActivity.this,LocalAuthenticationActivity.class);
                startActivity(intent);
            }
        } catch (JSONException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            hideProgress();
            startActivity(new Intent(VerificationActivity.this,LocalAuthenticationActivity.class));
        }
    }


    /**
     * Sends the hex SHA-256 of the typed OTP instead of the OTP itself. It reuses the txnId and
     * timestamp of the OTP request, so it must follow a successful OTP request, and it posts under
     * "Validate".
     */
    private void submitOtp() throws NoSuchAlgorithmException
    {
        showProgress();
        latitude = locationHelper.getLatitude();
        longitude = locationHelper.getLongitude();

        String data = "usr_id=" + AppConstants.userId + "|user_type=" + AppConstants.userType + "|txn=" + txnId + "|ts=" + timestamp +
                "|otphash=" + sha256(otp) + "|app=VLEAPP|channel=M|loc=City" + "|geo=" + latitude + "," + longitude +
                "|client_ip=" + getIpAddress() + "|";

        Encryptor encryptor = new Encryptor(context);
        String encData = encryptor.encryptDerived(data, AppConstants.userId, "");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("usr_id", AppConstants.userId);
            jsonObject.put("client_id", "NA");
            jsonObject.put("req_data", encData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.postRequest(context, txnId, this, jsonObject, "Validate", ApiUrls.otpValidateUrl);

    }


    /**
     * Trimmed OTP text, set by the verify button just before submitOtp.
     */
    String otp;


    /**
     * Upper-cases only the first character, so "abc" becomes "Abc". Text already starting with a
     * capital is returned as is, and null or empty gives "".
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
     * Avoids repeating the maker. With manufacturer "maker" and model "maker M1", the result is
     * "Maker M1". With model "M1", the result is "Maker-M1".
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
     * Reads Settings.Secure.ANDROID_ID, the first time only when a telephony service exists, and
     * again when the first result is null or empty. The value may still be null, and it is sent as
     * serial.
     */
    public String getAndroidId()
    {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager != null ? Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) : null;

        if (deviceId == null || deviceId.length() == 0) {
            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns lowercase hex, two
     * digits per byte, so a byte 0x0A becomes "0a" and the result has 64 characters. A null input
     * throws inside the try and returns null.
     */
    public static String sha256(final String base) {
        try{
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            final byte[] hash = digest.digest(base.getBytes());
            final StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < hash.length; i++) {
                final String hex = Integer.toHexString(0xff & hash[i]);
                if(hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            return hexString.toString();
        } catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first non-loopback IPv4 address on any interface, in dotted form, or null when
     * there is none or the interfaces cannot be listed.
     */
    public String getIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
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
     * Routes each reply by the exact name passed to postRequest; a name not listed here is
     * ignored.
     */
    @Override
    public void onSuccess(String output,String requestType) {

        if (requestType.equals("OtpSmsVerify")) {
            handleSmsVerifyResponse(output, requestType);
        } else if (requestType.equals("RequestOtp")) {
            handleRequestOtpResponse(output, requestType);
        } else if (requestType.equals("Validate")) {
            handleValidateResponse(output, requestType);
        } else if (requestType.equals("Register")) {
            handleRegisterResponse(output, requestType);
        } else if (requestType.equals("master/config")) {
            handleConfigResponse(output, requestType);
        } else if (requestType.equals("Question")) {
            handleQuestionsResponse(output, requestType);
        }

    }

    /**
     * Hides the progress dialog for every failed request. The error text is not shown, and the
     * other buttons stay as they were.
     */
    @Override
    public void onError(String error, String tag) {
        hideProgress();
        // A failed OTP request enables the resend button again, which was disabled on the tap.
        if (tag.equals("RequestOtp")) {
            resendButton.getBackground().setTint(getColor(R.color.enabled_button_color));
            resendButton.setEnabled(true);
        }
    }
}
