/*
 * Shows OTP messages for the locally stored user account in a pull-to-refresh list, fetched from a
 * server and cached in a local OTP store. On creation with a network, it first requests a message
 * template if none is stored; the template reply saves the template and then chains into the pull.
 * The pull reply is decrypted, each record is filled into its app's template, the cache is
 * replaced, the list is redrawn in reversed store order and OtpService is started. A refresh pulls
 * again only after the configured interval, and OtpList events received between onStart and onStop
 * replace the shown list.
 */
package in.gov.daltafen.cscapp.fragments;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.gov.daltafen.cscapp.Activities.AppConstants;
import in.gov.daltafen.cscapp.Services.OtpList;
import in.gov.daltafen.cscapp.Services.OtpService;
import in.gov.daltafen.cscapp.adapters.MessageOptAdapter;
import in.gov.daltafen.cscapp.crypto.Decryptor;
import in.gov.daltafen.cscapp.crypto.Encryptor;
import in.gov.daltafen.cscapp.crypto.Hasher;
import in.gov.daltafen.cscapp.database.appconfig.AppConfig;
import in.gov.daltafen.cscapp.database.appconfig.AppConfigDatabase;
import in.gov.daltafen.cscapp.database.label.LabelDatabase;
import in.gov.daltafen.cscapp.database.otp.OtpDatabase;
import in.gov.daltafen.cscapp.database.template.MessageTemplate;
import in.gov.daltafen.cscapp.database.template.TemplateDatabase;
import in.gov.daltafen.cscapp.database.userset.UserRecord;
import in.gov.daltafen.cscapp.database.userset.UserSetDatabase;
import in.gov.daltafen.cscapp.model.MessageItem;
import in.gov.daltafen.cscapp.network.listener.ResponseListener;
import in.gov.daltafen.cscapp.network.endpoint.ApiUrls;
import in.gov.daltafen.cscapp.network.client.ApiClient;
import in.gov.daltafen.cscapp.utils.CommonUtils;
import in.gov.daltafen.vlesurvey.R;

import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own swipe listener and as the ResponseListener for both server requests, telling the
 * replies apart by tag.
 */
public class OtpFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ResponseListener {

    private RecyclerView messageRecyclerView;

    private MessageOptAdapter otpAdapter;
    /**
     * Scratch holder for the decrypted reply text, which is cut down in place to just its res_data
     * payload.
     */
    private String decryptedResponse;

    /**
     * The list handed to the adapter; each reload replaces it with a new list rather than changing
     * it in place.
     */
    private List<MessageItem> otpMessages;
    private TextView emptyText;
    private Context context;
    private View rootView;
    private Dialog progressDialog;
    private SwipeRefreshLayout refreshLayout;
    private OtpDatabase otpStore;
    private UserSetDatabase accountStore;
    private TemplateDatabase templateStore;
    private LabelDatabase labels;
    private List<UserRecord> accounts;
    private Intent serviceIntent;

    /**
     * Credentials of the stored account, filled by requestPull or requestMsgTemplate; cipherKey is
     * later reused to decrypt the matching reply, so a request must run before its response is
     * handled.
     */
    private String userId,userType,hashKey,cipherKey,signKey,txnBase,transactionId;
    /**
     * Minimum number of seconds between pulls on refresh, parsed from the app config; it stays 0
     * if the config is missing or unparsable, so every refresh then pulls.
     */
    private int refreshInterval;
    private AppConfigDatabase configStore;
    private String configJson;

