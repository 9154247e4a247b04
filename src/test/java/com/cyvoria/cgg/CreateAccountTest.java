/*
 * Drives sign-up through the screens against the test backend. In the first test an EU user picks
 * yes in the login screen's EU dialog, agrees on the GDPR page and fills the form. The user then
 * confirms sending a code, types the code the backend last issued and finally signs in with the
 * new account. The second test walks through each refusal in turn: form checks, a number already
 * taken, then a wrong code. The helpers fill all six fields and tap Sign up, wait for a given
 * toast and accept the send-code dialog.
 */
package com.cyvoria.cgg;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;

import com.cyvoria.cgg.activity.CreateAccountActivity;
import com.cyvoria.cgg.activity.GDPRActivity;
import com.cyvoria.cgg.activity.LoginActivity;
import com.cyvoria.cgg.activity.NavigationActivity;
import com.cyvoria.cgg.activity.ValidationActivity;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.PrivacyUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreateAccountTest extends BackendTestBase {

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Fills the form and taps Sign up. */
    private static void signUp(Activity screen, String mobile, String email, String password, String confirm) {
        // The name and country code are the same on every call; only mobile, email and the two
        // passwords vary between attempts.
        type(screen, R.id.name, "Ho Siu Ming");
        type(screen, R.id.email, email);
        type(screen, R.id.et_code, COUNTRY);
        type(screen, R.id.mobileNo, mobile);
        type(screen, R.id.password, password);
        type(screen, R.id.confirmPassword, confirm);
        screen.findViewById(R.id.signUp).performClick();
    }

    private static void waitForToast(Activity screen, int text) {
        // The resource is turned into its text once, so the condition compares plain strings with
        // the latest toast's text.
        String expected = screen.getString(text);
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Agrees to send the code in the dialog the check opens, and returns the screen for the code. */
    private static Activity sendCode(Activity create) {
        // The send-code dialog only appears after the sign-up check, so the test waits for one to
        // exist before tapping its positive button.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return follow(create);
    }

    @Test
    public void euCitizenCreatesAccountAndSignsInWithIt() {
        // Agreement is stored before the login screen is built, so no consent dialog stands in
        // front of the create-account button.
        PrivacyUtil.updateAgreeProtocol(RuntimeEnvironment.getApplication(), true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.createAcount).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        // Answering yes must close the choice dialog and lead to the GDPR page; agreeing there
        // opens the create screen with isEUCitizen set to true.
        choice.findViewById(R.id.tv_eu_yes).performClick();
        assertFalse(choice.isShowing());

        Activity gdpr = follow(login);
        assertEquals(GDPRActivity.class, gdpr.getClass());
        assertEquals("file:///android_asset/CGG_Free_GDPR.html",
                shadowOf((WebView) gdpr.findViewById(R.id.webView)).getLastLoadedUrl());
        gdpr.findViewById(R.id.tv_agree).performClick();
        Activity create = follow(gdpr);
        assertTrue(create.getIntent().getBooleanExtra("isEUCitizen", false));

        signUp(create, "95556666", "siuming.ho@example.com", "secret99", "secret99");
        Activity validation = sendCode(create);
        assertEquals(ValidationActivity.class, validation.getClass());
        // The code typed is the one the backend issued last, so validation should pass.
        type(validation, R.id.et_code, backend.lastCode());
        validation.findViewById(R.id.bt_sure).performClick();
        waitFor(validation::isFinishing);
        // Success shows as a toast on the validation screen, and the create screen finishes as
        // well.
        waitForToast(validation, R.string.create_account_successfully);
        assertTrue(create.isFinishing());

        assertEquals(NavigationActivity.class, follow(typeSignIn("95556666", "secret99")).getClass());
    }

    @Test
    public void createAccountRefusesBadFormTakenNumberAndWrongCode() {
        Activity create = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        // The first three attempts are refused by the form: a confirm that differs by one
        // character, an empty mobile, and the password "secretxx", which draws
        // create_wrong_password; no send-code dialog appears for any of them.
        signUp(create, "95556666", "siuming.ho@example.com", "secret99", "secret98");
        waitForToast(create, R.string.password_inconformity);
        signUp(create, "", "siuming.ho@example.com", "secret99", "secret99");
        waitForToast(create, R.string.mobile_empty);
        signUp(create, "95556666", "siuming.ho@example.com", "secretxx", "secretxx");
        waitForToast(create, R.string.create_wrong_password);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // MOBILE belongs to an account that already exists, so the check ends with the duplication
        // toast and still offers no code.
        signUp(create, MOBILE, "siuming.ho@example.com", "secret99", "secret99");
        waitForToast(create, R.string.duplication_mobileno);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        signUp(create, "95556666", "siuming.ho@example.com", "secret99", "secret99");
        Activity validation = sendCode(create);
        String code = backend.lastCode();
        // The wrong code is derived from the real one: "000000", or "111111" if the real code is
        // "000000", so it can never match. After the wrong_sms toast both screens stay open.
        type(validation, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        validation.findViewById(R.id.bt_sure).performClick();
        waitForToast(validation, R.string.wrong_sms);
        assertFalse(validation.isFinishing());
        assertFalse(create.isFinishing());
    }
}
