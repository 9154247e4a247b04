/*
 * Covers password reset from the sign-in screen. The flow is: enter the number on
 * `ResetPasActivity`, receive a code, then enter the code and a new password on
 * `ResetPasWithCodeActivity`. After a reset the app returns to sign-in and the new password works.
 * The second test checks the refusals: an empty number, an unregistered number and a wrong code.
 * Each one leaves a toast, starts no screen, and keeps the old password valid.
 */
package com.cyvoria.cgg;

import android.app.Activity;
import android.widget.EditText;

import com.cyvoria.cgg.activity.LoginActivity;
import com.cyvoria.cgg.activity.NavigationActivity;
import com.cyvoria.cgg.activity.ResetPasActivity;
import com.cyvoria.cgg.activity.ResetPasWithCodeActivity;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.PrivacyUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ResetPasswordTest extends BackendTestBase {

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Resolves the string resource once, then polls, because the toast follows an asynchronous
     * reply.
     */
    private static void waitForToast(Activity screen, int text) {
        String expected = screen.getString(text);
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Puts the same password in both the new and confirm fields, so only the code decides the
     * outcome.
     */
    private static void setPassword(Activity withCode, String code, String password) {
        type(withCode, R.id.et_code, code);
        type(withCode, R.id.et_new_password, password);
        type(withCode, R.id.et_confirm_password, password);
        withCode.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() {
        // Marks the privacy agreement as accepted before the sign-in screen is built.
        PrivacyUtil.updateAgreeProtocol(RuntimeEnvironment.getApplication(), true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgotPassword).performClick();
        Activity reset = follow(login);
        assertEquals(ResetPasActivity.class, reset.getClass());
        type(reset, R.id.et_country, COUNTRY);
        type(reset, R.id.et_mobileNo, MOBILE);
        reset.findViewById(R.id.btn_sms).performClick();

        Activity withCode = follow(reset);
        assertEquals(ResetPasWithCodeActivity.class, withCode.getClass());
        // The code comes from the backend's most recent issue, as the SMS would carry it.
        setPassword(withCode, backend.lastCode(), "fresh2024");
        assertEquals(LoginActivity.class, follow(withCode).getClass());
        waitForToast(withCode, R.string.reset_password_success);

        // Signing in with the new password must reach the main screen.
        assertEquals(NavigationActivity.class, follow(typeSignIn(MOBILE, "fresh2024")).getClass());
    }

    @Test
    public void resetRefusesEmptyOrUnknownNumberAndWrongCode() {
        Activity reset = Robolectric.buildActivity(ResetPasActivity.class).setup().get();
        type(reset, R.id.et_country, COUNTRY);
        // An empty number must toast `mobile_empty`, and the unregistered `90000001` must toast
        // `mobile_not_fount`; neither may start a screen.
        type(reset, R.id.et_mobileNo, "");
        reset.findViewById(R.id.btn_sms).performClick();
        waitForToast(reset, R.string.mobile_empty);
        type(reset, R.id.et_mobileNo, "90000001");
        reset.findViewById(R.id.btn_sms).performClick();
        waitForToast(reset, R.string.mobile_not_fount);
        assertNull(shadowOf(reset).getNextStartedActivity());

        type(reset, R.id.et_mobileNo, MOBILE);
        // The email button also leads to the code screen, which makes the backend issue a code.
        reset.findViewById(R.id.btn_email).performClick();
        Activity withCode = follow(reset);
        String code = backend.lastCode();
        // Chooses a code that differs from the issued one: if the backend issued `000000` the test
        // sends `111111`, otherwise `000000`.
        setPassword(withCode, code.equals("000000") ? "111111" : "000000", "fresh2024");
        waitForToast(withCode, R.string.sms_code_not_match);
        assertNull(shadowOf(withCode).getNextStartedActivity());
        // After a wrong code the screen stays open, and the unchanged original password still
        // signs in.
        assertFalse(withCode.isFinishing());
        assertEquals(NavigationActivity.class, signIn().getClass());
    }
}
