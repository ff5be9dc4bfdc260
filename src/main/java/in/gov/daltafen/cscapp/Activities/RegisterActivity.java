/*
 * Runs the registration screen, where the user picks a user type ("V" or "E"), enters an ID and a
 * mobile number and accepts the terms before moving on to OTP verification. The two text watchers
 * and the checkbox listener all write the shared fields signerId, mobile, idLength and formValid,
 * and each enables or disables the register button after every change. The register click reads
 * those fields and hands them on in three ways: as intent extras, in the AppConstants static
 * fields and as "user_type" in shared preferences. Permissions are requested at start-up, and if
 * they are denied a dialog that cannot be dismissed ends the app's task.
 */
package in.gov.daltafen.cscapp.Activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import in.gov.daltafen.cscapp.InfoBottomSheet;
import in.gov.daltafen.cscapp.permission.PermissionHelper;
import in.gov.daltafen.cscapp.database.label.LabelDatabase;
import in.gov.daltafen.vlesurvey.R;

/**
 * Implements PermissionCallback so that PermissionHelper can report the outcome of the request
 * made in onCreate through onPermissionGranted or onPermissionDenied.
 */
public class RegisterActivity extends AppCompatActivity implements PermissionHelper.PermissionCallback {

    PermissionHelper permissionHelper;
    private MaterialButton registerButton;
    RadioButton vleRadio, employeeRadio;
    EditText signerIdInput, mobileInput;
    private ImageView fadeImage;
    /**
     * Set in the constructor and passed with request code 0, so it is ready before onCreate runs.
     */
    String[] permissions;

    /**
     * Starts true and is rewritten by every listener. The register click reads it and does nothing
     * while it is false.
     */
    private boolean formValid = true;
    /**
     * signerId and mobile hold the field text as it stood at the last listener call, and these
     * values are what the register click sends.
     */
    private String signerId = "";
    private String mobile = "";
    /**
     * Holds "V" or "E" and picks the required ID length. onCreate sets it to "V", and each radio
     * click overwrites it.
     */
    private String userType;
    /**
     * 12 for "V" and 10 for "E". The signer watcher and the checkbox listener recompute it, while
     * the mobile watcher only reads the value they last set.
     */
    private int idLength = 12;
    TextInputLayout signerIdLayout, mobileLayout;
    LinearLayout formLayout;
    TextView agreeText, copyrightTitle, copyrightInfo, bottomSheetLink;
    CheckBox termsCheckBox;
    LabelDatabase strings;
    Context context;

    private float touchX, touchY;

    public RegisterActivity()
    {
        permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
    }

