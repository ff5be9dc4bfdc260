/*
 * Shows a list of profiles for the signed-in user, read from a local table and fetched from the
 * server only when that table is empty. onCreate reads the role from shared preferences, and
 * initViews loads session fields from the stored user records, wires text search and calls
 * loadRecordsOrFetch. setupLocationSpinners then fills the state and district filters according to
 * the designation code. A fetch sends an encrypted pipe-delimited request; on success the reply is
 * decrypted, each profile is saved to the local table, and the table is read again. Every display
 * path ends in showList, which orders the list by role and rebuilds the adapter and swipe
 * handling.
 */
package in.gov.daltafen.cscapp.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.gov.daltafen.cscapp.adapters.DistrictSpinnerAdapter;
import in.gov.daltafen.cscapp.adapters.GramPanchayatAdapter;
import in.gov.daltafen.cscapp.adapters.VleVerifyAdapter;
import in.gov.daltafen.cscapp.crypto.Decryptor;
import in.gov.daltafen.cscapp.crypto.Encryptor;
import in.gov.daltafen.cscapp.crypto.Hasher;
import in.gov.daltafen.cscapp.model.ProfileData;
import in.gov.daltafen.cscapp.network.listener.ResponseListener;
import in.gov.daltafen.cscapp.network.endpoint.ApiUrls;
import in.gov.daltafen.cscapp.network.client.ApiClient;
import in.gov.daltafen.cscapp.network.client.AppLogger;
import in.gov.daltafen.cscapp.database.geostate.GeoState;
import in.gov.daltafen.cscapp.database.geostate.GeoStateHelper;
import in.gov.daltafen.cscapp.database.vleqc.VleQcHelper;
import in.gov.daltafen.cscapp.database.label.LabelDatabase;
import in.gov.daltafen.cscapp.database.userset.UserRecord;
import in.gov.daltafen.cscapp.database.userset.UserSetDatabase;
import in.gov.daltafen.cscapp.data.qcaccept.QcAcceptDatabase;
import in.gov.daltafen.vlesurvey.R;

import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own ResponseListener for the browse request and its own click listener for the
 * search and filter buttons.
 */
public class BrowseVleNewActivity extends AppCompatActivity implements ResponseListener, View.OnClickListener {

