/*
 * Shows a screen that requests one-time codes from a server, displays the current code with a
 * countdown, and lists the codes saved so far. When the view is built, it reads the validity time
 * and limits from the config table, then checks the stored day count and hour count to decide
 * whether the generate button is usable. If a code was saved less than 120 seconds ago, its
 * countdown resumes. A tap encrypts a '|'-joined request with the last profile's keys and posts
 * it; onSuccess decrypts the reply, and parseOtpResponse shows and saves the code, updates both
 * counters and starts a timer. The SharedPreferences keys SecondGet, otpp and timestamp carry the
 * active code across view rebuilds, and both timers clear SecondGet and otpp when they finish.
 */
package in.gov.daltafen.cscapp.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.gov.daltafen.cscapp.Activities.AppConstants;
import in.gov.daltafen.cscapp.adapters.SecureCodeAdapter;
import in.gov.daltafen.cscapp.crypto.Hasher;
import in.gov.daltafen.cscapp.crypto.Decryptor;
import in.gov.daltafen.cscapp.crypto.Encryptor;
import in.gov.daltafen.cscapp.database.appconfig.AppConfigDatabase;
import in.gov.daltafen.cscapp.database.appconfig.AppConfig;
import in.gov.daltafen.cscapp.data.securecount.CountRecord;
import in.gov.daltafen.cscapp.data.securecount.SecureCountDatabase;
import in.gov.daltafen.cscapp.database.hour.HourDatabase;
import in.gov.daltafen.cscapp.database.hour.HourRecord;
import in.gov.daltafen.cscapp.database.label.LabelDatabase;
import in.gov.daltafen.cscapp.database.securecode.SecureCodeDatabase;
import in.gov.daltafen.cscapp.database.userset.UserRecord;
import in.gov.daltafen.cscapp.database.userset.UserSetDatabase;
import in.gov.daltafen.cscapp.model.ContactInfo;
import in.gov.daltafen.cscapp.network.client.ApiClient;
import in.gov.daltafen.cscapp.network.listener.ResponseListener;
import in.gov.daltafen.cscapp.network.endpoint.ApiUrls;
import in.gov.daltafen.cscapp.utils.CommonUtils;
import in.gov.daltafen.vlesurvey.R;