    /**
     * Clearing each field fires its text watcher, which sees a zero-length value and disables the
     * button. Unchecking the box, when it was checked, runs the checkbox listener's unchecked
     * branch. The errors are reset last so that any message shown earlier disappears.
     */
    private void clearInputs() {
        signerIdInput.getText().clear();
        mobileInput.getText().clear();
        termsCheckBox.setChecked(false);
        signerIdLayout.setError(null);
        mobileLayout.setError(null);
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout. rootView
     * and rgUserType are looked up but only kept as locals.
     */
    private void bindViews() {
        CoordinatorLayout rootView = findViewById(R.id.cd_RootRegister);
        formLayout = findViewById(R.id.ll_Layout);
        signerIdLayout = findViewById(R.id.m_txt_in_layout_signer_id);
        mobileLayout = findViewById(R.id.m_txt_in_layout_mobile);
        signerIdInput = findViewById(R.id.et_signer_id);
        mobileInput = findViewById(R.id.et_mobile);
        registerButton = findViewById(R.id.btn_register);
        employeeRadio = findViewById(R.id.rb_user_employee);
        vleRadio = findViewById(R.id.rb_user_vle);
        RadioGroup rgUserType = findViewById(R.id.rgUserType);

        signerIdInput = findViewById(R.id.et_signer_id);
        agreeText = findViewById(R.id.tv_agree);
        copyrightTitle = findViewById(R.id.tv_copyright_title);
        copyrightInfo = findViewById(R.id.tv_copyright_info);
        termsCheckBox = findViewById(R.id.check_box);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        context = this;

        bindViews();

        fadeImage = findViewById(R.id.image_fadeIn);

        // Both entry animations play once, for 3000 ms each.
        YoYo.with(Techniques.Tada)
                .duration(3000)
                .repeat(0)
                .playOn(fadeImage);
        YoYo.with(Techniques.BounceInDown)
                .duration(3000)
                .repeat(0)
                .playOn(formLayout);

        permissionHelper = new PermissionHelper();
        // The result reaches onRequestPermissionsResult, which hands it back to the helper.
        permissionHelper.checkAndRequest(this, permissions, 0, this);

        // Every visible string on this screen is looked up by key in this label store.
        strings = new LabelDatabase(context);
        registerButton.setText(strings.getLabel("btn_register"));

        // Gives press feedback by swapping the colours on ACTION_DOWN and swapping them back on
        // ACTION_UP. The touch points are stored on ACTION_DOWN.
        registerButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();

                switch (action) {

                    case MotionEvent.ACTION_DOWN:
                        touchX = event.getX();
                        touchY = event.getY();
                        registerButton.setBackgroundColor(getResources().getColor(R.color.Darkblue));
                        registerButton.setTextColor(getResources().getColor(R.color.colorWhite));
                        break;

                    case MotionEvent.ACTION_UP:
                        registerButton.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                        registerButton.setTextColor(getResources().getColor(R.color.Darkblue));
                        break;
                }

                // Keeps the parent from intercepting the rest of this gesture, so a scrolling
                // parent does not take the touch away from the button.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
                // return false to handle others event also i.e scroll event
                //return true to - consume event ( click,scroll ,etc else only touch will work)
            }
        });

        // Rechecks the form each time the ID text changes. It rereads the mobile field so that
        // both stored values stay current together.
        signerIdInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                signerId = charSequence.toString();
                mobile = mobileInput.getText().toString();

                // userType is read here, so it must already be set before the user can type.
                // Example: with "E", a 10-character ID passes the length test and a 12-character
                // one fails.
                if (userType.equalsIgnoreCase("E")) {
                    idLength = 10;
                } else {
                    idLength = 12;
                }

                // Only an exact length counts. One character too many or too few disables the
                // button, but no error is shown.
                if (charSequence.length() == idLength) {
                    signerIdLayout.setError(null);
                    // The length test runs first, so charAt(0) is reached only on a 10-character
                    // string. For example, "9876543210" passes and "5876543210" fails. A first
                    // character that is not a digit gives -1, so "+919876543" fails too.
                    if (termsCheckBox.isChecked() && mobile.length() == 10 && Character.digit(mobile.charAt(0), 10) > 5) {
                        formValid = true;
                        registerButton.setTextColor(getColor(R.color.DarkBlue));
                        registerButton.setEnabled(true);
                    }
                    else
                    {
                        formValid = false;
                        registerButton.setTextColor(getColor(R.color.dark_grey));
                        registerButton.setEnabled(false);
                    }
                }
                else
                {
                    formValid = false;
                    registerButton.setTextColor(getColor(R.color.dark_grey));
                    registerButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Mirrors the ID watcher, but the mobile number is the value that triggers the check.
        mobileInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // Both fields are stored here because the register click sends them as they stood
                // at the last edit.
                mobile = charSequence.toString();
                signerId = signerIdInput.getText().toString();

                // Default of 0 is used when the field is empty or its first character does not
                // parse as a digit, so such a number is not valid.
                int firstDigit = 0;
                // An empty field skips parsing. A non-digit first character leaves firstDigit at 0
                // after the exception is printed.
                if(charSequence.length() > 0)
                {
                    try {
                        firstDigit = Integer.parseInt(String.valueOf(charSequence.charAt(0)));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                // Example: "9876543210" has length 10 and first digit 9, so it passes;
                // "1234567890" fails because 1 is not greater than 5.
                if (charSequence.length() == 10 && firstDigit > 5) {
                    mobileLayout.setError(null);
                    // Compares against idLength as the ID watcher or checkbox listener last set
                    // it, which depends on the current user type.
                    if (termsCheckBox.isChecked() && signerId.length() == idLength) {
                        formValid = true;
                        registerButton.setTextColor(getColor(R.color.DarkBlue));
                        registerButton.setEnabled(true);
                    }
                    else
                    {
                        formValid = false;
                        registerButton.setTextColor(getColor(R.color.dark_grey));
                        registerButton.setEnabled(false);
                    }

                }
                else
                {
                    formValid = false;
                    registerButton.setTextColor(getColor(R.color.dark_grey));
                    registerButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Checking the box validates both fields at once and shows error messages. Unchecking it
        // always disables the button.
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    signerId = signerIdInput.getText().toString();
                    mobile = mobileInput.getText().toString();

                    if (userType.equalsIgnoreCase("E")) {
                        idLength = 10;
                    } else {
                        idLength = 12;
                    }

                    // A wrong length sets formValid to false and shows the localized "enter valid
                    // id" error under the ID field.
                    if (!signerId.isEmpty() && signerId.length() == idLength) {
                        signerIdLayout.setError(null);

                    }
                    else
                    {
                        formValid = false;
                        signerIdLayout.setError(strings.getLabel("alert_enter_valid_id"));
                    }

                    // The || short-circuits, so charAt(0) runs only on a 10-character string.
                    // Character.digit returns -1 for a non-digit, and -1 is below 6, so such a
                    // number counts as invalid.
                    if (mobile.length() != 10 || Character.digit(mobile.charAt(0), 10) < 6) {
                        formValid = false;
                        String errorMsg;
                        // An empty field gets the "enter mobile" message. Any other invalid value
                        // gets the "enter valid mobile" message.
                        if (mobile.isEmpty()) {
                            errorMsg = strings.getLabel("alert_enter_mobile");
                        } else {
                            errorMsg = strings.getLabel("alert_enter_valid_mobile");
                        }
                        mobileLayout.setError(errorMsg);
                    }
                    else
                    {
                        mobileLayout.setError(null);
                    }

                    // Enables the button only when both fields pass.
                    if (signerId.length() == idLength && mobile.length() == 10
                            && Character.digit(mobile.charAt(0), 10) > 5) {
                        formValid = true;
                        registerButton.setTextColor(getColor(R.color.DarkBlue));
                        registerButton.setEnabled(true);
                    }

                } else {
                    formValid = false;
                    registerButton.setTextColor(getColor(R.color.dark_grey));
                    registerButton.setEnabled(false);
                }
            }
        });

        // Sets the default type, background and text colour for the "V" radio. This runs before
        // the user can interact with the screen.
        userType = "V";
        vleRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_radio_btn));
        employeeRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_border));
        vleRadio.setTextColor(getColor(R.color.colorWhite));
        vleRadio.setText(strings.getLabel("lbl_vle"));
        employeeRadio.setText(strings.getLabel("lbe_csc"));
        mobileInput.setHint(strings.getLabel("tf_ph_mobile"));

        String termsStr = strings.getLabel("btn_terms");
        String[] terms = termsStr.split("<");
        String termsDesc;
        if (terms.length > 0) {
            termsDesc = terms[0];
        } else {
            termsDesc = getResources().getString(R.string.agree);
        }

        // Uses the first "<" and the first ">", so only one bracketed link is shown.
        int start = termsStr.indexOf("<");
        int end = termsStr.indexOf(">");
        String bottomSheetStr = termsStr.substring(start + 1, end);

        agreeText.setText(termsDesc);
        copyrightTitle.setText(strings.getLabel("lbl_copyright_title"));
        copyrightInfo.setText(strings.getLabel("lbl_copyright_info"));

        bottomSheetLink = findViewById(R.id.tv_bottom_sheet);
        bottomSheetLink.setText(bottomSheetStr);
        bottomSheetLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bottom sheet receives the user type that is current at tap time, so its
                // content can follow the selected radio.
                InfoBottomSheet bottomSheet = new InfoBottomSheet(userType);
                bottomSheet.show(getSupportFragmentManager(), "");
            }
        });

        // Restyles both radios, sets the "V" ID hint and then clears the inputs. userType is set
        // first so that the watchers fired by clearInputs already work with the new type.
        vleRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vleRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_radio_btn));
                vleRadio.setTextColor(getColor(R.color.colorWhite));
                employeeRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_border));
                employeeRadio.setText(strings.getLabel("lbe_csc"));
                employeeRadio.setTextColor(getColor(R.color.blueShade));
                signerIdInput.setHint(strings.getLabel("tf_ph_csc_id"));
                userType = "V";
                clearInputs();
            }
        });

        // Same as the "V" handler with the styles swapped and the official-ID hint, switching the
        // user type to "E", which needs a 10-character ID.
        employeeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                employeeRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_radio_btn));
                employeeRadio.setTextColor(getColor(R.color.colorWhite));
                vleRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_border));
                vleRadio.setText(strings.getLabel("lbl_vle"));
                vleRadio.setTextColor(getColor(R.color.blueShade));
                signerIdInput.setHint(strings.getLabel("tf_ph_official_id"));
                userType = "E";
                clearInputs();
            }
        });

        // Acts only when formValid is true. It sends the stored values rather than rereading the
        // fields.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (formValid) {
                    Intent intent = new Intent(RegisterActivity.this, OtpVerificationActivity.class);
                    intent.putExtra("user_type", userType);
                    intent.putExtra("signer_id", signerId);
                    intent.putExtra("mobile", mobile);

                    AppConstants.userId = signerId;
                    AppConstants.mobile = mobile;
                    AppConstants.userType = userType;

                    // commit() writes synchronously, so "user_type" is already stored when the
                    // next activity starts.
                    SharedPreferences prefs = getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor prefEditor = prefs.edit();
                    prefEditor.putString("user_type", userType);
                    prefEditor.commit();

                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Forwards the result to the helper, which decides whether to call onPermissionGranted or
     * onPermissionDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted() {
    }

    /**
     * Shows a dialog that the back button cannot cancel. Its only way out is the close button, and
     * finishAffinity then finishes this activity and the activities below it in the same task.
     */
    @Override
    public void onPermissionDenied() {

        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_for_no_permission);
        dialog.setCancelable(false);

        Button close = dialog.findViewById(R.id.mb_Close);

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_corner_bg));
        dialog.show();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finishAffinity();
            }
        });
    }
}
