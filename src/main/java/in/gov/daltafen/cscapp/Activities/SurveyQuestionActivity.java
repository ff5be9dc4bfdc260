/*
 * Loads one stored question set chosen by the "question_id" extra, shows each question as a page
 * of a ViewPager with a tab strip, and submits the answers to the server. onCreate reads the
 * extras, calls initViews to bind views and take a GPS fix, parses the stored question JSON,
 * builds one QuestionFragment per question, and hands them to setupPager. On the last page
 * updateNavigationButtons swaps the prev/next buttons for a submit button. Submit runs
 * validateAnswers, asks for confirmation, then picks one of four submit methods by survey type and
 * user type. Each submit method encrypts a pipe-delimited payload and either posts it, with
 * onSuccess or onError receiving the tag, or queues it in RequestSyncDatabase when offline;
 * answers are read from the "userAns" keys of the public surveyJson array, which nothing in this
 * class writes.
 */
package in.gov.daltafen.cscapp.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import device.location.gps.tracker.GpsTracker;
import in.gov.daltafen.cscapp.task.Task;
import in.gov.daltafen.cscapp.crypto.Decryptor;
import in.gov.daltafen.cscapp.crypto.Encryptor;
import in.gov.daltafen.cscapp.crypto.Hasher;
import in.gov.daltafen.cscapp.database.customer.Customer;
import in.gov.daltafen.cscapp.database.customer.CustomerDatabase;
import in.gov.daltafen.cscapp.database.question.Question;
import in.gov.daltafen.cscapp.database.question.QuestionDatabase;
import in.gov.daltafen.cscapp.database.rating.RatingCounts;
import in.gov.daltafen.cscapp.database.rating.RatingDatabase;
import in.gov.daltafen.cscapp.database.requestsync.RequestSync;
import in.gov.daltafen.cscapp.database.requestsync.RequestSyncDatabase;
import in.gov.daltafen.cscapp.database.userset.UserRecord;
import in.gov.daltafen.cscapp.database.userset.UserSetDatabase;
import in.gov.daltafen.cscapp.fragments.DailySurveyFragment;
import in.gov.daltafen.cscapp.fragments.QuestionFragment;
import in.gov.daltafen.cscapp.network.client.ApiClient;
import in.gov.daltafen.cscapp.network.endpoint.ApiUrls;
import in.gov.daltafen.cscapp.network.listener.ResponseListener;
import in.gov.daltafen.cscapp.utils.CommonUtils;
import in.gov.daltafen.vlesurvey.R;

/**
 * Acts as the ResponseListener for every ApiClient.postRequest call made here, so onSuccess and
 * onError receive the tag given at the call. It is also the Task passed to
 * showAlertDialogWithCallback in onSuccess, and its run finishes the activity.
 */
public class SurveyQuestionActivity extends AppCompatActivity implements ResponseListener, Task {
    /**
     * Read once in onCreate for the "user_type" value that picks which feedback submit method
     * runs.
     */
    SharedPreferences prefs;

    public ViewPager viewPager;
    private MaterialButton submitButton;
    private MaterialButton prevButton;
    private MaterialButton nextButton;
    private LinearLayout prevNextLayout;
    private TextView titleView;
    private TextView descriptionView;
    private TextView servicesView;
    TextView endDateView;
    private TextView screenTitleView;
    private ImageButton backButton;
    String report;
    private String questionId;
    /**
     * Parsed from the same text as questionsJson but a separate array; validateAnswers and
     * buildAnswerString read each question's "userAns" from this one.
     */
    public JSONArray surveyJson;
    private List<QuestionFragment> questionList;
    /**
     * Drives page building in onCreate and, through its length, decides which page counts as last
     * in updateNavigationButtons.
     */
    private JSONArray questionsJson;
    List<RatingCounts> ratingRecords;
    public HashMap<Integer, Boolean> checkedOptions;
    /**
     * Scratch value that validateAnswers overwrites with each checked question's answer.
     */
    String currentAnswer;
    public HashMap<Integer, Float> ratingValues;
    TabLayout tabLayout;
    ArrayList<String> pageTitles;
    String endDate, description, dailyTitle;
    private GpsTracker gpsHelper;
    Dialog incompleteDialog;
    MaterialButton incompleteCloseButton;
    MaterialButton submitOkButton;
    MaterialButton submitCloseButton;
    TextView responseMessageView;
    TextView incompleteMessageView;
    UserSetDatabase userProfileStore;
    List<UserRecord> userProfiles;
    /**
     * Filled from the user records each time a submit runs; with several records the last one read
     * wins, and with none the previous values stay.
     */
    String userId, hashKey, userRole, stateCode, districtCode, encryptionKey, publicKey, applicantName, mobileNo;
    double latitude, longitude;
    RequestSyncDatabase offlineStore;
    /**
     * Set by validateAnswers from a RATING answer truncated to an int, for example "4.7" gives 4;
     * stays 0 if no rating was parsed, and the last RATING question parsed wins. onSuccess stores
     * it with the customer and counts it.
     */
    int ratingValue;
    Dialog progressDialog;
    Context context;
    CustomerDatabase customerStore;
    String userType;
    int fiveStarCount, fourStarCount, threeStarCount, twoStarCount, oneStarCount;
    /**
     * -1 means validateAnswers has not yet found an unanswered question; otherwise it is the
     * zero-based index of one.
     */
    int unansweredIndex = -1;

