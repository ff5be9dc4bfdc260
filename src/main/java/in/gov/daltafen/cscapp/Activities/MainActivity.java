/*
 * Splash screen that spins a globe image while it works. When the label store is empty and the
 * network is up, it fetches the label texts from the server. After a delay of 3000 ms it routes to
 * registration or local authentication, based on the stored user record. The label request is a
 * pipe-separated field string, encrypted and wrapped in JSON with the user id, then posted through
 * ApiClient, which calls back onSuccess or onError with the tag Labels. parseLabels decrypts the
 * reply and saves each label so later screens can read texts by key. The routing runs on its own
 * timer, whether or not the label reply has arrived.
 */
package in.gov.daltafen.cscapp.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import in.gov.daltafen.cscapp.crypto.Decryptor;
import in.gov.daltafen.cscapp.crypto.Encryptor;
import in.gov.daltafen.cscapp.network.listener.ResponseListener;
import in.gov.daltafen.cscapp.network.endpoint.ApiUrls;
import in.gov.daltafen.cscapp.network.client.ApiClient;
import in.gov.daltafen.cscapp.utils.CommonUtils;
import in.gov.daltafen.cscapp.database.label.Label;
import in.gov.daltafen.cscapp.database.label.LabelDatabase;
import in.gov.daltafen.cscapp.database.userset.UserRecord;
import in.gov.daltafen.cscapp.database.userset.UserSetDatabase;
import in.gov.daltafen.vlesurvey.R;

import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements ResponseListener {
    private ImageView globeView;
    private LabelDatabase labelRepository;
    Context context;
    UserSetDatabase userRepository;

    List<UserRecord> users;

    /**
     * Replies are sent to their parser by request tag, compared without regard to case.
     */
    @Override
    public void onSuccess(String result, String requestTag) {

        if (requestTag.equalsIgnoreCase("Labels")) {
            parseLabels(result);
        }
    }

    @Override
    public void onError(String error, String requestTag) {

    }

    /**
     * Labels are fetched only when none are stored and a network connection is present.
     */
    private void loadLabelsIfEmpty() {
        if (labelRepository.getAllLabels().size() == 0) {
            if (CommonUtils.isNetworkConnected(context)) {
                fetchLabels();
            }
        }
    }


    private void fetchLabels() {
        String userId = "APP_ID_PLACEHOLDER";

        Locale locale = Locale.getDefault();
        SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
        Date date = new Date();
        // The transaction id goes both into the encrypted fields and, as a separate argument, into
        // postRequest.
        String txnId = AppConstants.TXN_PREFIX + AppConstants.generateTxnSuffix();
        // Fields are key=value pairs joined by |, ending with the current time in yyyy-MM-dd
        // HH:mm:ss under the default locale.
        String reqD = "usr_id=" + userId + "|data_set=LABELS|filter=" + "Y" + "|loc_type=NA|state_code=NA|district_code=NA|subdistrict_code=NA|txn=" + txnId + "|ts=" + timestampFormat.format(date);

        Encryptor encryptor = new Encryptor(context);
        String requestData = null;
        try {
            requestData = encryptor.encryptDerived(reqD, userId, "");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        JSONObject object = new JSONObject();
        try {
            object.put("usr_id", userId);
            object.put("req_data", requestData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The reply comes back to this activity's onSuccess or onError with the tag Labels.
        ApiClient.postRequest(context, txnId, this, object, "Labels", ApiUrls.masterUrl);

    }

    private void parseLabels(String message) {
        try {
            JSONObject rootObj = new JSONObject(message);
            String resCode = rootObj.getString("res_code");
            String resMsg = rootObj.getString("res_msg");
            String resData = rootObj.getString("res_data");

            // Only res_code 000 is handled; any other code leaves the label store unchanged.
            if (resCode.equals("000")) {

                String key = "APP_ID_PLACEHOLDER";

                Decryptor decryptor = new Decryptor(context);
                String decrypted = decryptor.decryptDerived(resData, key, "");

                // The decrypted text holds res_data= followed by the JSON array and one trailing
                // character, which substring drops. For example, x|res_data=[1]} gives [1].
                String[] arr = decrypted.split("res_data=");
                decrypted = arr[1].substring(0, arr[1].length() - 1);

                JSONArray array = new JSONArray(decrypted);

                // The store is checked again so labels are not saved twice if it was filled while
                // the request was running.
                if (labelRepository.getAllLabels().size() == 0) {

                    int i = 0;
                    while (i < array.length()) {
                        JSONObject object = array.getJSONObject(i);
                        String sno = object.getString("sno");
                        String lbl_key = object.getString("lbl_key");
                        String lbl_value = object.getString("lbl_value");
                        String active_status = object.getString("active_status");
                        // Each entry needs all four fields. A missing field throws JSONException
                        // and stops the loop, while the labels saved before it stay stored.
                        Label label = new Label(sno, lbl_key, lbl_value, active_status);
                        labelRepository.saveLabel(label);

                        i++;
                    }
                }
            }
        } catch (JSONException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_LAYOUT_NO_LIMITS lets the window lay out beyond the screen bounds, under the system
        // bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_main);
        ImageView imgVw = findViewById(R.id.imgvw);
        globeView = findViewById(R.id.iv_Globe);
        context = this;
        userRepository = new UserSetDatabase(this);
        labelRepository = new LabelDatabase(this);
        users = new ArrayList<>();
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
        globeView.startAnimation(animation);

        loadLabelsIfEmpty();

        SharedPreferences prefs = getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE);

        // The no-argument Handler posts to the looper of the current thread, here the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                users = userRepository.getAll();
                // With no stored user, the app goes to registration. Otherwise app stage "2" goes
                // to local authentication and any other stage goes to registration.
                if (userRepository.getAll().size() == 0) {
                    Intent intent = new Intent(MainActivity.this, RegisterActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    for (UserRecord record : users) {
                        Intent intent;
                        if (record.getAppStage().equals("2")) {
                            intent = new Intent(MainActivity.this, LocalAuthenticationActivity.class);
                        } else {
                            intent = new Intent(MainActivity.this, RegisterActivity.class);
                        }
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }, 3000);
    }
}
