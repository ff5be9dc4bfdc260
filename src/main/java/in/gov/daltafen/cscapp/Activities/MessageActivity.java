/*
 * Shows a list of notices. When the activity is created, it reads a refresh interval from the
 * launching intent's "api_delay" JSON. It then either fetches notices from the server when online
 * or shows those cached in NoticeDatabase. A fetch builds a pipe-separated request from the stored
 * user record, encrypts it and posts it through ApiClient. onSuccess decrypts the reply, replaces
 * the cache when the reply holds notices, stores the fetch time in the activity's own preferences
 * and starts MyService. Pull-to-refresh compares that stored time with refreshInterval to decide
 * whether to fetch again, and while started the activity also takes NoticeList events that replace
 * the shown list.
 */
package in.gov.daltafen.cscapp.Activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.gov.daltafen.cscapp.Services.MyService;
import in.gov.daltafen.cscapp.Services.NoticeList;
import in.gov.daltafen.cscapp.ui.adapter.MessageCardAdapter;
import in.gov.daltafen.cscapp.crypto.Decryptor;
import in.gov.daltafen.cscapp.crypto.Encryptor;
import in.gov.daltafen.cscapp.crypto.Hasher;
import in.gov.daltafen.cscapp.database.label.LabelDatabase;
import in.gov.daltafen.cscapp.database.notice.NoticeDatabase;
import in.gov.daltafen.cscapp.database.userset.UserSetDatabase;
import in.gov.daltafen.cscapp.database.userset.UserRecord;
import in.gov.daltafen.cscapp.model.device.DeviceInfo;
import in.gov.daltafen.cscapp.network.listener.ResponseListener;
import in.gov.daltafen.cscapp.network.client.ApiClient;
import in.gov.daltafen.cscapp.network.endpoint.ApiUrls;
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
 * ApiClient reports back through onSuccess and onError, and the swipe layout calls onRefresh; this
 * class is registered as both listeners.
 */
public class MessageActivity extends AppCompatActivity implements ResponseListener,SwipeRefreshLayout.OnRefreshListener {
    private TextView headerText;
    private TextView emptyText;
    private RecyclerView recyclerView;
    private MessageCardAdapter noticeAdapter;
    private List<DeviceInfo> notices;
    private Context context;
    private NoticeDatabase noticeStore;
    private ImageButton backButton;

    private LabelDatabase labelProvider;
    private Intent serviceIntent;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences appPrefs;
    private byte[] imageBytes;

    private SwipeRefreshLayout swipeRefresh;
    /**
     * Seconds, compared with diffInSeconds in onRefresh. It stays 0 when there is no "api_delay"
     * extra or its value fails to parse, so no refresh of a non-empty cache is ever skipped for
     * being too recent.
     */
    private int refreshInterval;
    private String  apiDelayJson;
    private String refreshValue;


    private String usrId;
    private String hashKey;
    private String stateCode;
    private String districtCode;

    private String txnId;
    /**
     * Set in fetchNotices and used again in onSuccess to decrypt the reply, so the reply is read
     * with the key of the latest request.
     */
    private String encryptionKey;
    private String dataKey;

    private UserSetDatabase userStore;
    private List<UserRecord> users;

    private String decryptedResponse;

