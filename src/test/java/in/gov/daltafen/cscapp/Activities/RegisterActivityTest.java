/*
 * Checks the registration form: the user type chosen by radio button, the terms check box, the ID
 * and mobile fields with their errors, and when Register is enabled. It also covers the terms
 * sheet and the permission request made when the screen opens. register is shared with
 * OtpVerificationActivityTest. It fills the form in the order a person does and returns the intent
 * for the next screen, which that test then starts. The ID rule depends on the type: 123456789012
 * passes as a VLE ID and fails as an employee ID, while EMP0000001 passes as an employee ID.
 */
package in.gov.daltafen.cscapp.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import in.gov.daltafen.cscapp.AppRunner;
import in.gov.daltafen.vlesurvey.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Starts a fresh registration screen, so each call gets an empty form.
     */
    static Activity open() throws ClassNotFoundException {
        return AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
    }

    /**
     * Sets the text directly, and the screen's checks react to the change as they would to typing.
     */
    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Fills the form as a person does (type, terms, ID, mobile), taps Register, returns the intent it sends. */
    static Intent register(String userType, String id, String mobile) throws ClassNotFoundException {
        Activity screen = open();
        // Any type other than E picks the VLE radio button.
        screen.findViewById(userType.equals("E") ? R.id.rb_user_employee : R.id.rb_user_vle).performClick();
        screen.findViewById(R.id.check_box).performClick();
        type(screen, R.id.et_signer_id, id);
        type(screen, R.id.et_mobile, mobile);
        screen.findViewById(R.id.btn_register).performClick();
        // getNextStartedActivity removes the intent from the queue and hands it to the caller.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void employeeRegistersAndGoesToOtpScreen() throws Exception {
        Activity screen = open();
        screen.findViewById(R.id.rb_user_employee).performClick();
        screen.findViewById(R.id.check_box).performClick();
        type(screen, R.id.et_mobile, "9123456780");
        type(screen, R.id.et_signer_id, "EMP0000001");
        assertTrue(screen.findViewById(R.id.btn_register).isEnabled());
        screen.findViewById(R.id.btn_register).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(OtpVerificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("E", next.getStringExtra("user_type"));
        assertEquals("EMP0000001", next.getStringExtra("signer_id"));
        assertEquals("9123456780", next.getStringExtra("mobile"));
        // Register also writes the values into the static AppConstants fields and the user type
        // into the shared preferences.
        assertEquals("EMP0000001", AppConstants.userId);
        assertEquals("9123456780", AppConstants.mobile);
        assertEquals("E", AppConstants.userType);
        assertEquals("E", screen.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE).getString("user_type", null));
    }

    @Test
    public void invalidFieldsShowErrorsAndKeepRegisterOff() throws Exception {
        Activity screen = open();
        TextInputLayout idLayout = screen.findViewById(R.id.m_txt_in_layout_signer_id);
        TextInputLayout mobileLayout = screen.findViewById(R.id.m_txt_in_layout_mobile);
        View box = screen.findViewById(R.id.check_box);
        View register = screen.findViewById(R.id.btn_register);

        // Ticking the box with both fields empty shows both errors.
        box.performClick();
        assertEquals(screen.getString(R.string.alert_enter_valid_id), idLayout.getError().toString());
        assertEquals(screen.getString(R.string.alert_enter_mobile), mobileLayout.getError().toString());
        assertFalse(register.isEnabled());

        // This click unticks the box, so the click after the fields are filled ticks it again.
        box.performClick();
        type(screen, R.id.et_signer_id, "123456789012");
        // 5876543210 is refused even though it has ten digits like 9876543210, which the other
        // tests accept.
        type(screen, R.id.et_mobile, "5876543210");
        box.performClick();
        assertNull(idLayout.getError());
        assertEquals(screen.getString(R.string.alert_enter_valid_mobile), mobileLayout.getError().toString());
        assertFalse(register.isEnabled());

        // An employee's ID has 10 characters; switching type clears the form.
        screen.findViewById(R.id.rb_user_employee).performClick();
        assertEquals("", ((EditText) screen.findViewById(R.id.et_signer_id)).getText().toString());
        // The mobile error goes as well, because switching type clears the form.
        assertNull(mobileLayout.getError());
        type(screen, R.id.et_signer_id, "123456789012");
        type(screen, R.id.et_mobile, "9123456780");
        box.performClick();
        assertEquals(screen.getString(R.string.alert_enter_valid_id), idLayout.getError().toString());
        assertFalse(register.isEnabled());
        // Fixing only the ID clears its error and enables Register, since the box is still ticked
        // and the mobile is valid.
        type(screen, R.id.et_signer_id, "EMP0000001");
        assertNull(idLayout.getError());
        assertTrue(register.isEnabled());
    }

    @Test
    public void mobileStartingWithSymbolIsInvalidWhicheverFieldChanges() throws Exception {
        Activity screen = open();
        TextInputLayout mobileLayout = screen.findViewById(R.id.m_txt_in_layout_mobile);
        View register = screen.findViewById(R.id.btn_register);
        type(screen, R.id.et_signer_id, "123456789012");
        // +919876543 starts with a symbol. The error and the disabled button remain after either
        // field changes, so a change to one field still checks the other.
        type(screen, R.id.et_mobile, "+919876543");
        screen.findViewById(R.id.check_box).performClick();
        assertEquals(screen.getString(R.string.alert_enter_valid_mobile), mobileLayout.getError().toString());
        assertFalse(register.isEnabled());
        type(screen, R.id.et_signer_id, "123456789013");
        assertFalse(register.isEnabled());
        type(screen, R.id.et_mobile, "+919876544");
        assertFalse(register.isEnabled());
    }

    @Test
    public void termsSheetStaysOpenWhenTheScreenIsRecreated() throws Exception {
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        controller.get().findViewById(R.id.rb_user_employee).performClick();
        // Opens the employee terms sheet, whose view holds tv_Text11, before the activity is
        // recreated.
        controller.get().findViewById(R.id.tv_bottom_sheet).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is found under the empty tag it was shown with. After recreate it still holds
        // the employee text.
        DialogFragment sheet = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("");
        assertNotNull(sheet.getView().findViewById(R.id.tv_Text11));
    }

    @Test
    public void termsLinkShowsTheTermsOfTheChosenType() throws Exception {
        AppCompatActivity screen = (AppCompatActivity) open();
        screen.findViewById(R.id.tv_bottom_sheet).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("");
        // The VLE terms hold tv_Text and the employee terms hold tv_Text11, which is how the test
        // tells them apart.
        assertNotNull(sheet.getView().findViewById(R.id.tv_Text));
        sheet.getView().findViewById(R.id.btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Close removes the fragment, so the tag no longer finds it.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(""));

        screen.findViewById(R.id.rb_user_employee).performClick();
        screen.findViewById(R.id.tv_bottom_sheet).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        sheet = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("");
        assertNotNull(sheet.getView().findViewById(R.id.tv_Text11));
        assertTrue(sheet.getDialog().isShowing());
    }

    @Test
    public void refusedPermissionShowsDialogWhoseCloseLeavesTheApp() throws Exception {
        Activity screen = open();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        // The screen asks for two permissions when it opens.
        assertEquals(2, asked.length);
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog cannot be cancelled, so only its Close button leaves it, and that button
        // finishes the screen.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.mb_Close).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(screen.isFinishing());
    }
}