import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCodeFragment extends Fragment implements ResponseListener {
    /**
     * Rows read from the secure-code table for the history list. Both populateHistory and
     * refreshHistory replace this list with a fresh read.
     */
    List<ContactInfo> otpRecords;
    /**
     * Raw JSON text from the config row's reverify field, holding the secure_hour and secure_day
     * entries.
     */
    String limitsJson;
    /**
     * Count from the last row of the day-count table, read while the view is built and compared
     * against the daily thresholds.
     */
    int attemptCount;
    private TextView otpText;
    private TextView timestampText, historyTitleText, emptyHistoryText;
    private RecyclerView historyList;
    private LabelDatabase labels;
    SecureCodeDatabase otpRecordStore;
    LinearLayout warningLayout;
    private TextView timerText;
    private ImageButton reloadButton;
    private RelativeLayout otpButton;
    /**
     * tickCount goes up once per countdown tick. validityMillis is the "secure" delay from config
     * times 1000, and it stays 0 when that value is missing or not numeric.
     */
    int tickCount, validityMillis;
    /**
     * Opened on the activity's "pref" file. It keeps SecondGet (generation time), otpp (the code)
     * and timestamp, so an open countdown can be resumed when the view is rebuilt.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * resHash is set from the reply's "reshash" value and saved with each history row.
     */
    String  secureHour, secureDay, resHash;
    UserSetDatabase profileStore;
    List<UserRecord> profiles;
    /**
     * Set from the last profile row in requestOtp. encKey is used both to encrypt the request and
     * to decrypt the reply, so the two must match.
     */
    String userCode, userId,encKey, secretKey, txnId, requestParams,
            encryptedRequest, decryptedData, timeoutJson,
            validitySeconds;
    /**
     * Time the request was built, in yyyy-MM-dd HH:mm:ss format. It is put into the validity label
     * under <date>, not the time the reply arrived.
     */
    private String requestTime;
    SecureCountDatabase attemptStore;
    List<CountRecord> attempts;
    HourDatabase hourlyLog;
    List<HourRecord> hourlyEntries;
    private TextView generateOtpLabel, secureHintText;
    AppConfigDatabase configStore;
    /**
     * Kept so the timers, network callbacks and history methods can reach the context and views
     * after onCreateView returns.
     */
    View rootView;
    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_code, container, false);
        // getActivity() must be non-null here, which holds while the fragment is creating its
        // view.
        prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Must run before the count checks below, because it creates attemptStore and the views
        // this method reads and changes.
        bindViews(rootView);
        configStore = new AppConfigDatabase(rootView.getContext());
        hourlyLog = new HourDatabase(rootView.getContext());
        List<AppConfig> configs = configStore.getAppConfigs();
        // With several config rows, the loop keeps the values from the last row.
        for(AppConfig config : configs){
            limitsJson = config.getAppReverify();
            timeoutJson = config.getApiDelay();
        }
            // The "secure" entry must be a whole number of seconds. For example, "120" gives
            // validityMillis 120000, which startOtpTimer counts down from.
            if(timeoutJson != null){
                try {
                    JSONObject json = new JSONObject(timeoutJson);
                    validitySeconds = json.getString("secure");
                    try{
                        int secure = Integer.parseInt(validitySeconds);
                        validityMillis = (secure*1000);
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        // secure_hour and secure_day are only read and checked as numbers here. The thresholds
        // applied below are fixed in the code.
        if(limitsJson != null){
            try {
                JSONObject json = new JSONObject(limitsJson);
                secureHour = json.getString("secure_hour");
                secureDay = json.getString("secure_day");
                try{
                    Integer.parseInt(secureHour);
                    Integer.parseInt(secureDay);
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        List<HourRecord> hourlyLogs = hourlyLog.getAllHours();
        // An empty hour table or an empty day table enables the button before the finer checks
        // below.
        if(hourlyLogs.size() == 0){
            otpButton.setEnabled(true);
        }
        List<CountRecord> countLogs = attemptStore.getAllRecords();
        if(countLogs.size() == 0){
            otpButton.setEnabled(true);
        }
        // timeStamp is clock time only (hh:mm a) for the hourly comparison. today (yyyy-MM-dd) is
        // compared with the stored count's date to tell whether that count belongs to the current
        // day.
        String timeStamp = new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date());
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        attempts = attemptStore.getAllRecords();
        if(attempts.size() != 0){
            timestampText.setVisibility(View.VISIBLE);
            String countDate="";
            // Only the last row's count and date survive the loop.
            for (CountRecord obj :attempts){
                attemptCount = obj.getCount();
                countDate = obj.getDate();
            }
            if(today.equals(countDate)){
                // More than 498 codes today locks the button for the rest of the day and hides the
                // timer.
                if(attemptCount > 498){
                    otpButton.setEnabled(false);
                    otpButton.setBackground(rootView.getContext().getResources().getDrawable(R.drawable.brown_bg));
                    timerText.setVisibility(View.GONE);
                }else{
                    // Takes the time and count of the last hour row, then measures how far apart
                    // that time and the current clock time are.
                    hourlyLogs = hourlyLog.getAllHours();
                    if(hourlyLogs.size() != 0){
                        hourlyEntries =new ArrayList<>();
                        String time =  "";
                        int hour=0;
                        hourlyEntries = hourlyLog.getAllHours();
                        for (HourRecord data : hourlyEntries){
                            time = data.getTime();
                            hour = data.getCount();
                        }
                        SimpleDateFormat format = new SimpleDateFormat("hh:mm a");
                        int hours = 0;
                        int min = 0;
                        try{
                            Date date1 = format.parse(time);
                            // Both strings parse onto the same base day, so only the time of day
                            // counts. Example: 10:15 AM to 11:20 AM gives 3,900,000 ms, so days 0,
                            // hours 1, min 5.
                            long difference = format.parse(timeStamp).getTime() - date1.getTime();
                            long days = difference / 86400000;
                            int diff =  (int) (difference - 86400000 * days);
                            hours = diff / 3600000;
                            min = (diff-hours*3600000)/60000;
                            // Across midnight the difference is negative. Example: 11:30 PM to
                            // 12:10 AM gives -84,000,000 ms, so hours -23 and min -20, and the
                            // sign flip makes hours 23.
                            hours = (hours < 0 ? -hours : hours);
                        }catch (ParseException e){
                            e.printStackTrace();
                        }
                        if(attemptCount  < 498){
                            // At least one whole hour since the last hour record means a new
                            // hourly window has started, so the button is enabled.
                            if(hours >= 1){
                                otpButton.setBackground(rootView.getContext().getResources().getDrawable(R.drawable.otp_button_back));
                                otpButton.setEnabled(true);
                            }else{
                                // More than 98 codes in the current hour locks the button. The
                                // saved code and time are cleared, so a later rebuild does not
                                // resume a countdown.
                                if(hour > 98){
                                    otpButton.setEnabled(false);
                                    otpButton.setAlpha(0.5F);
                                    otpButton.setBackground(rootView.getContext().getResources().getDrawable(R.drawable.brown_bg));
                                    timestampText.setVisibility(View.VISIBLE);
                                    timerText.setVisibility(View.INVISIBLE);
                                    // Writing "" to SecondGet is what the resume check below
                                    // treats as "no active code".
                                    prefsEditor.putString("SecondGet", "");
                                    prefsEditor.putString("otpp", "");
                                    prefsEditor.apply();
                                }else if(prefs != null){
                                    // Resume the countdown of an OTP generated less than 120 seconds ago
                                    String secondGet = prefs.getString("SecondGet", "");
                                    String savedOtp = prefs.getString("otpp", "");
                                    String savedTimestamp = prefs.getString("timestamp", "");
                                    // An empty SecondGet means no code is waiting. No view is
                                    // changed here, and the button keeps whatever state it already
                                    // has.
                                    if(!secondGet.equals("")){
                                        // This pattern must match the one parseOtpResponse uses to
                                        // write SecondGet. A parse failure leaves elapsed at 0, so
                                        // the full 120 seconds are counted again.
                                        SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date now = new Date();
                                        long elapsed = 0L;
                                        try{
                                            Date savedDate = fullFormat.parse(secondGet);
                                            long elapsedMillis = now.getTime() - savedDate.getTime();
                                            elapsed = TimeUnit.MILLISECONDS.toSeconds(elapsedMillis);
                                        }catch (ParseException e){
                                            e.printStackTrace();
                                        }
                                        // The saved code is older than 120 seconds, so its
                                        // countdown is not resumed and the button is enabled.
                                        if(elapsed > 120L){
                                            timerText.setVisibility(View.INVISIBLE);
                                            otpButton.setEnabled(true);
                                            otpButton.setBackground(rootView.getContext().getResources().getDrawable(R.drawable.otp_button_back));
                                            warningLayout.setVisibility(View.GONE);
                                        }else{
                                            timerText.setVisibility(View.VISIBLE);
                                            otpButton.setEnabled(false);
                                            // Adds three zeros to the seconds left to get
                                            // milliseconds. Example: elapsed 45 gives "75" then
                                            // "75000", a 75 s countdown.
                                            int remainingMillis = Integer.parseInt(String.valueOf(120L - elapsed).concat("000"));
                                            // Resumes the countdown with the remaining time.
                                            // onFinish clears the saved code in the same way
                                            // startOtpTimer does.
                                            new CountDownTimer(remainingMillis, 1000L) {
                                                @Override
                                                public void onFinish() {
                                                    prefsEditor.putString("SecondGet", "");
                                                    prefsEditor.putString("otpp", "");
                                                    prefsEditor.apply();
                                                    otpButton.setBackground(rootView.getContext().getResources().getDrawable(R.drawable.otp_button_back));
                                                    warningLayout.setVisibility(View.GONE);
                                                    otpButton.setEnabled(true);
                                                    timestampText.setVisibility(View.INVISIBLE);
                                                    otpText.setText(labels.getLabel("btn_ph_enc_otp"));
                                                    timerText.setVisibility(View.INVISIBLE);
                                                }
                                                @Override
                                                public void onTick(long millisUntilFinished) {
                                                    // The view was rebuilt, so each tick writes the
                                                    // saved code and its generation time back into the
                                                    // text fields.
                                                    otpText.setText(savedOtp);
                                                    otpButton.setBackground(rootView.getContext().getResources().getDrawable(R.drawable.brown_bg));
                                                    warningLayout.setVisibility(View.VISIBLE);
                                                    timestampText.setVisibility(View.VISIBLE);
                                                    timestampText.setText("Valid for 120 seconds. Generated on " + savedTimestamp);
                                                    long second = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                                                    timerText.setText(String.format("%d s", second));
                                                    tickCount++;
                                                }
                                            }.start();
                                        }
                                    }
                                }else{
                                    otpButton.setEnabled(true);
                                    otpButton.setBackground(rootView.getContext().getResources().getDrawable(R.drawable.otp_button_back));
                                    timerText.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    }
                }
            }else{
                // The stored count is from an earlier day, so today's limit has not been used and
                // the button is enabled.
                otpButton.setBackground(rootView.getContext().getResources().getDrawable(R.drawable.otp_button_back));
                otpButton.setEnabled(true);
            }

        }else{
            // No day count exists yet, so the button is enabled.
            otpButton.setBackground(rootView.getContext().getResources().getDrawable(R.drawable.otp_button_back));
            otpButton.setEnabled(true);
        }

        // The button is disabled on tap so a second tap cannot send a second request. It is
        // enabled again when there is no network, in onError, on a reply code other than "000", or
        // when the reply fails to parse.
        otpButton.setOnClickListener(new View.OnClickListener() {
            @Override
             public void onClick(View view) {
                otpButton.setEnabled(false);
                if (CommonUtils.isNetworkConnected(view.getContext())) {
                    try {
                        requestOtp();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                }else{
                    CommonUtils.showNoInternetDialog(view.getContext());
                    otpButton.setEnabled(true);
                }

            }
        });
        populateHistory(rootView);
        return rootView;
    }
    private void startOtpTimer(){
        // Counts down from the config validity (validityMillis), not the fixed 120 seconds the
        // resume path in onCreateView uses. It ticks every second.
        new CountDownTimer(validityMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick sets the warning, background and timestamp again, so the screen stays
                // in its locked look for the whole period.
                warningLayout.setVisibility(View.VISIBLE);
                otpButton.setBackground(rootView.getContext().getResources().getDrawable(R.drawable.brown_bg));
                timestampText.setVisibility(View.VISIBLE);
                long second = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                timerText.setText(String.format("%d s", second));
                tickCount++;
            }
            @Override
            public void onFinish() {
                otpButton.setEnabled(true);
                otpText.setText(labels.getLabel("btn_ph_enc_otp"));
                otpButton.setBackground(rootView.getContext().getResources().getDrawable(R.drawable.otp_button_back));
                warningLayout.setVisibility(View.GONE);
                timestampText.setVisibility(View.VISIBLE);
                timestampText.setText(labels.getLabel("lbl_generate_otp_hint"));
                timerText.setVisibility(View.INVISIBLE);
                // Clearing these keys stops a later rebuild from resuming a countdown that has
                // ended.
                prefsEditor.putString("SecondGet", "");
                prefsEditor.putString("otpp", "");
                prefsEditor.apply();
            }
        }.start();
    }
    /**
     * Besides finding the views, this creates the profile, count, label and secure-code stores
     * that the rest of the fragment uses, and fills the static texts from the label table.
     */
    private void bindViews(View rootView){
        profileStore = new UserSetDatabase(rootView.getContext());
        // attemptStore has to exist before onCreateView reads the day count, which is why it is
        // set up here rather than later.
        attemptStore = new SecureCountDatabase(rootView.getContext());
        profiles = new ArrayList<>();
        attempts = new ArrayList<>();
        otpRecords = new ArrayList<>();
        generateOtpLabel = rootView.findViewById(R.id.mb_message_code_generate_otp);
        otpButton = rootView.findViewById(R.id.rl_Otp_Button);
        warningLayout = rootView.findViewById(R.id.ll_warning);
        historyList = rootView.findViewById(R.id.rv_message_code);

        timerText = rootView.findViewById(R.id.tv_message_code_timer);
        timestampText = rootView.findViewById(R.id.tv_message_code_timestamp);
        otpText = rootView.findViewById(R.id.tv_message_code_otp);
        reloadButton = rootView.findViewById(R.id.im_btn_message_code_reload);
        emptyHistoryText = rootView.findViewById(R.id.tv_history_not_available);
        secureHintText = rootView.findViewById(R.id.tv_secure_hint);

        historyTitleText = rootView.findViewById(R.id.textview_History);
        labels = new LabelDatabase(rootView.getContext());

        otpRecordStore = new SecureCodeDatabase(rootView.getContext());
        reloadButton.setVisibility(View.GONE);
        secureHintText.setText(labels.getLabel("alert_secure_hint"));
        generateOtpLabel.setText(labels.getLabel("btn_generate_otp"));
        historyTitleText.setText(labels.getLabel("lbl_history_title"));
    }
    /**
     * Uses the last profile row's id and keys. With no rows these fields stay null, and string
     * concatenation writes them as "null". The '|'-joined plaintext is encrypted with encKey, then
     * wrapped with secretKey and sent as "req_data". requestTime is kept for the validity
     * text shown with the reply.
     */
    private void requestOtp() throws NoSuchAlgorithmException {
        Hasher crypto = new Hasher();
        String userType ;
        profiles = profileStore.getAll();
        for(UserRecord profile: profiles){
            userId =  profile.getUsrId();
            encKey = profile.getAesKey();
            secretKey =profile.getToken();
            userCode =profile.getMobile();
        }
        // The transaction id is the mobile value plus a generated suffix. It goes into the request
        // text and is also passed to ApiClient.
        txnId = userCode + AppConstants.generateTxnSuffix();
        requestTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        Encryptor encryptor = new Encryptor(getContext());
        // user_type comes from the AppConstants.PREFS_NAME file, not the "pref" file, and defaults
        // to "V" when it is absent.
        SharedPreferences preferences = getContext().getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        userType = preferences.getString("user_type", "V");
        requestParams ="usr_id="+userId+
                "|user_type="+userType+
                "|txn="+txnId+
                "|ts="+requestTime+
                "|channel="+"S"+
                "|reshash="+"NA"+
                "|app="+"VLEAPP"+
                "|loc=City|";
        // The plaintext ends with '|', so the last field "loc=City" is also closed by a separator.
        encryptedRequest = encryptor.encryptWithKey(requestParams, encKey, "");
        JSONObject jsonObject = new JSONObject();
        try {
            // If this put throws, the error is only printed and the request is still posted
            // without a req_data field.
            jsonObject.put("req_data",crypto.encodeWithLength(encryptedRequest, secretKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The "SecureCode" tag is how onSuccess picks out this request's reply.
        ApiClient.postRequest(rootView.getContext(), txnId, this, jsonObject, "SecureCode", ApiUrls.pullSecureUrl);
    }
    @Override
    public void onSuccess( String  response,String tag) {
        // Replies with any other tag are ignored, and the button stays disabled for them.
        if (tag.equals("SecureCode")) {
            try {
                JSONObject responseJson = new JSONObject(response);
                String res_code = responseJson.getString("res_code");
                String res_msg = responseJson.getString("res_msg");
                String res_data = responseJson.getString("res_data");
                // Only res_code "000" is handled. Any other code only enables the button again.
                if (res_code.equals("000")) {
                    Decryptor decryptor = new Decryptor(rootView.getContext());
                    // Decrypts with the same encKey the request was encrypted with. The result is
                    // '|'-separated text for parseOtpResponse.
                    decryptedData = decryptor.decryptWithKey(res_data, encKey, "");
                    parseOtpResponse(decryptedData);
                } else {
                    otpButton.setEnabled(true);
                }
            } catch (JSONException | NoSuchAlgorithmException e) {
                e.printStackTrace();
                otpButton.setEnabled(true);
            }
        }
    }
    /**
     * Any network failure only enables the button again. Counters, preferences and history are
     * left unchanged.
     */
    @Override
    public void onError( String response, String tag) {
        otpButton.setEnabled(true);
    }
    /**
     * Turns the decrypted reply into key/value pairs, shows and stores the code, then updates the
     * day and hour counters and starts a timer. The branch taken depends on whether today's count
     * exists, how much of the hour has passed, and the limits.
     */
    private void parseOtpResponse(String response) {
        JSONObject responseValues;
        try {
            responseValues = new JSONObject();
            // Response is '|' separated key=value pairs; "==" inside values is kept while splitting
            String escapedResponse = response.replaceAll( "==" , ":" );
            StringTokenizer responseTokens = new StringTokenizer(escapedResponse, "|");
            while (responseTokens.hasMoreTokens()) {
                // StringTokenizer skips empty tokens, so "||" or a trailing '|' adds no key. If a
                // value has a single '=', only its text up to that '=' is kept.
                StringTokenizer keyValTokens = new StringTokenizer(responseTokens.nextToken(), "=");
                String key = keyValTokens.nextToken();
                String value = "";
                // A key with no value, such as "key=", is stored with "".
                if(keyValTokens.hasMoreTokens()){
                    value = keyValTokens.nextToken();
                }
                responseValues.put(key, value.replaceAll(":", "=="));
            }
            // getString throws JSONException when any of these keys is missing. That skips
            // everything below, so nothing is shown, saved, counted or timed for this response,
            // and the button is enabled again.
            String totpCode = responseValues.getString("totp");
            String transactionId = responseValues.getString("txn");
            resHash = responseValues.getString("reshash");
            String responseCode = responseValues.getString("respCode");
            // The code is shown before any counter checks, so it appears even on the paths below
            // that lock the button.
            otpText.setText(totpCode);
            String validityText = labels.getLabel("lbl_secure_validitity");
            // Example: validitySeconds "120" turns <validity> into "120 seconds".
            validityText = validityText.replace("<validity>",  validitySeconds+" seconds");
            validityText = validityText.replace("<date>", requestTime);
            timestampText.setText(validityText);
            String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
            // Written in the same yyyy-MM-dd HH:mm:ss pattern that onCreateView parses to work out
            // the seconds elapsed.
            String secondGet = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
            prefsEditor.putString("SecondGet",  secondGet);
            prefsEditor.putString("otpp",  totpCode);
            prefsEditor.putString("timestamp",  timestamp);
            prefsEditor.apply();
            // Every reply that parses gets a history row here, whatever the limits decide below.
            otpRecordStore.insertSecureCode(new ContactInfo(totpCode, timestamp, transactionId, userId, responseCode, resHash));
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
            String timeStamp = new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date());
            String date="";
            int dayCount = 0;
            // First code ever saved: the day count starts at 1. The timer starts only if the hour
            // table is empty too; otherwise no hour row is added and no timer starts.
            if(attemptStore.getAllRecords().size() == 0){
                attemptStore.saveRecord(new CountRecord(1, today));
                if(hourlyLog.getAllHours().size() == 0){
                    hourlyLog.saveHour(new HourRecord(1, timeStamp, today));
                    otpButton.setEnabled(false);
                    timerText.setVisibility(View.VISIBLE);
                    startOtpTimer();
                }
            }else{
                // Like onCreateView, only the last count row's value and date are used.
                attempts = attemptStore.getAllRecords();
                for (CountRecord obj :attempts){
                    dayCount = obj.getCount();
                    date = (obj.getDate());
                }
                // A stored date equal to today means the counts go up. Any other date resets both
                // tables in the branch at the end.
                if(today.equals(date)){
                    List<HourRecord> hours = new ArrayList<>();
                    String time =  "";
                    int hour=0;
                    hours = hourlyLog.getAllHours();
                    for (HourRecord data : hours){
                        time = data.getTime();
                        hour = data.getCount();
                    }
                    // This uses the same clock-time arithmetic as when the view is built. If the
                    // hour table is empty, time stays "" and parsing fails, which leaves
                    // elapsedHours at 0, so this generation is treated as falling in the same hour.
                    SimpleDateFormat format = new SimpleDateFormat("hh:mm a");
                    int elapsedHours = 0;
                    int min = 0;
                    try{
                        Date date1 = format.parse(time);
                        long difference = format.parse(timeStamp).getTime() - date1.getTime();
                        long days = difference / 86400000;
                        int diff =  (int) (difference - 86400000 * days);
                        elapsedHours = diff / 3600000;
                        min = (diff-elapsedHours*3600000)/60000;
                        elapsedHours = (elapsedHours < 0 ? -elapsedHours : elapsedHours);
                    }catch (ParseException e){
                        e.printStackTrace();
                    }
                    // dayCount is the count before this code, so up to 499 earlier codes today
                    // still leads to counting this one.
                    if(dayCount < 499){
                        if(elapsedHours < 1){
                            int hourCount = 0;
                            // Within the same hour, up to 99 earlier codes lets this one run a
                            // countdown. Above that, both counters still go up, but the button
                            // locks with no timer.
                            if(hour <= 99){
                                hourCount = hour+1;
                                hourlyLog.updateCount(hourCount);
                                attemptStore.updateCount(dayCount+1);
                                timerText.setVisibility(View.VISIBLE);
                                otpButton.setEnabled(false);
                                startOtpTimer();
                            }else{
                                // The code is shown and counted, but the saved preferences are
                                // cleared, so no countdown resumes after a rebuild.
                                otpButton.setEnabled(false);
                                otpButton.setBackground(rootView.getContext().getResources().getDrawable(R.drawable.brown_bg));
                                hourCount = hour+1;
                                hourlyLog.updateCount(hourCount);
                                attemptStore.updateCount(dayCount+1);
                                timerText.setVisibility(View.INVISIBLE);
                                prefsEditor.putString("SecondGet", "");
                                prefsEditor.putString("otpp", "");
                                prefsEditor.apply();
                            }
                        }else{
                            // An hour or more has passed, so the count is read again before a new
                            // hourly window starts.
                            attempts = attemptStore.getAllRecords();
                            int latestCount =0;
                            for(CountRecord obj :attempts){
                                latestCount = obj.getCount();
                            }
                            // The hour table is cleared and replaced with a single row counting
                            // this code as 1, stamped with the current clock time.
                            if(latestCount <= 499){
                                hourlyLog.clearHours();
                                attemptStore.updateCount(dayCount+1);
                                HourDatabase hourStore = new HourDatabase(rootView.getContext());
                                hourStore.saveHour(new HourRecord(1, timeStamp,today));
                                timerText.setVisibility(View.VISIBLE);
                                otpButton.setEnabled(false);
                                startOtpTimer();
                            }else{
                                otpButton.setEnabled(false);
                                otpButton.setBackground(rootView.getContext().getResources().getDrawable(R.drawable.brown_bg));
                                timerText.setVisibility(View.INVISIBLE);
                                prefsEditor.putString("SecondGet", "");
                                prefsEditor.putString("otpp", "");
                                prefsEditor.apply();
                            }
                        }
                    }else{
                        timerText.setVisibility(View.INVISIBLE);
                        otpButton.setEnabled(false);
                        otpButton.setBackground(rootView.getContext().getResources().getDrawable(R.drawable.brown_bg));
                        prefsEditor.putString("SecondGet", "");
                        prefsEditor.putString("otpp", "");
                        prefsEditor.apply();
                    }
                }else{
                    // The stored count is from an earlier day, so both tables are emptied and
                    // restart at 1 for today before the timer starts.
                    hourlyLog.clearHours();
                    attemptStore.deleteAll();
                    HourDatabase hourStore = new HourDatabase(rootView.getContext());
                    hourStore.saveHour(new HourRecord(1, timeStamp,  today));
                    SecureCountDatabase countStore = new SecureCountDatabase(rootView.getContext());
                    countStore.saveRecord(new CountRecord(1, today));
                    timerText.setVisibility(View.VISIBLE);
                    otpButton.setEnabled(false);
                    startOtpTimer();
                }
            }
            // Runs after every counter branch so the new row appears in the list. It is skipped
            // only when parsing throws.
            refreshHistory(totpCode);
        } catch (JSONException e) {
            e.printStackTrace();
            otpButton.setEnabled(true);
        }
    }
    /**
     * Reloads all stored codes after a new one is saved and sets a new adapter, instead of adding
     * the single row to the old one.
     */
    private void refreshHistory(String totp) {
        otpRecords = otpRecordStore.getAllSecureCodes();
        if (otpRecords.size() == 0) {
            emptyHistoryText.setVisibility(View.VISIBLE);
        } else {
            emptyHistoryText.setVisibility(View.GONE);
            // Looks the list view up again from rootView. It is the same id that bindViews used.
            historyList = rootView.findViewById(R.id.rv_message_code);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(rootView.getContext());
            ((LinearLayoutManager) layoutManager).setReverseLayout(true);
            ((LinearLayoutManager) layoutManager).setStackFromEnd(true);
            // With reverse layout, the last row returned by the store is drawn first, at the top.
            historyList.setLayoutManager(layoutManager);
            SecureCodeAdapter adapter = new SecureCodeAdapter(rootView.getContext(), otpRecords);
            historyList.setAdapter(adapter);
        }
    }
    /**
     * Same list setup as refreshHistory. It runs once at view creation, after bindViews has
     * created otpRecordStore and historyList.
     */
    private void populateHistory(View rootView) {
        otpRecords = otpRecordStore.getAllSecureCodes();
        if (otpRecords.size() == 0) {
            emptyHistoryText.setVisibility(View.VISIBLE);
        } else {
            emptyHistoryText.setVisibility(View.GONE);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(rootView.getContext());
            ((LinearLayoutManager) layoutManager).setReverseLayout(true);
            ((LinearLayoutManager) layoutManager).setStackFromEnd(true);
            historyList.setLayoutManager(layoutManager);
            SecureCodeAdapter adapter = new SecureCodeAdapter(rootView.getContext(), otpRecords);
            historyList.setAdapter(adapter);
        }
    }
}
