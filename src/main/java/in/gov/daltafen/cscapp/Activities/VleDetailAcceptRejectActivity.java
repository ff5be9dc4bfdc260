/*
 * Shows one VLE profile, passed in as JSON in the "Model" intent extra, and lets the user call the
 * VLE, open map directions, start a feedback survey, and submit an approve or reject decision.
 * onCreate opens the local databases and loads the review question first, then finds the views
 * before binding the profile, because bindVleDetails writes into those views and its setupServices
 * call needs servicesJson already set. Submitting with the conditions box ticked builds an
 * encrypted VLELOCK request from the stored user credentials and posts it. ApiClient then calls
 * back onSuccess or onError, and a "000" reply marks the VLE locally with status "1" and opens the
 * dashboard.
 */
package in.gov.daltafen.cscapp.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import com.google.android.material.button.MaterialButton;

import device.location.gps.tracker.GpsTracker;

import in.gov.daltafen.cscapp.Custom.CustomGridView;
import in.gov.daltafen.cscapp.adapters.SpinnerItemAdapter;
import in.gov.daltafen.cscapp.crypto.Decryptor;
import in.gov.daltafen.cscapp.crypto.Encryptor;
import in.gov.daltafen.cscapp.crypto.Hasher;
import in.gov.daltafen.cscapp.model.DropdownItem;
import in.gov.daltafen.cscapp.model.ProfileData;
import in.gov.daltafen.cscapp.network.listener.ResponseListener;
import in.gov.daltafen.cscapp.network.endpoint.ApiUrls;
import in.gov.daltafen.cscapp.network.client.ApiClient;
import in.gov.daltafen.cscapp.utils.CommonUtils;
import in.gov.daltafen.cscapp.database.customer.CustomerDatabase;
import in.gov.daltafen.cscapp.database.vleqc.VleQcHelper;
import in.gov.daltafen.cscapp.database.label.LabelDatabase;
import in.gov.daltafen.cscapp.database.userset.UserRecord;
import in.gov.daltafen.cscapp.database.userset.UserSetDatabase;
import in.gov.daltafen.cscapp.database.question.Question;
import in.gov.daltafen.cscapp.database.question.QuestionDatabase;
import in.gov.daltafen.vlesurvey.R;

import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the buttons registered in setClickListeners and as the
 * ResponseListener for the lock request; onSuccess and onError tell requests apart only by the
 * name string given to ApiClient.postRequest.
 */
public class VleDetailAcceptRejectActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    Context context;
    LabelDatabase localization;
    TextView screenTitle;
    TextView codeView;
    TextView nameView;
    TextView addressView;
    TextView panchayatView;
    ImageButton backButton;
    ProfileData vleModel;

    RadioButton centerRadio;
    RadioButton directionRadio;
    RadioButton approveRadio;
    RadioButton rejectRadio;
    MaterialButton callButton;
    MaterialButton directionButton;
    MaterialButton submitButton;
    MaterialButton startFeedbackButton;
    CheckBox conditionsCheckBox;
    ImageView mapImageView;
    RatingBar ratingBar;

    Dialog progressDialog;
    /**
     * Copied from the ProfileData in bindVleDetails; several hold the literal text "null" when the
     * profile has no value, so code compares against that text instead of a Java null.
     */
    String vleId, vleCode, vleName, phone, latitude, longitude;

    String panchayatName, address, rating, servicesJson;

    /**
     * Local stores: VLE status updates, survey questions, saved user credentials, and the record
     * of VLEs that already have feedback.
     */
    VleQcHelper vleStatusManager;
    QuestionDatabase reviewStore;
    UserSetDatabase recordStore;
    CustomerDatabase feedbackStore;
    Question reviewDetails;
    List<UserRecord> vleRecords;
    /**
     * Request credentials, filled only when lockVle runs; they are empty before the first submit.
     */
    String userId, hashKey, userType, stateCode, districtCode, encryptionKey, publicKey, transactionId, userMobile;
    private GpsTracker gpsHelper;
    private ImageView profileImage;
    String gender;
    private TextView servicesEmptyText;
    private CustomGridView servicesGrid;
    private SpinnerItemAdapter servicesAdapter;
    private List<DropdownItem> allServices;
    private List<DropdownItem> availableServices;

    /**
     * Visual toggle only: clicking either radio gives it the white background and clears the
     * other, without touching any other state.
     */
    private void setupMapRadios() {
        centerRadio.setOnClickListener(v -> {
            centerRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_bgg));
            directionRadio.setBackgroundDrawable(null);

        });
        directionRadio.setOnClickListener(v -> {
            directionRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_bgg));
            centerRadio.setBackgroundDrawable(null);
        });
    }

    private void setupServices() {
        // These three arrays run in parallel, so index i ties a code to its label and icon; they
        // must keep the same length and order.
        String[] serviceCodes = {"dsp", "pmg", "bnk", "dgp", "irs", "fmr", "soc", "prn", "san", "tem", "msk"};
        String[] serviceLabels = {
                "Digital Seva Portal",
                "PMG Disha",
                "Banking Services",
                "DigiPay",
                "Irish",
                "Fingerprint",
                "Social Distancing",
                "Printer",
                "Sanitizer",
                "Temperature",
                "Mask"
        };
        int[] images = {
                R.drawable.ic_digital_seva_portal,
                R.drawable.ic_pmg_disha,
                R.drawable.ic_banking_services,
                R.drawable.ic_digipay,
                R.drawable.ic_irish,
                R.drawable.ic_fingerprint,
                R.drawable.ic_social_distancing,
                R.drawable.ic_printer,
                R.drawable.ic_sanitizerr,
                R.drawable.ic_temperature,
                R.drawable.ic_mask


        };
        allServices = new ArrayList<>();
        availableServices = new ArrayList<>();
        for (int i = 0; i < serviceCodes.length; i++) {
            allServices.add(new DropdownItem(serviceCodes[i], serviceLabels[i], images[i]));
        }

        List<String> availableCodes = new ArrayList<>();
        // A null servicesJson skips parsing, leaves availableCodes empty, and ends in the "not
        // available" text.
        if (servicesJson != null) {
            try {
                JSONObject json = new JSONObject(servicesJson);
                // getString throws if a key is missing, which stops the remaining checks but keeps
                // codes already added; values match "Y" in any case.
                if (json.getString("dsp").equalsIgnoreCase("Y"))
                    availableCodes.add("dsp");
                if (json.getString("pmg").equalsIgnoreCase("Y"))
                    availableCodes.add("pmg");
                if (json.getString("dgp").equalsIgnoreCase("Y"))
                    availableCodes.add("dgp");
                if (json.getString("bnk").equalsIgnoreCase("Y"))
                    availableCodes.add("bnk");
                if (json.getString("irs").equalsIgnoreCase("Y"))
                    availableCodes.add("irs");
                if (json.getString("fmr").equalsIgnoreCase("Y"))
                    availableCodes.add("fmr");
                if (json.getString("prn").equalsIgnoreCase("Y"))
                    availableCodes.add("prn");
                if (json.getString("san").equalsIgnoreCase("Y"))
                    availableCodes.add("san");
                if (json.getString("soc").equalsIgnoreCase("Y"))
                    availableCodes.add("soc");
                if (json.getString("tem").equalsIgnoreCase("Y"))
                    availableCodes.add("tem");
                if (json.getString("msk").equalsIgnoreCase("Y"))
                    availableCodes.add("msk");


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Display order follows allServices, not the check order above: with dgp and bnk both "Y",
        // bnk is added to availableCodes second but still shows before dgp.
        for (DropdownItem item : allServices) {
            for (String code : availableCodes) {
                if (item.getCode().equalsIgnoreCase(code)) {
                    availableServices.add(item);
                }
            }
        }
        // With no available service the grid is hidden and the empty text shown; otherwise the
        // reverse, with a three-column adapter.
        if (availableServices.size() == 0) {
            servicesEmptyText.setVisibility(View.VISIBLE);
            servicesGrid.setVisibility(View.GONE);
        } else {
            servicesEmptyText.setVisibility(View.GONE);
            servicesGrid.setVisibility(View.VISIBLE);
            servicesAdapter = new SpinnerItemAdapter(this, availableServices);
            servicesGrid.setNumColumns(3);
            servicesGrid.setAdapter(servicesAdapter);
        }
    }

    /**
     * Must run after findViews. Missing or unparseable model data leaves the fields null and the
     * views untouched, but the feedback button and services grid are still set up.
     */
    private void bindVleDetails() {
        if (getIntent().hasExtra("Model")) {
            vleModel = new Gson().fromJson(getIntent().getStringExtra("Model"), ProfileData.class);
            if (vleModel != null) {
                vleId = vleModel.getSrNo();
                vleCode = vleModel.getProfileId();
                vleName = vleModel.getFullName();
                gender = vleModel.getGender();
                phone = vleModel.getMobile();
                latitude = vleModel.getGeoLat();
                longitude = vleModel.getGeoLong();
                panchayatName = vleModel.getPanchayatName();
                address = vleModel.getAddress();
                servicesJson = vleModel.getSurvey();
                rating = vleModel.getRating();

                // An empty or "null" panchayat becomes INVISIBLE, which keeps its layout space,
                // while a "null" address below becomes GONE and frees it.
                if (!panchayatName.equals("null") && !panchayatName.isEmpty()) {
                    panchayatView.setText(panchayatName);
                } else
                    panchayatView.setVisibility(View.INVISIBLE);

                if (!vleName.equals("null"))
                    nameView.setText(vleName);
                else
                    nameView.setText("");
                codeView.setText(vleCode.equals("null") ? "" : vleCode);

                if (!address.equals("null"))
                    addressView.setText(address);
                else
                    addressView.setVisibility(View.GONE);

                // Only "F", in either case, picks the woman icon; a null, empty or other gender
                // shows the man icon.
                if (gender != null && !gender.isEmpty() && gender.equalsIgnoreCase("F")) {
                    profileImage.setImageDrawable(getDrawable(R.drawable.ic_woman));
                } else {
                    profileImage.setImageDrawable(getDrawable(R.drawable.ic_man));
                }
                // A rating such as "4.5" shows four and a half stars. The bar is made visible
                // before parsing, so non-numeric text leaves it visible with its earlier rating.
                try {
                    if (!rating.equals("null")) {
                        ratingBar.setVisibility(View.VISIBLE);
                        ratingBar.setRating(Float.parseFloat(rating));
                    } else {
                        ratingBar.setVisibility(View.GONE);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        startFeedbackButton.setOnClickListener(v -> {
            // Needs both the VLEREVIEW question loaded in onCreate and a non-empty question table;
            // otherwise only a toast appears.
            if (reviewDetails != null && !reviewStore.getAll().isEmpty()) {
                Intent intent = new Intent(VleDetailAcceptRejectActivity.this, SurveyQuestionActivity.class);
                intent.putExtra("question_id", "VLEREVIEW");
                intent.putExtra("tv_titleDaily", reviewDetails.getTitle());
                intent.putExtra("tv_Description", reviewDetails.getDescription());
                intent.putExtra("tv_EndDate", reviewDetails.getEndDate());
                intent.putExtra("report", "Feedback");
                intent.putExtra("title", "Feedback");
                intent.putExtra("CustomerName", vleName);
                // The survey receives the profile id (vleCode), the same value onResume checks in
                // the feedback store, not the serial number in vleId.
                intent.putExtra("vle_id", vleCode);
                startActivity(intent);
            } else {
                CommonUtils.showToast(context, "Questions not available.");
            }
        });
        // Runs last because it reads servicesJson, set from the model above.
        setupServices();
    }

    private void findViews() {
        screenTitle = findViewById(R.id.tv_screen_title);
        TextView regionLabel = findViewById(R.id.tv_Interest);
        callButton = findViewById(R.id.tv_CallVle);
        nameView = findViewById(R.id.tv_Name);
        codeView = findViewById(R.id.tv_Code);
        addressView = findViewById(R.id.tv_Address);
        panchayatView = findViewById(R.id.tv_PanchayatName);
        TextView regionValue = findViewById(R.id.tv_District);
        LinearLayout additionalOptionsContainer = findViewById(R.id.ll_Options);
        // The title is fixed text, not taken from the label database.
        screenTitle.setText("Browse VLE");

        backButton = findViewById(R.id.im_btn_back);

        RadioGroup acceptRejectGroup = findViewById(R.id.rg_AcceptReject);
        RadioGroup mapGroup = findViewById(R.id.rgMap);
        centerRadio = findViewById(R.id.rb_center);
        directionRadio = findViewById(R.id.rb_direction);
        LinearLayout approveContainer = findViewById(R.id.ll_Approve);
        approveRadio = findViewById(R.id.rb_Approve);
        rejectRadio = findViewById(R.id.rb_Reject);
        submitButton = findViewById(R.id.mb_Submit);
        directionButton = findViewById(R.id.mb_Direction);
        startFeedbackButton = findViewById(R.id.mb_StartFeedback);
        conditionsCheckBox = findViewById(R.id.check_box);

        ProgressBar progressBar = findViewById(R.id.progress_bar);

        mapImageView = findViewById(R.id.iv_Map);
        ratingBar = findViewById(R.id.rtbProductRating);

        servicesEmptyText = findViewById(R.id.tv_services_not_available);
        servicesGrid = findViewById(R.id.gridView);

        profileImage = findViewById(R.id.img_view_profile_screen);
    }

    /**
     * Each registered view routes to onClick, which picks the action from the view id.
     */
    private void setClickListeners() {
        backButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        directionButton.setOnClickListener(this);
        mapImageView.setOnClickListener(this);
    }

    /**
     * Builds a pipe-delimited request, encrypts it with the stored AES key, wraps it with
     * encodeWithLength and the stored public key, then posts it as "Vle_Lock". The result comes
     * back asynchronously through onSuccess or onError.
     */
    private void lockVle() throws NoSuchAlgorithmException {
        // The dialog cannot be cancelled and is dismissed in onSuccess or onError.
        progressDialog = new Dialog(context);
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();
        Hasher hasher = new Hasher();

        // Local time in 24-hour form using the device's default locale.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

        // the last stored user record supplies the request credentials
        vleRecords = recordStore.getAll();
        // With no stored records the credential fields keep their previous values, which are null
        // on the first call and concatenate as the text "null".
        for (UserRecord user : vleRecords) {
            userId = user.getUsrId();
            hashKey = user.getHashKey();
            userType = user.getUserGroup();
            stateCode = user.getStateCode();
            districtCode = user.getDistrictCode();
            encryptionKey = user.getAesKey();
            publicKey = user.getPublicKey();
            // The transaction id below starts with the stored user's mobile.
            userMobile = user.getMobile();
        }

        // The same transaction id goes into the request text and into postRequest, so both carry
        // one identifier.
        transactionId = userMobile + AppConstants.generateTxnSuffix();
        // The record start and count are fixed at 0 and 25, the data set at VLELOCK, and the
        // string ends with a trailing pipe.
        String requestData = "usr_id=" + userId + "|hash_key=" + hashKey + "|user_type=" + userType + "|state_code=" + stateCode + "|district_code=" + districtCode + "|sno=0|rec_cnt=25|txn=" + transactionId + "|ts=" + timestamp + "|data_set=VLELOCK|";

        Encryptor encryptor = new Encryptor(context);
        String encryptedData = encryptor.encryptWithKey(requestData, encryptionKey, "");
        JSONObject jsonPayload = new JSONObject();
        try {
            // If this put fails the payload is posted without req_data.
            jsonPayload.put("req_data", hasher.encodeWithLength(encryptedData, publicKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The "Vle_Lock" name must match the check in onSuccess, or the reply is ignored after the
        // dialog closes.
        ApiClient.postRequest(context, transactionId, this, jsonPayload, "Vle_Lock", ApiUrls.fetchBrowseUrl);
    }

    /**
     * All three keys must be present; a missing one throws, is caught, and leaves the user on this
     * screen. Any code other than "000" also leaves the screen as it is.
     */
    private void handleLockResponse(String response, String requestName) {
        try {
            JSONObject json = new JSONObject(response);
            String responseCode = json.getString("res_code");
            String responseMessage = json.getString("res_msg");
            String encryptedData = json.getString("res_data");
            if (responseCode.equals("000")) {
                // Marks this VLE, by its serial number, with status "1" in the local QC table
                // before moving to the dashboard.
                vleStatusManager.updateStatus("1", vleId);
                vleStatusManager.getAllVleQc();
                Decryptor decryptor = new Decryptor(context);
                decryptor.decryptWithKey(encryptedData, encryptionKey, "");
                startActivity(new Intent(VleDetailAcceptRejectActivity.this, DashboardActivity.class));
            }
        } catch (JSONException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(String response, String requestName) {
        // Dismissed before parsing so the dialog closes even when the reply cannot be handled.
        progressDialog.dismiss();
        if (requestName.equals("Vle_Lock")) {
            handleLockResponse(response, requestName);
        }
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default behaviour, which finishes the activity.
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_btn_back:
                onBackPressed();
                break;
            case R.id.tv_CallVle:
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number filled in and needs the user to
                // place the call.
                dialIntent.setData(Uri.parse("tel:" + phone));
                startActivity(dialIntent);
                break;
            case R.id.mb_Submit:
                // Approve is checked first, so if both radios were somehow checked the result
                // counts as approve.
                boolean approved = false;
                boolean rejected = false;
                if (approveRadio.isChecked()) {
                    approved = true;
                } else {
                    if (rejectRadio.isChecked()) {
                        rejected = true;
                    }
                }
                // Either choice leads to the same lockVle call, since the request text carries no
                // approve or reject field; without the ticked box only a toast is shown.
                if ((conditionsCheckBox.isChecked() && rejected) || (conditionsCheckBox.isChecked() && approved)) {
                    try {
                        lockVle();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                } else {
                    CommonUtils.showToast(context, "Please accept the conditions.");
                }
                break;
            case R.id.mb_Direction:
                // Coordinates stored as the text "null" show the localized "location unavailable"
                // message instead of opening a map.
                if (latitude.equals("null") || longitude.equals("null")) {
                    CommonUtils.showToast(context, localization.getLabel("alert_location_unavailable"));
                    return;
                }
                // Example: "28.61" and "77.20" give geo:28.61,77.2?q=28.61%2C77.2()&z=16, because
                // Float prints 77.2 and Uri.encode turns the comma into %2C while leaving the
                // parentheses.
                float lat = Float.parseFloat(latitude);
                float lng = Float.parseFloat(longitude);
                String geoUri = "geo:" + lat + "," + lng;
                String query = lat + "," + lng + "()";
                String uriString = geoUri + "?q=" + Uri.encode(query) + "&z=16";
                Uri mapUri = Uri.parse(uriString);
                startActivity(new Intent(Intent.ACTION_VIEW, mapUri));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Databases and the review question are set up before the view methods, because
        // bindVleDetails attaches a click handler that reads reviewStore and reviewDetails.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vle_accept_reject);
        context = this;
        localization = new LabelDatabase(context);
        vleStatusManager = new VleQcHelper(this);
        recordStore = new UserSetDatabase(this);
        reviewStore = new QuestionDatabase(this);
        feedbackStore = new CustomerDatabase(this);
        // reviewDetails stays null when the question table is empty, which later makes the
        // feedback button show a toast.
        if (!reviewStore.getAll().isEmpty())
            reviewDetails = reviewStore.getQuestionByType("VLEREVIEW");

        allServices = new ArrayList<>();
        vleRecords = new ArrayList<>();
        findViews();
        bindVleDetails();
        setClickListeners();
        setupMapRadios();
        gpsHelper = new GpsTracker(context);
        // When location cannot be read, the tracker's settings alert is shown so the user can turn
        // it on.
        if (!gpsHelper.canGetLocation()) {
            GpsTracker.showSettingsAlert(context);
        }
        gpsHelper.getLatitude();
        gpsHelper.getLongitude();
    }
    /**
     * Checked on every resume, so returning from a finished survey hides the feedback button once
     * this VLE's code is registered.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startFeedbackButton.setVisibility(feedbackStore.isVleIdRegistered(vleCode) ? View.GONE : View.VISIBLE);
    }

    /**
     * Closes the progress dialog and clears FLAG_NOT_TOUCHABLE so the window accepts touches again
     * if that flag was set.
     */
    @Override
    public void onError(String response, String requestName) {
        progressDialog.dismiss();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