    /**
     * Must run after onCreate assigns context, because LabelDatabase and NoticeDatabase are built
     * from it.
     */
    private void initViews(){
        userStore = new UserSetDatabase(this);
        users = new ArrayList<>();

        // The same per-activity file onRefresh reads "TimeStampMessage" from.
        prefs = getPreferences(MODE_PRIVATE);
        appPrefs = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        swipeRefresh = findViewById(R.id.pullToRefresh);
        swipeRefresh.setOnRefreshListener(this);

        backButton = findViewById(R.id.im_btn_back);
        recyclerView = findViewById(R.id.rv_message);
        headerText = findViewById(R.id.tv_screen_header);
        emptyText = findViewById(R.id.tv_empty_message);

        labelProvider = new LabelDatabase(context);
        headerText.setText(labelProvider.getLabel("lbl_message_title"));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        noticeStore= new NoticeDatabase(context);
        // Online, the list appears only later, when onSuccess handles the reply. Offline, the
        // cached notices are shown at once; with an empty cache no adapter is set and emptyText
        // stays visible.
        if (CommonUtils.isNetworkConnected(context)) {
            fetchNotices();
        }else {
            notices = noticeStore.getAllNotices();
            if(notices.size()>0){
                emptyText.setVisibility(View.GONE);
                // Reverses the order getAllNotices returns; onSuccess and onMessageEvent reverse
                // the same way, so every path shows the same order.
                Collections.reverse(notices);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                noticeAdapter = new MessageCardAdapter(context, notices);
                recyclerView.setAdapter(noticeAdapter);
            }
        }
    }
    /**
     * Matches by fully qualified class name against every service the ActivityManager reports as
     * running.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts one asynchronous request; nothing is returned, and the result arrives in onSuccess or
     * onError tagged "Fetch".
     */
    private void fetchNotices()
    {
        Hasher hasher=new Hasher();
        txnId = AppConstants.TXN_PREFIX+ AppConstants.generateTxnSuffix();

        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(
                new Date());

        users = userStore.getAll();
        // Only the last record's values survive the loop. With no records the fields keep their
        // earlier values, which start as null, and string concatenation then puts "null" into the
        // request.
        for (UserRecord user : users) {
            usrId = user.getUsrId();
            hashKey = user.getHashKey();
            stateCode=user.getStateCode();
            districtCode=user.getDistrictCode();
            encryptionKey = user.getAesKey();
            dataKey = user.getToken();
        }
        // An absent "user_type" is sent as an empty value, giving "user_type=|".
        String user_type=appPrefs.getString("user_type", "");

        // Pipe-separated key=value request, each pair ending in "|". It is AES-encrypted with
        // encryptionKey, then wrapped with dataKey by Hasher.encodeWithLength.
        String reqData="usr_id=" + usrId + "|" +
                "hash_key=" + hashKey + "|" +
                "user_type="+user_type+"|" +
                "state_code="+stateCode+"|" +
                "district_code="+districtCode+"|" +
                "sno=0|"+
                "rec_cnt=25|"+
                "txn=" + txnId + "|" +
                "ts=" + timeStamp+"|"+
                "data_set=NOTICE|";

        final Encryptor encryptor=new Encryptor(context);

        JSONObject jsonObject = new JSONObject();
        try {
            // If encryption or hashing throws, the trace is printed and the request is still
            // posted with a body that has no "req_data".
            String encryptedString = encryptor.encryptWithKey(reqData,encryptionKey,"");
            jsonObject.put("req_data", hasher.encodeWithLength(encryptedString, dataKey));
        } catch (JSONException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        ApiClient.postRequest(context, txnId, this,jsonObject, "Fetch", ApiUrls.fetchUrl);
    }
    private void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    /**
     * The spinner is stopped before the type check, so any reply ends the refresh; only "Fetch"
     * replies with res_code "000" change the list.
     */
    @Override
    public void onSuccess(String result, String type) {
        stopRefreshing();
        if (type.equals("Fetch")) {

            try {
                JSONObject object = new JSONObject(result);
                String res_code = object.getString("res_code");
                String res_msg = object.getString("res_msg");
                String res_data = object.getString("res_data");
                if (res_code.equals("000")) {
                    Decryptor decryptor = new Decryptor(context);
                    decryptedResponse = decryptor.decryptWithKey(res_data,encryptionKey,"");

                    notices = new ArrayList<>();

                    // Decrypted payload has the form "...res_data=<json array>|"
                    String response[] = decryptedResponse.split("res_data=");
                    // Keeps the text after the first "res_data=", and the substring drops its last
                    // character, the trailing "|". For example, "x=1|res_data=[{...}]|" becomes
                    // "[{...}]".
                    decryptedResponse = response[1];
                    String finalString = decryptedResponse.substring(0, decryptedResponse.length() - 1);

                    if (finalString != null) {
                        JSONArray jsonArray = new JSONArray(finalString);
                        // The cache is cleared only when the reply holds at least one notice, so
                        // an empty array leaves the previously stored notices in place.
                        if (jsonArray.length() > 0) {
                            noticeStore.clearNotices();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String sno = jsonObject.getString("sno");
                            String title = jsonObject.getString("title");
                            String notice = jsonObject.getString("notice");
                            String noticeImg = jsonObject.getString("notice_img");
                            String priority = jsonObject.getString("priority");
                            String end_date = jsonObject.getString("end_date");
                            String creation_date = jsonObject.getString("creation_date");
                            String posted_by = jsonObject.getString("posted_by");
                            String display_date = jsonObject.getString("display_date");
                            // An empty title has no first letter, so its avatar stays empty.
                            String firstLetter = title.isEmpty() ? "" : title.substring(0, 1);

                            imageBytes = null;
                            // org.json's getString returns the text "null" for a JSON null, which
                            // is why that word is compared. Any other value is stored as the
                            // string's bytes in the platform default charset.
                            if(!noticeImg.equals("null")) {
                                imageBytes = noticeImg.getBytes();
                            }

                            DeviceInfo noticeModel = new DeviceInfo(title, notice, imageBytes, priority, end_date, creation_date, posted_by, display_date,firstLetter,sno);
                            noticeStore.saveNotice(noticeModel);
                            // Written after each saved notice, so the last one wins. The pattern
                            // must match the formatter in onRefresh, or parsing there fails.
                            // commit writes synchronously.
                            String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(
                                    new Date());
                            prefsEditor.putString("TimeStampMessage", timeStamp);
                            prefsEditor.commit();

                        }
                        // Reads back from the database, so the list shows what was stored rather
                        // than the parsed objects.
                        notices = noticeStore.getAllNotices();
                        if(notices.size()>0){
                            emptyText.setVisibility(View.GONE);
                            Collections.reverse(notices);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            recyclerView.setLayoutManager(layoutManager);
                            noticeAdapter = new MessageCardAdapter(context, notices);
                            recyclerView.setAdapter(noticeAdapter);
                        }
                        // Started after every successful "Fetch" reply whose array parsed, even an
                        // empty one; onDestroy stops it.
                        serviceIntent = new Intent(this, MyService.class);
                        startService(serviceIntent);
                    }
                }

            } catch (JSONException | NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Only ends the spinner; the shown list and the cache stay as they were.
     */
    @Override
    public void onError(String string, String type) {
        stopRefreshing();
    }

    /**
     * With an empty cache and a connection it fetches and returns, leaving the spinner running
     * until onSuccess or onError. With an empty cache and no connection it falls through to the
     * no-internet dialog. With cached notices, the age of the last fetch decides.
     */
    @Override
    public void onRefresh() {
        long diff = 0;
        long diffInSeconds = 0;
        boolean needToRefresh=false;

        notices = noticeStore.getAllNotices();
        if(notices.size() == 0){
            if (CommonUtils.isNetworkConnected(context)) {
                fetchNotices();
                return;
            }
        }else {
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            // An empty or unparseable value throws ParseException, leaving diffInSeconds at 0.
            // With a positive refreshInterval the refresh is then skipped, because 0 is less than
            // the interval.
            String lastRefreshedDate = prefs.getString("TimeStampMessage", "");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date startDate = new Date();
            Date endDate;
            try {
                endDate = formatter.parse(lastRefreshedDate);
                diff = startDate.getTime() - endDate.getTime();
                diffInSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);

            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Skip the request if the last refresh is more recent than the configured interval
            if (diffInSeconds < refreshInterval) {
                stopRefreshing();
                return;
            }
            if (CommonUtils.isNetworkConnected(context)) {
                needToRefresh=true;
                fetchNotices();
            }
        }

        // needToRefresh is set only when a fetch was started, so the spinner stops and the
        // no-connection message shows only when offline.
        if(needToRefresh){
            swipeRefresh.setRefreshing(true);
        }else {
            stopRefreshing();
            CommonUtils.showNoInternetDialog(context);
        }
    }

    /**
     * context is assigned before initViews, which depends on it. For example, an "api_delay" of
     * {"refresh":"300"} gives refreshInterval 300.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        context = this;
        if (getIntent().hasExtra("api_delay")) {
            apiDelayJson = getIntent().getStringExtra("api_delay");
            if (apiDelayJson != null) {
                try {
                    JSONObject jsonObject = new JSONObject(apiDelayJson);
                    if (jsonObject.length() != 0) {
                        // getString throws JSONException when "refresh" is absent. That is caught
                        // below, so the interval stays 0.
                        refreshValue= jsonObject.getString("refresh");
                        int refresh = 0;
                        try {
                            // A non-numeric value such as "abc" is caught, and refresh stays 0.
                            refresh = Integer.parseInt(refreshValue);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        refreshInterval=refresh;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops MyService only if the ActivityManager lists it as running.
        if (isServiceRunning(MyService.class)) {
            stopService(new Intent(this, MyService.class));
        }
    }
    /**
     * Runs on the main thread because it touches views. Unlike the other paths, it sets an adapter
     * even for an empty list, and it never makes emptyText visible again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NoticeList event) {
        notices = event.getNotices();
        if(notices.size()!=0){
            emptyText.setVisibility(View.GONE);
            // Collections.reverse changes the list returned by event.getNotices() in place.
            Collections.reverse(notices);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        noticeAdapter = new MessageCardAdapter(context, notices);
        recyclerView.setAdapter(noticeAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so NoticeList events reach this activity only between
        // onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