    /**
     * Reassigned in onCreateView to the activity's own preferences; the editor and the read in
     * onRefresh both use those, and they hold the last pull time.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    @Override
    public void onSuccess(String response, String tag) {
        // Tags must match the ones passed to ApiClient.postRequest in requestPull and
        // requestMsgTemplate.
        if (tag.equals("Pull")) {
            // The spinner is stopped whatever the reply contains, before any parsing.
            stopRefreshing();
            handlePullResponse(response);

        }else if (tag.equals("Msgtemplate")) {
            // Only requestMsgTemplate creates this dialog, so only this tag dismisses it.
            progressDialog.dismiss();
            handleMsgTemplateResponse(response,tag);
        }
    }

    @Override
    public void onError(String response, String tag) {
        // Any failed request ends the spinner; only the template request also has a progress
        // dialog to close.
        stopRefreshing();
        if (tag.equals("Msgtemplate")) {
            progressDialog.dismiss();
        }
    }

    /**
     * Decrypts the template reply, keeps its ts as the template time, stores the template and then
     * starts the pull. A res_code other than 000 ends the chain with no message to the user.
     */
    private void handleMsgTemplateResponse(String response, String tag) {
        try {
            JSONObject json = new JSONObject(response);
            String res_code = json.getString("res_code");
            String res_msg = json.getString("res_msg");
            String res_data = json.getString("res_data");

            if (res_code.equals("000")) {

                // Uses the cipherKey that requestMsgTemplate has just set.
                decryptedResponse = new Decryptor(context).decryptWithKey(res_data, cipherKey, "");
                JSONObject responseParams = new JSONObject();
                // The decrypted text is pipe-separated key=value pairs; they are split only to
                // read ts, and the JSON payload is taken out separately below.
                String[] pairs = decryptedResponse.split("\\|");
                for (String pair : pairs) {
                    String[] kv = pair.split("=");
                    responseParams.put(kv[0], kv[1]);
                }
                String timestamp = responseParams.getString("ts");
                // Takes the text after 'res_data=' and drops the last character, the trailing
                // pipe; for 'ts=T|res_data={"app":"A"}|' this leaves '{"app":"A"}'.
                String[] responseParts = decryptedResponse.split("res_data=");
                decryptedResponse = responseParts[1];
                decryptedResponse = decryptedResponse.substring(0, decryptedResponse.length() - 1);

                JSONObject templateJson = new JSONObject(decryptedResponse);
                String app = templateJson.getString("app");
                String msg_tpl = templateJson.getString("msg_tpl");
                String active_status = templateJson.getString("active_status");

                templateStore.saveTemplate(new MessageTemplate(msg_tpl,app,timestamp,active_status));

                // Chains into the pull now that a template exists.
                requestPull();

            }
        } catch (JSONException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

    }

    /**
     * Decrypts the pulled records, replaces the cached OTP store with them, fills each record into
     * a template and redraws the list.
     */
    private void handlePullResponse(String response) {

        String loc,app,address,creation_date,validity,totp,sno,usr_id;

        try {
            JSONObject json = new JSONObject(response);
            String res_code = json.getString("res_code");
            String res_msg = json.getString("res_msg");
            String res_data = json.getString("res_data");

            if (res_code.equals("000")) {

                decryptedResponse=new Decryptor(context).decryptWithKey(res_data,cipherKey, "");
                // Same payload extraction as for the template reply: the text after 'res_data='
                // minus the trailing pipe, here a JSON array of records.
                String[] responsePullParts = decryptedResponse.split("res_data=");
                decryptedResponse = responsePullParts[1];
                decryptedResponse = decryptedResponse.substring(0, decryptedResponse.length() - 1);

                if (decryptedResponse != null) {
                    emptyText.setVisibility(View.GONE);
                    JSONArray messageArray = new JSONArray(decryptedResponse);
                    // The cache is cleared only when records arrive, so an empty array keeps the
                    // earlier messages.
                    if(messageArray.length()>0){
                        otpStore.deleteAll();
                    }
                    // Loaded once before the loop, because the templates do not change while
                    // records are processed.
                    List<MessageTemplate> templates = templateStore.getAllTemplates();

                    for (int i = 0; i < messageArray.length(); i++) {

                        JSONObject jsonArrayObject = messageArray.getJSONObject(i);
                        sno = jsonArrayObject.getString("sno");
                        usr_id = jsonArrayObject.getString("usr_id");
                        totp = jsonArrayObject.getString("totp");
                        address = jsonArrayObject.getString("address");
                        app = jsonArrayObject.getString("app");
                        loc = jsonArrayObject.getString("loc");
                        creation_date = jsonArrayObject.getString("creation_date");
                        validity = jsonArrayObject.getString("validity");

                        String message = "";
                        String template = "";

                        // the template of the message's app wins, otherwise the last template seen is used
                        for (MessageTemplate storedTemplate:templates) {
                            if (storedTemplate.getApp().equalsIgnoreCase(app)) {
                                template = storedTemplate.getMsgTpl();
                                break;
                            }
                            message = storedTemplate.getMsgTpl();

                        }
                        if(!template.isEmpty()) {
                            message = template;
                        }
                        // replace swaps every occurrence; for example, 'OTP <otp> valid
                        // <validity>' with totp 123456 and validity 10 becomes 'OTP 123456 valid
                        // 10'. With no stored templates the message stays empty.
                        message = message.replace("<otp>", totp);
                        message = message.replace("<validity>", validity);

                        // Each row is tagged with the current user and with the transaction id of
                        // the pull request that fetched it.
                        MessageItem otpMessage = new MessageItem(sno, userId,transactionId,message,address,
                                app,loc,creation_date,validity);
                        otpStore.add(otpMessage);

                        // Last pull time, written in the format onRefresh parses back; it is
                        // written once per record, so an empty array leaves the old value.
                        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                        preferencesEditor.putString("TimeStamp",timestamp);
                        preferencesEditor.commit();

                    }

                    // Re-read from the store rather than built in memory, so the list shows
                    // exactly what was saved.
                    otpMessages = otpStore.getAll();

                    if (otpMessages.size() > 0) {
                        Collections.reverse(otpMessages);
                        messageRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        otpAdapter = new MessageOptAdapter(rootView.getContext(), otpMessages);
                        messageRecyclerView.setAdapter(otpAdapter);
                        emptyText.setVisibility(View.GONE);
                    }

                    // start the OTP service, unless the screen has gone before the reply came
                    // (its onDestroy, which stops the service, has then already run)
                    if (getActivity() != null) {
                        serviceIntent = new Intent(getActivity(), OtpService.class);
                        getActivity().startService(serviceIntent);
                    }

                }
            }

        }catch (JSONException | NoSuchAlgorithmException e){
            e.printStackTrace();
        }
    }

    /**
     * Creates the stores and views, then loads content. Online, it requests a template first when
     * none is stored, otherwise it pulls directly; offline, it shows only cached messages, and the
     * empty label stays visible if there are none. It needs context to be set first, as
     * onCreateView does.
     */
    private void setupViews(View v) {
        preferences = getActivity().getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        refreshLayout = v.findViewById(R.id.pullToRefresh);
        accountStore = new UserSetDatabase(context);
        templateStore = new TemplateDatabase(v.getContext());
        otpStore = new OtpDatabase(context);
        accounts = new ArrayList<>();

        refreshLayout.setOnRefreshListener(this);
        messageRecyclerView = v.findViewById(R.id.rv_message_otp);
        emptyText = v.findViewById(R.id.tv_pull);

        labels = new LabelDatabase(context);
        emptyText.setText(labels.getLabel("alert_empty_otp"));
        otpMessages = new ArrayList<>();

        if (CommonUtils.isNetworkConnected(context)) {
            try {
                List<MessageTemplate> templates = templateStore.getAllTemplates();
                if (templates.size() == 0) {
                    requestMsgTemplate();
                } else {
                    requestPull();
                }

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        } else {
            otpMessages = otpStore.getAll();
            if (otpMessages.size() > 0) {
                Collections.reverse(otpMessages);
                messageRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                otpAdapter = new MessageOptAdapter(v.getContext(), otpMessages);
                messageRecyclerView.setAdapter(otpAdapter);
                emptyText.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Matches by fully qualified class name against the running services that ActivityManager
     * reports.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the encrypted PULL request; the reply comes back through onSuccess or onError with
     * the tag 'Pull'.
     */
    private void requestPull() throws NoSuchAlgorithmException {

        Hasher hashGenerator = new Hasher();

        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

        // Reads every stored account and keeps the fields of the last one; with no accounts, the
        // fields keep their earlier values, which are null on the first call.
        for (UserRecord user : accounts = accountStore.getAll()) {
            userId = user.getUsrId();
            hashKey = user.getHashKey();
            userType = user.getUserGroup();
            cipherKey = user.getAesKey();
            signKey = user.getToken();
            txnBase = user.getMobile();
        }

        String mode = "PULL";
        String sno = "0";
        String rec_cnt = "25";

        // Stored in the field so that handlePullResponse can tag each saved message with it.
        transactionId = txnBase + AppConstants.generateTxnSuffix();
        // Pipe-separated key=value pairs ending in a pipe, the same shape the replies are parsed
        // in.
        String plainText = "usr_id=" + userId + "|hash_key=" + hashKey + "|user_type=" + userType + "|mode=" + mode + "|sno=" + sno + "|rec_cnt=" + rec_cnt + "|txn=" + transactionId + "|ts=" + timeStamp + "|";
        String encryptedText = new Encryptor(context).encryptWithKey(plainText,cipherKey, "");

        JSONObject params = new JSONObject();

        try {
            // The value that Hasher.encodeWithLength builds from the ciphertext and signKey is the
            // only field sent.
            params.put("req_data", hashGenerator.encodeWithLength(encryptedText,signKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.postRequest(context,transactionId,this, params, "Pull", ApiUrls.pullUrl);
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then sends a MSGTPL data-set request to
     * the master config URL; the dialog stays up until onSuccess or onError with the tag
     * Msgtemplate dismisses it.
     */
    private void requestMsgTemplate() throws NoSuchAlgorithmException {
        progressDialog = new Dialog(context);
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.setCancelable(false);
        // A transparent window background, so only the dialog layout itself shows.
        progressDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();

        Hasher hashGenerator = new Hasher();

        for (UserRecord user : accounts = accountStore.getAll()) {
            userId = user.getUsrId();
            hashKey = user.getHashKey();
            userType = user.getUserGroup();
            cipherKey = user.getAesKey();
            signKey = user.getToken();
            txnBase = user.getMobile();
        }

        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        String dataset = "MSGTPL";

        // A local variable, unlike in requestPull, so the transactionId field keeps the pull's
        // value.
        String transactionId = txnBase + AppConstants.generateTxnSuffix();
        String plainText = "usr_id=" + userId + "|hash_key=" + hashKey + "|data_set=" + dataset + "|txn=" + transactionId + "|ts=" + timestamp + "|";
        String encryptedText = new Encryptor(context).encryptWithKey(plainText,cipherKey, "");

        JSONObject params = new JSONObject();

        try {
            params.put("req_data", hashGenerator.encodeWithLength(encryptedText,signKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.postRequest(context,transactionId,this, params, "Msgtemplate", ApiUrls.masterConfigUrl);
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_otp, container, false);
        // context comes from the inflated view and must be set before setupViews, which uses it
        // for the stores and the network check.
        context = rootView.getContext();

        setupViews(rootView);

        List<AppConfig> configValues;
        configStore = new AppConfigDatabase(rootView.getContext());
        configValues = configStore.getAppConfigs();

        // Keeps the api delay JSON of the last config row; for example, {"refresh":"60"} makes a
        // refresh wait 60 seconds between pulls.
        for (AppConfig config:configValues) {
            configJson = config.getApiDelay();
        }
        String refreshValue;
        if (configJson != null) {
            try {
                JSONObject json = new JSONObject(configJson);
                refreshValue = json.getString("refresh");
                try {
                    refreshInterval = Integer.parseInt(refreshValue);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Replaces the named preferences set in setupViews; from here on, the TimeStamp written
        // after a pull goes to these activity preferences, which onRefresh also reads.
        preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        return rootView;
    }

    void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so OtpList events posted while stopped are not delivered
        // to this fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the OTP service that handlePullResponse started, and only if it is running.
        if (isServiceRunning(OtpService.class)) {
            getActivity().stopService(new Intent(getActivity(), OtpService.class));
        }
    }

    @Override
    public void onRefresh() {

        otpMessages = otpStore.getAll();
        if (otpMessages.size() == 0) {
            if (CommonUtils.isNetworkConnected(rootView.getContext())) {
                try {
                    requestPull();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            } else {

                stopRefreshing();
                CommonUtils.showNoInternetDialog(context);
            }
        } else {
            // pull again only once the configured refresh interval (seconds) has passed
            long seconds = 0;
            String previousTimestamp = getActivity().getPreferences(Context.MODE_PRIVATE).getString("TimeStamp", "");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date currentTimestamp = new Date();

            try {
                // If TimeStamp is missing, parsing '' throws and seconds stays 0, so the pull is
                // skipped unless refreshInterval is 0.
                Date previousDate = format.parse(previousTimestamp);
                long diff = currentTimestamp.getTime() - previousDate.getTime();
                seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // For example, with an interval of 60 and a last pull 45 seconds ago, 45 < 60, so only
            // the spinner stops; at 60 seconds or more it pulls.
            if (seconds < refreshInterval) {
                stopRefreshing();
            } else {
                if (CommonUtils.isNetworkConnected(rootView.getContext())) {
                    try {
                        requestPull();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    // Keeps the spinner showing until onSuccess or onError stops it.
                    refreshLayout.setRefreshing(true);
                } else {

                    stopRefreshing();
                    CommonUtils.showNoInternetDialog(context);
                }
            }
        }
    }

    /**
     * Delivered on the main thread, so the list views can be changed directly; the empty label's
     * visibility is left unchanged here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtpEvent(OtpList event) {

        // Reversed like the lists loaded from the store.
        otpMessages = event.getOtps();
        Collections.reverse(otpMessages);
        messageRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A new adapter for each event, as in the other reload paths.
        otpAdapter = new MessageOptAdapter(rootView.getContext(), otpMessages);
        messageRecyclerView.setAdapter(otpAdapter);
    }
}