    private Context context;
    private RecyclerView verifyRecyclerView;
    /**
     * The full list as read from the local table; the text search and the state/district filter
     * both start from this list, not from what is currently shown.
     */
    private List<ProfileData> allRecords;
    private VleVerifyAdapter vleAdapter;
    VleQcHelper vleDb;
    /**
     * Row count read once in initViews; together with an empty allRecords it decides whether a
     * fetch is needed.
     */
    int totalCount;
    ImageView filterButton;
    LinearLayout stateSpinnerLayout;
    LinearLayout districtSpinnerLayout;
    ImageView searchButton;
    EditText searchInput;
    /**
     * Result of the latest text search; filterByText reassigns it as well as returning it.
     */
    List<ProfileData> filteredRecords;
    private Spinner stateSpinner;
    private Spinner districtSpinner;
    UserSetDatabase sessionStore;
    List<UserRecord> sessionUsers;
    GeoStateHelper locationStore;
    private LabelDatabase labelStore;
    /**
     * Index-aligned with the state spinner positions, so position N in the listener is
     * stateNames.get(N); it stays empty for designations that add no entries.
     */
    List<String> stateNames;
    List<String> districtNames;
    SharedPreferences prefs;
    private TextView titleText;
    private TextView mainTitle;
    private ImageButton backButton;
    String stateCode,districtCode,decryptedResponse;
    /**
     * userRole comes from the "user_type" preference, designationCode from the last stored user
     * record.
     */
    String userRole,designationCode;
    /**
     * userType starts as the stored user group, and sendBrowseRequest overwrites it with the role
     * being requested.
     */
    String userId, hashKey,txnPrefix,txnId,userType,requestData;
    /**
     * filterMode is compared with "A" and "S" in setupLocationSpinners; filterStates is a
     * comma-separated list of state codes.
     */
    String filterSettings,selectedState, filterMode , filterStates;
    String secretKey;
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_vle_new);
        context = this;
        prefs = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        // A missing preference gives "", which matches neither "V" nor "E", so every role-specific
        // branch below is skipped.
        userRole = prefs.getString("user_type", "");

        initViews();


        // Must follow initViews, because the buttons it wires are looked up there.
        setClickListeners();
        // Must follow initViews, which sets designationCode; this method calls equalsIgnoreCase on
        // it, so it must be non-null by then.
        setupLocationSpinners();
    }

    /**
     * Looks up the views, opens the local stores, loads the stored profiles and session fields,
     * sets role-dependent titles and buttons, and either shows the stored list or starts a fetch.
     */
    private void initViews() {
        titleText = findViewById(R.id.tv_screen_title);
        mainTitle= findViewById(R.id.tv_MainTitle);
        LinearLayout llSearch= findViewById(R.id.ll_Search);
        districtSpinnerLayout= findViewById(R.id.ll_spinner2);
        stateSpinnerLayout= findViewById(R.id.ll_spinner1);
        filterButton = findViewById(R.id.tv_Filter);
        stateSpinner=findViewById(R.id.sp_State);
        districtSpinner = findViewById(R.id.sp_GramPanchayat);

        backButton = findViewById(R.id.im_btn_back);

        searchInput=findViewById(R.id.ed_CscId);
        searchButton = findViewById(R.id.iv_Search);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        vleDb = new VleQcHelper(context);
        locationStore = new GeoStateHelper(context);

        QcAcceptDatabase qcAcceptDatabase = new QcAcceptDatabase(context);

        TextView notAcceptTextView = findViewById(R.id.tv_NotAccepted);


        RecyclerView searchRecyclerView=findViewById(R.id.rv_Search_Vle_Data);
        verifyRecyclerView = findViewById(R.id.rv_Search_Vle_Verify);

        labelStore=new LabelDatabase(context);
        titleText.setText(labelStore.getLabel("lbl_browse_title"));
        allRecords = new ArrayList<>();
        filteredRecords = new ArrayList<>();
        // Replaces the empty list made above with the table contents.
        allRecords = vleDb.getAllVleQc();
        totalCount = vleDb.countVleQc();

        sessionStore = new UserSetDatabase(context);
        sessionUsers = new ArrayList<>();
        stateNames = new ArrayList<>();
        // Session fields come from the saved user records; the last record wins.
        sessionUsers = sessionStore.getAll();
        for (UserRecord record : sessionUsers) {
            userId = record.getUsrId();
            hashKey = record.getHashKey();
            userType = record.getUserGroup();
            stateCode= record.getStateCode();
            districtCode=record.getDistrictCode();
            secretKey = record.getAesKey();
            token = record.getToken();
            txnPrefix = record.getMobile();
            designationCode = record.getEmpGroup();
            filterSettings=record.getStateCharge();
            selectedState=record.getState();
        }

        // filterMode and filterStates are only set here, for role "E" with stored settings holding
        // both "filter" and "states". A parse error leaves null each one not yet read.
        if(userRole.equals("E")){
            try {
                if (filterSettings!=null){
                    JSONObject filterSettingsJson = new JSONObject(filterSettings);
                    filterMode=filterSettingsJson.getString("filter");
                    filterStates=filterSettingsJson.getString("states");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // setupLocationSpinners runs later and can change these two buttons again according to the
        // designation code.
        if (userRole.equals("V")){
            filterButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            mainTitle.setText(labelStore.getLabel("lbl_browse_csc"));
        }else if(userRole.equals("E")){
            mainTitle.setText(labelStore.getLabel("lbl_browse_vle"));
            filterButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
        }


        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        // Each keystroke filters the full allRecords list by profile id, not the
                        // list the spinners produced; the adapter is only updated once showList
                        // has created one.
                        filteredRecords = filterByText(allRecords, charSequence.toString());
                        if (vleAdapter != null) vleAdapter.updateItems(filteredRecords);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Runs last, so the search listener and role settings are in place before anything is
        // shown.
        loadRecordsOrFetch();

    }
    /**
     * Created anew on each request and dismissed in onSuccess or onError.
     */
    Dialog progressDialog;

    String res_code;
    String res_data;
    Decryptor decryptor;
    /**
     * NoSuchAlgorithmException from building the request is only printed; no retry follows.
     */
    private void fetchBrowseData() {
        try{
        sendBrowseRequest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the request text, encrypts it with secretKey, encodes it with the token into
     * "req_data", and posts it; the reply arrives through onSuccess or onError on this activity.
     */
    private void sendBrowseRequest() throws NoSuchAlgorithmException {
        // The user cannot cancel the dialog; onSuccess or onError dismisses it.
        progressDialog=new Dialog(context);
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();
        Hasher hasher= new Hasher();

        // Current timestamp
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String currentDateandTime = sdf.format(new Date());
        // Defaults to "VLE"; only a "V" user type switches it to "EMP".
        String dataSet="VLE";
        // The same txnId is passed to postRequest below and also appears inside the encrypted
        // text.
        txnId =txnPrefix + AppConstants.generateTxnSuffix();
        // The requested role is the opposite of the user's: "V" asks for "E" with data set "EMP",
        // and "E" asks for "V" with "VLE". Any other value is sent unchanged with "VLE".
        if (userType.equals("V")){
            userType="E";
            dataSet="EMP";
        }else if(userType.equals("E")){
            userType="V";
        }


        // Every pair ends with "|". For example, with user U1 and state S1 it reads
        // "usr_id=U1|hash_key=...|user_type=V|state_code=S1|...|sno=0|rec_cnt=25|txn=...|ts=...|data_set=VLE|".
        // sno=0 and rec_cnt=25 are fixed on every call.
        requestData="usr_id=" + userId + "|hash_key=" + hashKey + "|user_type=" + userType + "|state_code=" + stateCode + "|district_code=" + districtCode + "|sno=0|rec_cnt=25|txn=" + txnId + "|ts=" + currentDateandTime + "|data_set="+ dataSet + "|";

        Encryptor encryptor=new Encryptor(context);

        // The empty third argument is passed the same way in decryptWithKey when the reply is
        // read.
        String encryptedRequestData=encryptor.encryptWithKey(requestData, secretKey, "");

        JSONObject reqJSonObj = new JSONObject();
        try {
            // The encrypted payload is encoded with the token, while encryption above uses
            // secretKey. Both come from the last stored user record.
            reqJSonObj.put("req_data", hasher.encodeWithLength(encryptedRequestData, token));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The "fetch/browse" request type is what onSuccess matches to route the reply.
        ApiClient.postRequest(context,txnId,this,reqJSonObj, "fetch/browse", ApiUrls.fetchBrowseUrl);
    }
    @Override
    public void onSuccess(String response, String requestType) {
        // Other request types are ignored, and the dialog then stays open.
        if (requestType.equalsIgnoreCase("fetch/browse")){
            progressDialog.dismiss();
            parseBrowseResponse(response,requestType);
        }

    }
    JSONObject jsonObjData;
    JSONArray jsonArrayData;
    /**
     * Expects JSON with "res_code" and "res_data". Only code "000" is processed; any other code
     * leaves the stored and shown lists unchanged.
     */
    private void parseBrowseResponse(String response,String requestType) {
        try {
            jsonObjData = new JSONObject(response);
            // Read before the code is checked, so a reply without "res_data" throws JSONException,
            // which is only printed.
            res_data = jsonObjData.getString("res_data");
            decryptor =new Decryptor(context);

            res_code= jsonObjData.getString("res_code");
            if (res_code.equals("000")){
                if (requestType.equals("fetch/browse")){
                    decryptedResponse=decryptor.decryptWithKey(res_data,secretKey,"");
                    // The decrypted text carries the array after "res_data=" and one trailing
                    // character. For example, "...|res_data=[{...}]|" splits to "[{...}]|", and
                    // the substring drops the final "|".
                    res_data=decryptedResponse.split("res_data=")[1];
                    res_data=res_data.substring(0,res_data.length()-1);
                    jsonArrayData =new JSONArray(res_data);


                    // Each element is saved as soon as it is read, so a JSONException part-way
                    // leaves earlier elements saved and skips the refresh below.
                    for (int i = 0; i < jsonArrayData.length(); i++) {
                        JSONObject jsonObject = jsonArrayData.getJSONObject(i);
                        String pan, panVerified, ratings,profileSurvey,panchayatName,pin,address;
                        AppLogger.debug("VleQc",String.valueOf(jsonObject));
                        // The id and group keys depend on the viewer's role: "E" reads "csc_id"
                        // and "vle_group", and any other role reads "emp_id" and "emp_group".
                        String idTitle="emp_id";
                        String groupTitle="emp_group";
                        if (userRole.equals("V")){
                             idTitle="emp_id";
                             groupTitle="emp_group";
                        }else if (userRole.equals("E")){
                             idTitle="csc_id";
                             groupTitle="vle_group";
                        }
                        String sno = jsonObject.getString("sno");
                        String profileId = jsonObject.getString(idTitle);
                        String fullname = jsonObject.getString("fullname");
                        String gender = jsonObject.getString("gender");
                        String dob = jsonObject.getString("dob");
                        String mobile = jsonObject.getString("mobile");
                        String email = jsonObject.getString("email");
                        String state_code = jsonObject.getString("state_code");
                        String district_code = jsonObject.getString("district_code");
                        String loc_type = jsonObject.getString("loc_type");
                        String geo_lat = jsonObject.getString("geo_lat");
                        String geo_long = jsonObject.getString("geo_long");
                        String group = jsonObject.getString(groupTitle);
                        String creation_date = jsonObject.getString("creation_date");
                        String last_updated = jsonObject.getString("last_updated");
                        // Only role "E" reads these seven keys, and each must be present; other
                        // roles store empty strings.
                        if (userRole.equals("E")){
                            panVerified = jsonObject.getString("pan_verified");
                            pan = jsonObject.getString("pan");
                            panchayatName = jsonObject.getString("panchayat_name");
                            address = jsonObject.getString("address");
                            pin = jsonObject.getString("pincode");
                            profileSurvey = jsonObject.getString("survey");
                            ratings= jsonObject.getString("rating");
                        }else{
                             panVerified = "";
                             pan = "";
                             panchayatName = "";
                             address = "";
                             pin = "";
                             profileSurvey = "";
                             ratings="";
                        }
                        String state = jsonObject.getString("state");
                        String district = jsonObject.getString("district");

                        // "designation" is optional and stays empty when absent.
                        String designationName="";
                        if (jsonObject.has("designation")){
                             designationName = jsonObject.getString("designation");
                        }

                        // Needs fullname to be non-empty, since its first character becomes the
                        // stored initial.
                        String initial=String.valueOf(fullname.charAt(0));

                        vleDb.saveVleQc(
                                new ProfileData(sno, profileId, fullname, gender, dob, mobile,
                                        email, state_code, district_code, loc_type, geo_lat,
                                        geo_long, group, creation_date, last_updated,
                                        panVerified, pan, panchayatName, address, pin, profileSurvey, ratings, state, district,"0",initial,designationName)
                        );
                    }
                    // The list is read back from the table after all saves rather than built from
                    // the reply, then ordered and shown by showList.
                    allRecords = vleDb.getAllVleQc();
                    showList(allRecords);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onError(String error, String requestType) {
        // Only closes the dialog; the list is left as it was and no retry is made.
        progressDialog.dismiss();
    }
    /**
     * Keeps profiles whose state and district names equal the chosen ones, ignoring case, and
     * shows them through showList. filteredRecords is not updated here.
     */
    private void filterByStateAndDistrict(String state, String district) {
        List<ProfileData> matchedProfiles = new ArrayList<>();

        for (ProfileData profile : allRecords) {
            if (profile.getState().toLowerCase().equalsIgnoreCase(state) &&
                  profile.getDistrict().toLowerCase().equalsIgnoreCase(district)) {
                matchedProfiles.add(profile);
            }
        }

        showList(matchedProfiles);
    }
    private void showAllRecords() {
        showList(allRecords);
    }

    /**
     * Setting "" fires the search watcher with an empty query, and since every id contains "", the
     * adapter gets all records back.
     */
    private void clearSearchText(){
        searchInput.setText("");
    }

    /**
     * Fetches only when both the loaded list and the count are zero; otherwise it shows the stored
     * rows.
     */
    private void loadRecordsOrFetch() {
            verifyRecyclerView.setVisibility(View.VISIBLE);
        if (allRecords.size() == 0 && totalCount == 0) {
            fetchBrowseData();
        } else {
            showList(allRecords);
        }
    }
    /**
     * Fills the state spinner by designation code. "DM" hides search and filter and adds no
     * states. "HM", "VH" and "MG" get the placeholder plus every distinct state name. "SO",
     * "Cosultant" and "SH" get the placeholder plus states chosen by filterMode. Any other code
     * adds nothing and leaves the buttons as initViews set them.
     */
    private void setupLocationSpinners() {
        stateNames = new ArrayList<>();
        List<GeoState>  states=locationStore.getAllStates();

        if (designationCode.equalsIgnoreCase("DM")){
            filterButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
        }else if (designationCode.equalsIgnoreCase("HM")||designationCode.equalsIgnoreCase("VH")||designationCode.equalsIgnoreCase("MG")){
            filterButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
            stateNames.add(labelStore.getLabel("tf_ph_choose_state"));
            for (GeoState geoState:states){
                if (!stateNames.contains(geoState.getState())) {
                    stateNames.add(geoState.getState());
                }
            }
        }else if (designationCode.equalsIgnoreCase("SO")||designationCode.equalsIgnoreCase("Cosultant")||designationCode.equalsIgnoreCase("SH")){
            filterButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
            stateNames.add(labelStore.getLabel("tf_ph_choose_state"));
            // Mode "A" adds at most one entry, the stored state whose name equals selectedState.
            if ("A".equals(filterMode)){
                for (GeoState geoState:states){
                    if (!stateNames.contains(geoState.getState())) {
                        if (geoState.getState().equals(selectedState)){
                            stateNames.add(geoState.getState());
                        }
                    }
                }
            }else if ("S".equals(filterMode)){
                // An empty or missing states string adds no states. The split trims spaces around
                // commas, so "AB, CD ,EF" gives "AB", "CD" and "EF". Each is matched against state
                // codes, but the spinner shows state names.
                if (filterStates!=null&&!filterStates.equals("")){
                    List<String> filterStatesList= Arrays.asList(filterStates.split("\\s*,\\s*"));
                    for (int i=0;i<filterStatesList.size();i++){
                        for (GeoState geoState:states) {
                            if (!stateNames.contains(geoState.getStateCode())) {
                                if (geoState.getStateCode().equals(filterStatesList.get(i))) {
                                        if (!stateNames.contains(geoState.getState())){
                                            stateNames.add(geoState.getState());
                                        }
                                }
                            }
                        }
                    }

                }

            }
        }
        DistrictSpinnerAdapter stateAdapter = new DistrictSpinnerAdapter(context, stateNames);
        stateSpinner.setAdapter(stateAdapter);
        // A non-empty selection rebuilds the district list with its placeholder first and resets
        // the district spinner. The placeholder itself is not remembered in selectedStateName, but
        // its text is still passed to the district lookup.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
              if (!stateNames.get(position).equals("")){
                  if (!stateNames.get(position).equalsIgnoreCase(labelStore.getLabel("tf_ph_choose_state"))){
                      selectedStateName=stateNames.get(position);
                  }
                  // Districts are looked up by state name, not by code.
                  List<GeoState> districts =locationStore.getDistrictsOfState(stateNames.get(position));
                  districtNames = new ArrayList<>();
                  districtNames.add(labelStore.getLabel("tf_ph_choose_district"));
                  for (GeoState geoStateDistrict : districts)
                  {
                      districtNames.add(geoStateDistrict.getDistrict());
                  }
                  GramPanchayatAdapter districtAdapter = new GramPanchayatAdapter(context, districtNames);
                  districtSpinner.setAdapter(districtAdapter);
              }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Relies on districtNames having been built by the state listener. The placeholder is
        // skipped, and filtering waits until a real state has been chosen, since selectedStateName
        // starts as "".
        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (!districtNames.get(position).equalsIgnoreCase(labelStore.getLabel("tf_ph_choose_district"))){
                    String selectedDistrict=districtNames.get(position);
                    if (!selectedStateName.isEmpty()&&!selectedDistrict.isEmpty()){
                        filterByStateAndDistrict(selectedStateName,selectedDistrict);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }
    /**
     * Stays "" until a non-placeholder state is picked and is not cleared afterwards.
     */
    String selectedStateName="";
    /**
     * Matches case-insensitively on profile id only, as a substring. For example, the query "AB"
     * keeps the id "xab1". An empty query keeps every record.
     */
    private List<ProfileData> filterByText(List<ProfileData> records, String query) {
        String searchQuery = query.toLowerCase();
        filteredRecords = new ArrayList<>();

        for (ProfileData record : records) {
            if (
                    record.getProfileId().toLowerCase().contains(searchQuery)
            ) {
                filteredRecords.add(record);
            }
        }
        return filteredRecords;
    }
    void setClickListeners(){
        searchButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
    }
    /**
     * Orders the list by role, then builds a new layout manager, adapter and swipe handler on each
     * call, so vleAdapter always refers to the latest list shown. Roles other than "V" and "E"
     * keep the given order.
     */
    void showList(List<ProfileData> uiList){
        if (userRole.equals("V")){
            List<ProfileData> updatedList = new ArrayList<>();
            List<ProfileData> dmList = new ArrayList<>();
            List<ProfileData> soList = new ArrayList<>();
            List<ProfileData> hoList = new ArrayList<>();
            List<ProfileData> vhList = new ArrayList<>();
            List<ProfileData> mgList = new ArrayList<>();
            List<ProfileData> otherList = new ArrayList<>();
            for (ProfileData profileData: uiList){



                // Profiles are grouped by getVleGroup() in a fixed order: dm, then sh and so
                // together, then ho and hm, vh, mg, and all others last. Each group is sorted by
                // getFullName(), ignoring case.
                switch (profileData.getVleGroup().toLowerCase()){
                    case "dm":
                        dmList.add(profileData);
                        break;
                    case "sh":
                    case "so":
                        soList.add(profileData);
                        break;
                    case "ho":
                    case "hm":
                        hoList.add(profileData);
                        break;
                    case "vh":
                        vhList.add(profileData);
                        break;
                    case "mg":
                        mgList.add(profileData);
                        break;
                    default:
                        otherList.add(profileData);

                }
            }
            if (dmList.size()>0){
                Collections.sort(dmList, new Comparator<ProfileData>() {
                    @Override
                    public int compare(ProfileData o1, ProfileData o2) {
                        return o1.getFullName().compareToIgnoreCase(o2.getFullName());
                    }
                });
                updatedList.addAll(dmList);
            }
            if (soList.size()>0){
                Collections.sort(soList, new Comparator<ProfileData>() {
                    @Override
                    public int compare(ProfileData o1, ProfileData o2) {
                        return o1.getFullName().compareToIgnoreCase(o2.getFullName());
                    }
                });
                updatedList.addAll(soList);
            }
            if (hoList.size()>0){
                Collections.sort(hoList, new Comparator<ProfileData>() {
                    @Override
                    public int compare(ProfileData o1, ProfileData o2) {
                        return o1.getFullName().compareToIgnoreCase(o2.getFullName());
                    }
                });
                updatedList.addAll(hoList);
            }
            if (vhList.size()>0){
                Collections.sort(vhList, new Comparator<ProfileData>() {
                    @Override
                    public int compare(ProfileData o1, ProfileData o2) {
                        return o1.getFullName().compareToIgnoreCase(o2.getFullName());
                    }
                });
                updatedList.addAll(vhList);
            }

            if (mgList.size()>0){
                Collections.sort(mgList, new Comparator<ProfileData>() {
                    @Override
                    public int compare(ProfileData o1, ProfileData o2) {
                        return o1.getFullName().compareToIgnoreCase(o2.getFullName());
                    }
                });
                updatedList.addAll(mgList);
            }
            if (otherList.size()>0){
                Collections.sort(otherList, new Comparator<ProfileData>() {
                    @Override
                    public int compare(ProfileData o1, ProfileData o2) {
                        return o1.getFullName().compareToIgnoreCase(o2.getFullName());
                    }
                });
                updatedList.addAll(otherList);
            }
            // For role "V" the shown list is a new grouped list, and the caller's list is left
            // unchanged.
            uiList=updatedList;
        }else if (userRole.equals("E")){

            // Sorts the passed list in place, so passing allRecords reorders allRecords itself.
            Collections.sort(uiList, new Comparator<ProfileData>() {
                @Override
                public int compare(ProfileData o1, ProfileData o2) {
                    return o1.getFullName().compareToIgnoreCase(o2.getFullName());
                }
            });
        }
        verifyRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        vleAdapter = new VleVerifyAdapter(context, uiList);
        verifyRecyclerView.setAdapter(vleAdapter);

        // Rows can be swiped left or right but not dragged.
        ItemTouchHelper.SimpleCallback simpleSwipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
                // The row must be moved its full width for the swipe to count by distance alone.
                return 1f;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int direction) {
                if (viewHolder != null) {
                    VleVerifyAdapter.VleVerifyViewHolder holder = (VleVerifyAdapter.VleVerifyViewHolder) viewHolder;
                    View foregroundView = holder.itemView.findViewById(R.id.rl_Layout);
                    ItemTouchHelper.Callback.getDefaultUIUtil().onSelected(foregroundView);
                }
            }
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                VleVerifyAdapter.VleVerifyViewHolder holder = (VleVerifyAdapter.VleVerifyViewHolder) viewHolder;

                // A right swipe removes the row from the adapter
                if (direction == ItemTouchHelper.RIGHT) {
                    vleAdapter.removeItem(viewHolder.getAdapterPosition());

                }
                // Shown after a swipe in either direction; a left swipe keeps the row in the
                // adapter.
                View frameLayout = viewHolder.itemView.findViewById(R.id.frameLayout);
                frameLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public float getSwipeEscapeVelocity(float defaultValue) {
                // A very low escape velocity, so a fling can complete the swipe before the
                // full-width threshold is reached.
                return 1.0f;
            }


            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                if (dX < 0) {
                    VleVerifyAdapter.VleVerifyViewHolder holder = (VleVerifyAdapter.VleVerifyViewHolder) viewHolder;
                    View foregroundView = holder.itemView.findViewById(R.id.rl_Layout);
                    ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX / 4, dY, actionState, isCurrentlyActive);
                }
            }


            @Override
            public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                if (dX < 0) {
                    VleVerifyAdapter.VleVerifyViewHolder holder = (VleVerifyAdapter.VleVerifyViewHolder) viewHolder;
                    View foregroundView = holder.itemView.findViewById(R.id.rl_Layout);
                    ItemTouchHelper.Callback.getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX / 4, dY, actionState, isCurrentlyActive);
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returning false means rows are never reordered.
                return false;

            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleSwipeCallback);
        itemTouchHelper.attachToRecyclerView(verifyRecyclerView);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
      switch (view.getId()){
          case R.id.tv_Filter:
                searchInput.setVisibility(View.GONE);
              stateSpinnerLayout.setVisibility(View.VISIBLE);
              districtSpinnerLayout.setVisibility(View.VISIBLE);
              clearSearchText();
              break;
          case R.id.iv_Search:
                searchInput.setVisibility(View.VISIBLE);
                districtSpinnerLayout.setVisibility(View.GONE);
                stateSpinnerLayout.setVisibility(View.GONE);
               showAllRecords();
              break;
      }

    }
}