    private String customerName;
    private String mobileNoInput;
    /**
     * Defaults to "" so the saved Customer gets an empty value, not null, when the "vle_id" extra
     * is absent.
     */
    private String vleId = "";
    String serviceName;
    RatingDatabase ratingStore;
    /**
     * JSON array text of the questions taken from the stored Question row.
     */
    String questionsPayload;
    QuestionDatabase questionStore;
    /**
     * surveyType also selects the screen title, the confirmation text and which submit method
     * runs; surveyId is sent as qid by the survey and daily submits.
     */
    String surveyType, surveyId;
    /**
     * Set once when the confirmation is accepted, then reassigned inside each submit method before
     * it is sent.
     */
    String transactionId;

    /**
     * Walks surveyJson and checks only questions whose "skip" is "N": a MULTI answer must parse to
     * a non-empty JSON array, a RATING answer must be non-empty and is parsed into ratingValue,
     * any other type must be non-empty. It stops at the first incomplete question, records its
     * index and shows the dialog numbered from one. Example: questions 0 and 1 answered and
     * question 2 empty with skip "N" gives "Please Complete Question 3." and false. An empty
     * surveyJson returns false because the loop never runs.
     */
    private boolean validateAnswers() {
        boolean allAnswered = false;

        for (int i = 0; i < surveyJson.length(); i++) {
            try {
                JSONObject question = surveyJson.getJSONObject(i);
                // A missing "skip" key gives "", so such a question is treated as skippable and
                // not checked.
                if (question.optString("skip").equalsIgnoreCase("N")) {

                    boolean answered = true;
                    currentAnswer = question.optString("userAns", "");

                    switch (question.optString("type")) {

                        case "MULTI":
                            // "" and "[]" both count as unanswered; text that is not a JSON array
                            // throws JSONException and ends the scan through the catch below.
                            JSONArray answer = currentAnswer.equals("") ? new JSONArray()
                                    : new JSONArray(currentAnswer);
                            if (answer.length() == 0) {
                                answered = false;
                            }
                            break;

                        case "RATING":
                            if (currentAnswer.equals(""))
                                answered = false;
                            else
                                try {
                                    // The cast truncates, so "3.0" becomes 3 and "4.9" becomes 4;
                                    // a value that is not a number leaves ratingValue unchanged
                                    // but still counts as answered.
                                    ratingValue = (int) Double.parseDouble(currentAnswer);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            break;

                        default:
                            if (currentAnswer.equals("")) {
                                answered = false;
                            }
                            break;
                    }

                    // Breaking here makes unansweredIndex the earliest incomplete question, so the
                    // dialog and the jump below go to the first gap.
                    if (!answered) {
                        allAnswered = false;
                        unansweredIndex = i;
                        break;
                    }
                }
                // every question checked so far is complete
                allAnswered = true;
            } catch (JSONException e) {
                // A malformed question ends the scan, and allAnswered keeps the value set by the
                // question before it.
                break;
            }
        }

        // The dialog appears only once an unanswered index has been recorded; a fresh listener
        // replaces the old one on every call.
        if (unansweredIndex > -1) {
            incompleteMessageView.setText("Please Complete Question " + (unansweredIndex + 1) + ".");
            incompleteDialog.show();

            // Closing the dialog moves the pager to the incomplete question's position, which is
            // its index in surveyJson when every question built a page, and refreshes the buttons
            // so prev/next replaces submit if that page is not last.
            incompleteCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    incompleteDialog.dismiss();
                    viewPager.setCurrentItem(unansweredIndex);
                    updateNavigationButtons();
                }
            });
        }


        return allAnswered;
    }



    /**
     * Must run after setContentView, since every findViewById here needs the inflated layout, and
     * before the dialogs in onCreate, which use the context field set here. It creates the stores
     * and answer maps, starts a GpsTracker and reads latitude and longitude once, so every payload
     * carries the position taken when the screen opened.
     */
    private void initViews() {
        context = this;
        userProfileStore = new UserSetDatabase(this);
        questionStore = new QuestionDatabase(this);
        userProfiles = new ArrayList<>();

        checkedOptions = new HashMap<>();
        ratingValues = new HashMap<>();
        gpsHelper = new GpsTracker(context);
        // The settings alert does not stop setup; the coordinates are read right after whatever
        // GpsTracker can supply.
        if (!gpsHelper.canGetLocation()) {
            GpsTracker.showSettingsAlert(context);
        }
        latitude = gpsHelper.getLatitude();
        longitude = gpsHelper.getLongitude();
        prevNextLayout = findViewById(R.id.ll_question_btn_prev_or_next);
        submitButton = findViewById(R.id.mb_question_submit);
        prevButton = findViewById(R.id.mb_question_prev);
        nextButton = findViewById(R.id.mb_question_next);

        titleView = findViewById(R.id.tv_survey_question_title);
        descriptionView = findViewById(R.id.tv_Description);
        servicesView = findViewById(R.id.text_view_Services);
        endDateView = findViewById(R.id.tv_EndDate);
        screenTitleView = findViewById(R.id.tv_screen_title);

        backButton = findViewById(R.id.im_btn_back);
        // The on-screen back arrow behaves exactly like the system back action.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);

    }

    /**
     * Order matters: extras are read first, initViews binds the views, the header texts and dialog
     * are set, then the stored question row is looked up by the "question_id" extra and pages are
     * built only when that row's type equals the requested id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_question);

        // The stored user type, "V" or "E", later decides between customer feedback and VLE
        // feedback on submit.
        prefs = getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE);
        userType = prefs.getString("user_type", "");
        ratingStore = new RatingDatabase(this);
        offlineStore = new RequestSyncDatabase(this);
        customerStore = new CustomerDatabase(this);
        ratingRecords = new ArrayList<>();

        if (getIntent() != null) {
            if (getIntent().hasExtra("question_id")) {
                questionId = getIntent().getStringExtra("question_id");
            }

            if (getIntent().hasExtra("tv_Frequency")) {
                getIntent().getStringExtra("tv_Frequency");
            }
            if (getIntent().hasExtra("tv_Priority")) {
                getIntent().getStringExtra("tv_Priority");
            }
            if (getIntent().hasExtra("report")) {
                report = getIntent().getStringExtra("report");
            }
            if (getIntent().hasExtra("tv_EndDate")) {
                endDate = getIntent().getStringExtra("tv_EndDate");
            }
            // Read after "tv_EndDate", so when both extras are present the display date is what
            // appears.
            if (getIntent().hasExtra("tv_DisplayDate")) {
                endDate = getIntent().getStringExtra("tv_DisplayDate");
            }
            if (getIntent().hasExtra("tv_Description")) {
                description = getIntent().getStringExtra("tv_Description");
            }
            if (getIntent().hasExtra("tv_titleDaily")) {
                dailyTitle = getIntent().getStringExtra("tv_titleDaily");
            }
            if (getIntent().hasExtra("title")) {
                getIntent().getStringExtra("title");
            }
            if (getIntent().hasExtra("service")) {
                serviceName = getIntent().getStringExtra("service");
            }
            if (getIntent().hasExtra("CustomerName")) {
                customerName = getIntent().getStringExtra("CustomerName");
            }
            if (getIntent().hasExtra("MobileNo")) {
                mobileNoInput = getIntent().getStringExtra("MobileNo");
                // mobileNoInput keeps the customer's number for the payload and the saved
                // Customer, while mobileNo is replaced by the user record's number at submit time.
                mobileNo = mobileNoInput;
            }
            if (getIntent().hasExtra("vle_id")) {
                vleId = getIntent().getStringExtra("vle_id");
            }
        }
        initViews();

        // The literal text "null" is treated like a missing date; this test is case-sensitive,
        // unlike the one for the description below.
        if (endDate == null || endDate.isEmpty() || endDate.equals("null")) {
            endDateView.setVisibility(View.GONE);
        } else {
            endDateView.setText(endDate);
        }
        // Built once here and reused by every validateAnswers call; it is also dismissed when a
        // submit passes validation.
        incompleteDialog = new Dialog(context);
        incompleteDialog.setContentView(R.layout.dialog_for_not_ques_fullfil);
        incompleteDialog.setCancelable(false);

        incompleteCloseButton = incompleteDialog.findViewById(R.id.mb_Close);
        incompleteMessageView = incompleteDialog.findViewById(R.id.tv_Response_Msg);

        incompleteDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_corner_bg));


        pageTitles = new ArrayList<>();

        questionList = new ArrayList<>();

        titleView.setText(dailyTitle);
        if (description == null || description.isEmpty() || description.equalsIgnoreCase("null")) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setText(this.description);
            descriptionView.setVisibility(View.VISIBLE);
        }

        servicesView.setText(report);

        // A missing row is replaced by a new Question so the getters below can be called; the type
        // checks that follow then decide whether any questions are shown.
        Question question = questionStore.getQuestionByType(questionId);
        if (question == null) question = new Question();
        surveyType = question.getQType();
        surveyId = question.getQId();
        questionsPayload = question.getQuestion();

        if (surveyType != null && !surveyType.isEmpty()) {
            // The row's stored type must equal the requested id; otherwise the user only sees the
            // "Questions not available." alert.
            if (surveyType.equals(questionId)) {
                try {
                    // If the text is not a JSON array both fields stay null, and the null check
                    // below shows the alert instead of building pages.
                    questionsJson = new JSONArray(questionsPayload);
                    surveyJson = new JSONArray(questionsPayload);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Both daily and survey types get the same screen title.
                if (surveyType.equals("VLEDAILY") || surveyType.equals("EMPDAILY")) {
                    screenTitleView.setText("Survey");
                }
                if (surveyType.equals("VLESURVEY") || surveyType.equals("EMPSURVEY")) {
                    screenTitleView.setText("Survey");
                }
                if (surveyType.equals("VLEREVIEW")) {
                    screenTitleView.setText("Vle Review");
                }
                if (surveyType.equals("CUSTOMER")) {
                    screenTitleView.setText("Customer");
                }


                if (questionsJson != null) {
                    for (int i = 0; i < questionsJson.length(); i++) {
                        try {
                            // True only for the final index, so the last QuestionFragment knows it
                            // is the end of the set.
                            boolean lastPage = (i == questionsJson.length() - 1);
                            // The titles are "0", "1" and so on; setupPager uses only their count,
                            // and the adapter shows no title text.
                            pageTitles.add("" + (i));
                            // getString throws when "type", "id" or "txt" is missing; the catch
                            // skips that question, so it gets no page and later page positions
                            // shift below their surveyJson indexes.
                            String type = questionsJson.getJSONObject(i).getString("type");
                            if (questionsJson.getJSONObject(i).has("options")) {
                                // A question with an "options" key uses the six-argument fragment,
                                // which also receives its skip flag; one without gets no options.
                                questionList.add(new QuestionFragment(questionsJson.getJSONObject(i).getString("id"),
                                        questionsJson.getJSONObject(i).getString("txt"), questionsJson.getJSONObject(i).getString("type"),
                                        questionsJson.getJSONObject(i).getString("options"), questionsJson.getJSONObject(i).getString("skip"), lastPage));
                            } else {
                                // The five-argument fragment gets "{}" as its options text.
                                questionList.add(new QuestionFragment(questionsJson.getJSONObject(i).getString("id"),
                                        questionsJson.getJSONObject(i).getString("txt"), type, "{}", lastPage));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    CommonUtils.showAlertDialog(context, "Questions not available.");
                }

                // The pager is set up only after questionList is filled, because the adapter's
                // page count is that list's size.
                setupPager(viewPager, pageTitles);
                tabLayout.setupWithViewPager(viewPager);
                // The first child of the TabLayout holds the tab views; each gets a 5-pixel margin
                // on every side, and requestLayout applies the new parameters.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
                    ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
                    margins.setMargins(5, 5, 5, 5);
                    tab.requestLayout();
                }
            } else {
                CommonUtils.showAlertDialog(context, "Questions not available.");
            }
        } else {
            CommonUtils.showAlertDialog(context, "Questions not available.");
        }

    }

    /**
     * Shows the submit button when the pager is on the last page, meaning index
     * questionsJson.length() - 1, and the prev/next pair otherwise; with four questions submit
     * appears on page 3. It is called by setupPager, the next button and the incomplete-question
     * dialog, and it sets fresh click listeners each time. When questionsJson is null the
     * prev/next pair is always shown.
     */
    void updateNavigationButtons() {
        if (questionsJson != null && viewPager.getCurrentItem() == questionsJson.length() - 1) {
            prevNextLayout.setVisibility(View.GONE);
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When validation fails, validateAnswers has already shown the
                    // incomplete-question dialog, so nothing more happens here.
                    if (validateAnswers()) {
                        incompleteDialog.dismiss();
                        Dialog dialog = new Dialog(context);
                        dialog.setContentView(R.layout.dialog_for_submit_survey);
                        dialog.setCancelable(false);

                        submitCloseButton = dialog.findViewById(R.id.mb_Close);
                        responseMessageView = dialog.findViewById(R.id.tv_Response_Msg);
                        // All listed survey types show the same confirmation text.
                        if (surveyType.equals("VLEDAILY") || surveyType.equals("EMPDAILY")) {
                            responseMessageView.setText("Are you sure, you want to submit?");
                        }
                        if (surveyType.equals("VLESURVEY") || surveyType.equals("EMPSURVEY")) {
                            responseMessageView.setText("Are you sure, you want to submit?");
                        }
                        if (surveyType.equals("VLEREVIEW") || surveyType.equals("CUSTOMER")) {
                            responseMessageView.setText("Are you sure, you want to submit?");
                        }

                        submitOkButton = dialog.findViewById(R.id.mb_Ok);
                        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_corner_bg));
                        dialog.show();

                        submitOkButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                                try {
                                    // With several user records the last one's values are kept;
                                    // with none the fields keep earlier values, and mobileNo may
                                    // still hold the "MobileNo" extra.
                                    userProfiles = userProfileStore.getAll();
                                    for (UserRecord obj : userProfiles) {
                                        userId = obj.getUsrId();
                                        hashKey = obj.getHashKey();
                                        userRole = obj.getUserGroup();
                                        stateCode = obj.getStateCode();
                                        districtCode = obj.getDistrictCode();
                                        encryptionKey = obj.getAesKey();
                                        publicKey = obj.getPublicKey();
                                        applicantName = obj.getApplicantName();
                                        mobileNo = obj.getMobile();
                                    }
                                    // Each submit method reassigns transactionId after reloading
                                    // the user records, so this value is replaced before anything
                                    // is sent.
                                    transactionId = mobileNo + AppConstants.generateTxnSuffix();

                                    // Exactly one submit method runs per matching type; for
                                    // VLEREVIEW or CUSTOMER the stored user type picks it, "V" for
                                    // customer feedback and "E" for VLE feedback, and any other
                                    // user type sends nothing.
                                    if (surveyType.equals("VLEDAILY") || surveyType.equals("EMPDAILY")) {
                                        submitDailyReport();
                                    }

                                    if (surveyType.equals("VLESURVEY") || surveyType.equals("EMPSURVEY")) {
                                        submitSurvey();
                                    }
                                    if (surveyType.equals("VLEREVIEW") || surveyType.equals("CUSTOMER")) {
                                        if (userType.equals("V")) {
                                            submitCustomerFeedback();
                                        } else if (userType.equals("E")) {
                                            submitVleFeedback();
                                        }
                                    }
                                } catch (NoSuchAlgorithmException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        submitCloseButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            });
        } else {
            submitButton.setVisibility(View.GONE);
            prevNextLayout.setVisibility(View.VISIBLE);
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pressing prev on the first page does nothing.
                    if (viewPager.getCurrentItem() != 0) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    }
                }
            });
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves one page forward and then refreshes the buttons, which shows submit on
                    // arrival at the last page.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    updateNavigationButtons();
                }
            });
        }
    }

    /**
     * Serves the prebuilt QuestionFragment list by position, so page count and order follow
     * questionList exactly. Titles are always null, so the tab strip shows tabs without labels,
     * and addFragment stores nothing, so fragments passed to it never become pages.
     */
    private class SurveyPagerAdapter extends FragmentPagerAdapter {

        public SurveyPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            return questionList.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return questionList.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
        }
    }

    /**
     * Creates one DailySurveyFragment with an empty Bundle per title and passes it to addFragment,
     * which keeps none of them, so the pager shows only questionList. The offscreen limit equals
     * the number of titles, so with n questions every page stays created on either side of the
     * current one. The final updateNavigationButtons call sets the buttons for page 0; with a
     * single question that page is already last and submit shows at once.
     */
    private void setupPager(ViewPager viewPager, ArrayList<String> tabTitles) {
        SurveyPagerAdapter adapter = new SurveyPagerAdapter(getSupportFragmentManager());
        Fragment fragment = new DailySurveyFragment();
        Bundle bundle;
        for (int i = 0; i < tabTitles.size(); i++) {
            bundle = new Bundle();
            fragment.setArguments(bundle);
            adapter.addFragment(fragment, tabTitles.get(i));
            fragment = new DailySurveyFragment();
        }
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(tabTitles.size());
        updateNavigationButtons();
    }


    /**
     * Sends the answers as data_set=CUSTOMER to the user URL under the tag "CustomerFeedback".
     * That tag must match the branch name in onSuccess. The progress dialog stays up until
     * onSuccess, onError or the offline branch dismisses it.
     */
    private void submitCustomerFeedback() throws NoSuchAlgorithmException {
        progressDialog = new Dialog(context);
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();
        Hasher h = new Hasher();
        // With several user records the last one's values are sent; an empty table leaves the
        // fields from earlier reads.
        userProfiles = userProfileStore.getAll();
        for (UserRecord obj : userProfiles) {
            userId = obj.getUsrId();
            hashKey = obj.getHashKey();
            userRole = obj.getUserGroup();
            encryptionKey = obj.getAesKey();
            publicKey = obj.getPublicKey();
            mobileNo = obj.getMobile();

        }

        // The answer string already ends in "|", so "cust_name=" follows it directly.
        String dataSet = buildAnswerString();
        // Replaces the mobile-based transaction id set by the confirm click with one built from
        // TXN_PREFIX.
        transactionId = AppConstants.TXN_PREFIX + AppConstants.generateTxnSuffix();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String currentDateTime = sdf.format(new Date());
        // Example shape:
        // "usr_id=U|hash_key=H|...|verify=Yes|q1=a,b|q2=4|cust_name=N|cust_mobile=M|ts=...|data_set=CUSTOMER|";
        // geo_distance, time_span, phone_call and verify are fixed literals, and usr_id also fills
        // csc_id.
        String data = "usr_id=" + userId + "|hash_key=" + hashKey + "|user_type=" + userRole + "|txn=" + transactionId +
                "|csc_id=" + userId + "|remarks=ts|geo_lat=" + latitude + "|geo_long=" + longitude +
                "|geo_distance=600|time_span=25|phone_call=Yes|verify=Yes|" + dataSet + "cust_name=" + customerName + "|cust_mobile=" + mobileNoInput
                + "|ts=" + currentDateTime + "|data_set=CUSTOMER|";

        String encryptedData = new Encryptor(context).encryptWithKey(data, encryptionKey, "");

        JSONObject param = new JSONObject();
        try {
            // A JSONException here is only printed, leaving param without req_data, and the
            // request still goes out.
            param.put("req_data", h.encodeWithLength(encryptedData, publicKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = ApiUrls.userUrl;
        // Offline, the request is queued with its tag and status "0" and the user goes straight to
        // SuccessActivity; no Customer row is saved and no rating is counted on this path, since
        // that happens only in onSuccess.
        if (CommonUtils.isNetworkConnected(context)) {
            ApiClient.postRequest(context, transactionId, this, param, "CustomerFeedback", url);
        } else {
            progressDialog.dismiss();
            offlineStore.insertRequest(new RequestSync(url, h.encodeWithLength(encryptedData, publicKey), "CustomerFeedback", "0"));
            Intent intent = new Intent(SurveyQuestionActivity.this, SuccessActivity.class);
            intent.putExtra("ques_type", questionId);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Same flow as customer feedback, but the payload sends cust_name=NA and cust_mobile=NA with
     * data_set=VLE and uses the tag "VleFeedback". On success onSuccess still saves a Customer row
     * from the intent extras and counts ratingValue.
     */
    private void submitVleFeedback() throws NoSuchAlgorithmException {
        progressDialog = new Dialog(context);
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();
        Hasher h = new Hasher();
        userProfiles = userProfileStore.getAll();
        for (UserRecord obj : userProfiles) {
            userId = obj.getUsrId();
            hashKey = obj.getHashKey();
            userRole = obj.getUserGroup();
            encryptionKey = obj.getAesKey();
            publicKey = obj.getPublicKey();
            mobileNo = obj.getMobile();
        }
        String dataSet = buildAnswerString();
        transactionId = AppConstants.TXN_PREFIX + AppConstants.generateTxnSuffix();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String currentDateTime = sdf.format(new Date());
        String data = "usr_id=" + userId + "|hash_key=" + hashKey + "|user_type=" + userRole + "|txn=" + transactionId +
                "|csc_id=" + userId + "|remarks=ts|geo_lat=" + latitude + "|geo_long=" + longitude +
                "|geo_distance=600|time_span=25|phone_call=Yes|verify=Yes|" + dataSet + "cust_name=NA|cust_mobile=NA"
                + "|ts=" + currentDateTime + "|data_set=VLE|";

        String encryptedData = new Encryptor(context).encryptWithKey(data, encryptionKey, "");

        JSONObject param = new JSONObject();
        try {
            param.put("req_data", h.encodeWithLength(encryptedData, publicKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = ApiUrls.userUrl;
        if (CommonUtils.isNetworkConnected(context)) {
            ApiClient.postRequest(context, transactionId, this, param, "VleFeedback", url);
        } else {
            progressDialog.dismiss();
            offlineStore.insertRequest(new RequestSync(url, h.encodeWithLength(encryptedData, publicKey), "VleFeedback", "0"));
            Intent intent = new Intent(SurveyQuestionActivity.this, SuccessActivity.class);
            intent.putExtra("ques_type", questionId);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Builds a payload with ymd as a six-character yyMMdd date, qid from the stored question row,
     * qtype, the answer string and fixed param1 and time_spent values, then posts it to the pull
     * URL under the tag "Survey" or queues it when offline. The transaction id is the last user
     * record's mobile number plus a generated suffix.
     */
    private void submitSurvey() throws NoSuchAlgorithmException {
        progressDialog = new Dialog(context);
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();
        Hasher h = new Hasher();
        // ts and ymd come from two separate Date objects, each taken when its line runs.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String currentDateTime = sdf.format(new Date());
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd", Locale.getDefault());
        // Get the current date and time
        Date now = new Date();
        // Format the date according to the pattern
        String currentDate = format.format(now);

        userProfiles = userProfileStore.getAll();
        for (UserRecord obj : userProfiles) {
            userId = obj.getUsrId();
            hashKey = obj.getHashKey();
            userRole = obj.getUserGroup();
            encryptionKey = obj.getAesKey();
            publicKey = obj.getPublicKey();
            mobileNo = obj.getMobile();
        }


        // Built after the user records are reloaded, so the mobile number comes from the last
        // record and not from the "MobileNo" extra.
        transactionId = mobileNo + AppConstants.generateTxnSuffix();
        String dataSet = buildAnswerString();
        String data = "usr_id=" + userId
                + "|hash_key=" + hashKey
                + "|user_type=" + userRole
                + "|ymd=" + currentDate
                + "|qid=" + surveyId
                + "|qtype=" + surveyType + "|"
                + dataSet
                + "param1=addition|time_spent=120|txn=" + transactionId + "|ts=" + currentDateTime + "|";

        String encryptedData = new Encryptor(this).encryptWithKey(data, encryptionKey, "");

        JSONObject param = new JSONObject();
        try {
            param.put("req_data", h.encodeWithLength(encryptedData, publicKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = ApiUrls.pullUrl;
        if (CommonUtils.isNetworkConnected(context)) {
            ApiClient.postRequest(context, transactionId, this, param, "Survey", url);
        } else {
            progressDialog.dismiss();
            offlineStore.insertRequest(new RequestSync(url, h.encodeWithLength(encryptedData, publicKey), "Survey", "0"));
            Intent intent = new Intent(SurveyQuestionActivity.this, SuccessActivity.class);
            intent.putExtra("ques_type", questionId);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Sends the same payload layout as submitSurvey to the same pull URL; only the tag "Daily"
     * differs, and onSuccess handles that tag without showing a server message for non-success
     * codes.
     */
    private void submitDailyReport() throws NoSuchAlgorithmException {
        progressDialog = new Dialog(this);
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();
        Hasher h = new Hasher();

        userProfiles = userProfileStore.getAll();
        for (UserRecord obj : userProfiles) {
            userId = obj.getUsrId();
            hashKey = obj.getHashKey();
            userRole = obj.getUserGroup();
            encryptionKey = obj.getAesKey();
            publicKey = obj.getPublicKey();
            mobileNo = obj.getMobile();
        }
        // The transaction id is rebuilt from the last user record's mobile number, replacing the
        // one set at confirmation.
        transactionId = mobileNo + AppConstants.generateTxnSuffix();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String currentDateTime = sdf.format(new Date());
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd", Locale.getDefault());
        // Get the current date and time
        Date now = new Date();
        // Format the date according to the pattern
        String currentDate = format.format(now);
        String dataSet = buildAnswerString();
        String data = "usr_id=" + userId
                + "|hash_key=" + hashKey
                + "|user_type=" + userRole
                + "|ymd=" + currentDate
                + "|qid=" + surveyId
                + "|qtype=" + surveyType + "|"
                + dataSet
                + "param1=addition|time_spent=120|txn=" + transactionId + "|ts=" + currentDateTime + "|";

        String encryptedData = new Encryptor(this).encryptWithKey(data, encryptionKey, "");

        JSONObject param = new JSONObject();
        try {
            param.put("req_data", h.encodeWithLength(encryptedData, publicKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = ApiUrls.pullUrl;
        if (CommonUtils.isNetworkConnected(context)) {
            ApiClient.postRequest(context, transactionId, this, param, "Daily", url);
        } else {
            progressDialog.dismiss();
            offlineStore.insertRequest(new RequestSync(url, h.encodeWithLength(encryptedData, publicKey), "Daily", "0"));
            Intent intent = new Intent(SurveyQuestionActivity.this, SuccessActivity.class);
            intent.putExtra("ques_type", questionId);
            startActivity(intent);
            finish();
        }
    }
    /**
     * Turns every question in surveyJson, including skippable ones, into "q<n>=<answer>|" with n
     * counted from one. A MULTI answer's JSON array is joined by commas, so answers
     * "[\"a\",\"b\"]" then "4" give "q1=a,b|q2=4|", and an empty answer gives "q3=|". Any
     * exception ends the loop silently, and the text built up to that point is returned.
     */
    private String buildAnswerString() {
        StringBuilder answers = new StringBuilder();

        try {
            for (int questionIndex = 0; questionIndex < surveyJson.length(); questionIndex++) {
                JSONObject answer = surveyJson.getJSONObject(questionIndex);

                if (answer.optString("type", "").equals("MULTI")) {
                    String multiAnswer = answer.optString("userAns", "");
                    JSONArray selectedOptions = multiAnswer.equals("") ? new JSONArray() : new JSONArray(multiAnswer);
                    StringBuilder answerData = new StringBuilder();
                    for (int i = 0; i < selectedOptions.length(); i++) {
                        // A comma follows every element except the last, so a one-element array
                        // yields just that element.
                        if (i < selectedOptions.length() - 1 && selectedOptions.length() != 1) {
                            answerData.append(selectedOptions.get(i)).append(",");
                        } else {
                            answerData.append(selectedOptions.get(i));
                        }
                    }
                    answers.append("q").append(questionIndex + 1).append("=").append(answerData);
                } else {
                    answers.append("q").append(questionIndex + 1).append("=").append(answer.optString("userAns", ""));
                }

                // Every pair ends with "|", which lets callers append their next key directly
                // after the answer string.
                answers.append("|");
            }
        } catch (Exception e) {
        }

        return answers.toString();
    }

    /**
     * Relies on the submit method having created progressDialog before posting; the server's error
     * text is shown as is.
     */
    @Override
    public void onError(String response, String type) {
        progressDialog.dismiss();
        CommonUtils.showAlertDialog(context, response);
    }

    /**
     * Branches on the tag passed to postRequest. Each branch reads res_code, res_msg and res_data
     * with getString, so a missing key throws JSONException, which is printed, leaving the user on
     * the screen. Only "000" counts as success and leads to SuccessActivity and finish; only the
     * "Survey" branch shows res_msg for other codes, through a dialog whose callback is run.
     */
    @Override
    public void onSuccess(String response, String type) {
        progressDialog.dismiss();
        // These tag strings must match the ones the submit methods pass to postRequest and store
        // in offline requests.
        if (type.equals("Daily")) {
            try {
                JSONObject json = new JSONObject(response);
                final String res_code = json.getString("res_code");
                final String res_msg = json.getString("res_msg");
                final String encryptedData = json.getString("res_data");
                if (res_code.equals("000")) {
                    String decryptedData = new Decryptor(context).decryptWithKey(encryptedData, encryptionKey, "");
                    // Keeps the text after the first "res_data=" and drops its last character, so
                    // "x|res_data=OK|" becomes "OK"; decrypted text without that marker leaves
                    // parts with one element, and parts[1] then throws.
                    String[] parts = decryptedData.split("res_data=");
                    decryptedData = parts[1].substring(0, parts[1].length() - 1);

                    Intent intent = new Intent(SurveyQuestionActivity.this, SuccessActivity.class);
                    intent.putExtra("ques_type", questionId);
                    startActivity(intent);
                    finish();
                }
            } catch (JSONException | NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        } else if (type.equals("Survey")) {
            try {
                JSONObject json = new JSONObject(response);
                final String res_code = json.getString("res_code");
                final String res_msg = json.getString("res_msg");
                final String encryptedData = json.getString("res_data");
                if (res_code.equals("000")) {
                    String decryptedData = new Decryptor(context).decryptWithKey(encryptedData, encryptionKey, "");
                    String[] parts = decryptedData.split("res_data=");
                    decryptedData = parts[1].substring(0, parts[1].length() - 1);

                    Intent intent = new Intent(SurveyQuestionActivity.this, SuccessActivity.class);
                    intent.putExtra("ques_type", questionId);
                    startActivity(intent);
                    finish();
                } else {
                    // The dialog receives this activity as its Task, and its run finishes the
                    // activity.
                    CommonUtils.showAlertDialogWithCallback(context, res_msg, this);
                }
            } catch (JSONException | NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        } else if (type.equals("VleFeedback")) {
            try {
                JSONObject json = new JSONObject(response);
                final String res_code = json.getString("res_code");
                final String res_msg = json.getString("res_msg");
                final String encryptedData = json.getString("res_data");
                if (res_code.equals("000")) {
                    String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                    // Saves the customer with the current time and ratingValue as text, so a
                    // rating of 4 is stored as "4", then adds it to the star totals.
                    customerStore.saveCustomer(new Customer(customerName, dateTime, String.valueOf(ratingValue), serviceName, mobileNoInput, vleId));
                    updateRatingCount(ratingValue);
                    Intent intent = new Intent(SurveyQuestionActivity.this, SuccessActivity.class);
                    intent.putExtra("ques_type", questionId);
                    startActivity(intent);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type.equals("CustomerFeedback")) {
            try {
                JSONObject json = new JSONObject(response);
                final String res_code = json.getString("res_code");
                final String res_msg = json.getString("res_msg");
                final String encryptedData = json.getString("res_data");
                if (res_code.equals("000")) {
                    String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                    customerStore.saveCustomer(new Customer(customerName, dateTime, String.valueOf(ratingValue), serviceName, mobileNoInput, vleId));
                    updateRatingCount(ratingValue);
                    Intent intent = new Intent(SurveyQuestionActivity.this, SuccessActivity.class);
                    intent.putExtra("ques_type", questionId);
                    startActivity(intent);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finishes the activity when the dialog from the "Survey" branch of onSuccess invokes this
     * callback.
     */
    @Override
    public void run() {
        finish();
    }

    /**
     * Keeps running totals per star level in the rating table. With no rows it inserts a row
     * holding 1 in the matching column; otherwise it takes the matching count from the records
     * read at the start, the last one winning, adds 1 and writes it back by column name. Example:
     * fourstar is 7 and rating is 4, so updateRating(8, "fourstar") runs. A rating outside 1 to 5,
     * such as 0 when no rating was parsed, changes nothing.
     */
    void updateRatingCount(int rating) {
        ratingRecords = ratingStore.getAllRatings();
        if (rating == 5) {
            // The emptiness test reads the table again, but the increment uses ratingRecords
            // loaded at the start of the method.
            if (ratingStore.getAllRatings().size() == 0) {
                ratingStore.insertRating(new RatingCounts(1, 0, 0, 0, 0));
            } else {
                for (RatingCounts obj : ratingRecords) {
                    fiveStarCount = obj.getFiveStar() + 1;
                }
                ratingStore.updateRating(fiveStarCount, "fivestar");
            }
        }
        if (rating == 4) {
            if (ratingStore.getAllRatings().size() == 0) {
                ratingStore.insertRating(new RatingCounts(0, 1, 0, 0, 0));
            } else {
                for (RatingCounts obj : ratingRecords) {
                    fourStarCount = obj.getFourStar() + 1;
                }
                ratingStore.updateRating(fourStarCount, "fourstar");
            }
        }
        if (rating == 3) {
            if (ratingStore.getAllRatings().size() == 0) {
                ratingStore.insertRating(new RatingCounts(0, 0, 1, 0, 0));
            } else {
                for (RatingCounts obj : ratingRecords) {
                    threeStarCount = obj.getThreeStar() + 1;
                }
                ratingStore.updateRating(threeStarCount, "threestar");
            }

        }
        if (rating == 2) {
            if (ratingStore.getAllRatings().size() == 0) {
                ratingStore.insertRating(new RatingCounts(0, 0, 0, 1, 0));
            } else {
                for (RatingCounts obj : ratingRecords) {
                    twoStarCount = obj.getTwoStar() + 1;
                }
                ratingStore.updateRating(twoStarCount, "twostar");
            }
        }
        if (rating == 1) {
            if (ratingStore.getAllRatings().size() == 0) {
                ratingStore.insertRating(new RatingCounts(0, 0, 0, 0, 1));
            } else {
                for (RatingCounts obj : ratingRecords) {
                    oneStarCount = obj.getOneStar() + 1;
                }
                ratingStore.updateRating(oneStarCount, "onestar");
            }
        }
    }

}
