/*
 * Collects a customer's name, mobile number and chosen service, then opens SurveyQuestionActivity
 * with these values and the survey's title, description and date. onCreate reads the stored user
 * type from shared preferences, binds the views through initViews, and fills the header from the
 * question stored under CUSTOMER for type V or VLEREVIEW for type E. The radio group listener
 * keeps selectedService in step with the checked button. The submit listener checks the fields in
 * order before it builds the intent. The activity finishes after starting the survey, so going
 * back from the survey does not return to this form.
 */
package in.gov.daltafen.cscapp.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;

import in.gov.daltafen.cscapp.utils.CommonUtils;
import in.gov.daltafen.cscapp.database.question.Question;
import in.gov.daltafen.cscapp.database.question.QuestionDatabase;
import in.gov.daltafen.vlesurvey.R;

public class CustomerDetailActivity extends AppCompatActivity {
    /**
     * customerQuestion is loaded only for user type V when the store holds at least one question;
     * reviewQuestion is loaded only for type E.
     */
    Question customerQuestion;
    Question reviewQuestion;
    EditText nameField, mobileField;
    MaterialButton submitButton;
    RadioGroup serviceGroup;
    /**
     * Label text of the checked service button, set by the radio group listener and sent on as the
     * service extra.
     */
    String selectedService;
    /**
     * Header values from whichever question was loaded; they stay null when neither branch in
     * onCreate runs, and they are still forwarded as extras.
     */
    String surveyTitle, description;
    TextView titleView, descriptionView, dateView;
    private TextView screenTitleView;

    Context context;

    private ImageButton backButton;
    QuestionDatabase questionRepository;
    SharedPreferences prefs;
    String userType;
    String displayDate;
    /**
     * Creates the question store and binds every view that onCreate and the listeners use, so
     * onCreate must call it before touching any of these fields.
     */
    private void initViews() {
        questionRepository = new QuestionDatabase(this);
        nameField = findViewById(R.id.ed_Name);
        titleView = findViewById(R.id.tv_title);
        screenTitleView = findViewById(R.id.tv_screen_title);
        screenTitleView.setText("Customer Detail");
        backButton = findViewById(R.id.im_btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar back button takes the same path as the system back key.
                onBackPressed();
            }
        });

        dateView = findViewById(R.id.tv_Date);
        descriptionView = findViewById(R.id.tv_Description);
        serviceGroup = findViewById(R.id.rg_Services);
        mobileField = findViewById(R.id.ed_Mobileno);
        submitButton = findViewById(R.id.mb_question_submit);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_detail);
        prefs = getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE);
        // The empty default means no user type is stored; then neither header branch runs, and
        // submit takes the fallback branch.
        userType = prefs.getString("user_type", "");

        context = this;
        initViews();
        // The V branch also requires a non-empty store; the E branch below has no such check.
        if (!questionRepository.getAll().isEmpty() && userType.equals("V")) {

            customerQuestion = questionRepository.getQuestionByType("CUSTOMER");
            surveyTitle = customerQuestion.getTitle();
            description =  customerQuestion.getDescription();
            displayDate = customerQuestion.getDisplayDate();

            titleView.setText(surveyTitle);
            descriptionView.setText(description);
            // For type V the date is shown only when it is present and not the text null;
            // otherwise the date view keeps its layout text and stays visible.
            if ((displayDate != null && !displayDate.equals("null"))) {
                dateView.setText(displayDate);
            }

        }
        if (userType.equals("E")) {
            reviewQuestion = questionRepository.getQuestionByType("VLEREVIEW");
            surveyTitle = reviewQuestion.getTitle();
            description = reviewQuestion.getDescription();
            displayDate = reviewQuestion.getDisplayDate();

            titleView.setText(surveyTitle);
            descriptionView.setText(description);
            // For type E the date view is hidden when the date is missing, is the text null, or is
            // 0000-00-00.
            if ((displayDate != null && !displayDate.equals("null")) && !displayDate.equals("0000-00-00")) {
                dateView.setText(displayDate);
            } else {
                dateView.setVisibility(View.GONE);
            }
        }

        serviceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Looks up the checked button by its id and stores the button's label, so the
                // service extra carries the visible text rather than an id.
                RadioButton checkedButton = group.findViewById(group.getCheckedRadioButtonId());
                selectedService = checkedButton.getText().toString();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checkedServiceId = serviceGroup.getCheckedRadioButtonId();
                // Only the first failing check is shown, in this order: empty name, empty mobile,
                // mobile shorter than 10 characters after trimming, then no service. A trimmed
                // mobile of 987654321 (9 characters) gets the 10-digit message. Length is the only
                // rule here.
                if (nameField.getText().toString().trim().equals("")) {

                    CommonUtils.showAlertDialog(context, "Please enter your name.");
                } else if (mobileField.getText().toString().trim().equals("")) {
                    CommonUtils.showAlertDialog(context, "Please enter your mobile number");
                } else if (mobileField.getText().toString().trim().length() < 10) {
                    CommonUtils.showAlertDialog(context, "Please enter your 10 digit mobile number.");
                } else {
                    if (checkedServiceId != View.NO_ID) {
                        Intent intent = new Intent(context, SurveyQuestionActivity.class);
                        if (userType.equals("V")) {
                            intent.putExtra("question_id", "CUSTOMER");
                            intent.putExtra("tv_titleDaily", surveyTitle);
                            intent.putExtra("tv_Description", description);
                            intent.putExtra("report", "Feedback");
                            intent.putExtra("tv_EndDate", displayDate);
                        } else if (userType.equals("E")) {
                            intent.putExtra("question_id", "VLEREVIEW");
                            intent.putExtra("tv_titleDaily",  surveyTitle);
                            intent.putExtra("tv_Description",  description);
                            intent.putExtra("tv_EndDate", displayDate);
                            intent.putExtra("report", "Feedback");
                        }else {
                            startActivity(intent);
                            finish();
                            return;

                        }
                        // These extras are added for both V and E, after the type-specific ones.
                        intent.putExtra("service", selectedService);
                        intent.putExtra("title", "Feedback");
                        intent.putExtra("CustomerName", nameField.getText().toString().trim());
                        intent.putExtra("MobileNo", mobileField.getText().toString().trim());
                        startActivity(intent);
                        finish();

                    } else {
                        CommonUtils.showAlertDialog(context, "Please select you service.");
                    }
                }
            }
        });
    }

}
