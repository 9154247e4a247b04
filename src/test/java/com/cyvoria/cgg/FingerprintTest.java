/*
 * Drives the fingerprint screens end to end under Robolectric. Each test signs in, takes a face
 * photo by feeding camera frames, lays a simulated finger and reaches the SMS-code screen, then
 * checks enrolment and finger sign-in, a finger-confirmed face punch, or a resent code followed by
 * removal. The shadow fingerprint manager set up before each test answers every finger prompt the
 * app opens. The main screen is kept in a field so results from the screens it starts can be
 * handed back to it. One test installs a test clock as RxJava's computation scheduler, and the
 * after-hook removes it.
 */
package com.cyvoria.cgg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvoria.cgg.activity.FingerprintCaptureActivity;
import com.cyvoria.cgg.activity.LoginActivity;
import com.cyvoria.cgg.activity.NavigationActivity;
import com.cyvoria.cgg.activity.VerifyFingerprintActivity;
import com.cyvoria.cgg.data.PunchCardInfo;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.RSAUtil;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings -> Fingerprint: tie this phone's fingerprint to the account (a face photo, the finger, the SMS code),
 * then sign in with it, or remove it.
 */
public class FingerprintTest extends FaceTestBase {

    /**
     * The shadow behind the app's fingerprint manager; calling authenticationFails or
     * authenticationSucceeds on it answers whichever finger prompt the app has open at that
     * moment.
     */
    private ShadowFingerprintManager sensor;
    /**
     * Set by startEnrolment and read by the tests afterwards, to follow the screens it starts and
     * to return their results to it.
     */
    private Activity main;

    @Before
    public void setUpSensor() {
        // Reports sensor hardware and one enrolled fingerprint before any screen checks the
        // device.
        sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
    }

    @After
    public void resetClock() {
        // RxJavaPlugins handlers are static, so the test clock installed by
        // resendsTheCodeAndRemovesTheFingerprint would otherwise stay in place for later tests in
        // the same JVM.
        RxJavaPlugins.reset();
    }

    /** Signs in, opens Fingerprint, takes the face photo and lays the finger: the code screen opens. */
    private Activity startEnrolment() {
        main = signIn();
        // Answers the two dialogs shown after signing in: the first with its negative button, the
        // next with its positive one.
        tapDialog(DialogInterface.BUTTON_NEGATIVE);
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        // The Fingerprint entry only exists once the screen has loaded, so the test waits before
        // tapping it.
        waitFor(() -> main.findViewById(R.id.face_print) != null);
        main.findViewById(R.id.face_print).performClick();
        waitFor(() -> main.findViewById(R.id.btn_reg_fingerprint) != null);
        main.findViewById(R.id.btn_reg_fingerprint).performClick();
        // Confirms the dialog raised by the register button; confirming it is what starts the
        // capture screen.
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        Activity capture = follow(main);
        assertEquals(FingerprintCaptureActivity.class, capture.getClass());
        capture.findViewById(R.id.btn_detect).performClick();
        // Each poll feeds one more STAFF frame, so the detector gets repeated chances until the
        // capture screen finishes.
        waitFor(() -> {
            showToCamera(capture, STAFF);
            return capture.isFinishing();
        });
        returnResult(capture, main);
        TextView tips = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_finger_tips);
        // A failed finger first shows the failure text in the same dialog; only the success after
        // it starts the code screen.
        sensor.authenticationFails();
        assertEquals(main.getString(R.string.fingetprint_verify_failed), tips.getText().toString());
        sensor.authenticationSucceeds();
        Activity verify = follow(main);
        assertEquals(VerifyFingerprintActivity.class, verify.getClass());
        return verify;
    }

    private void enterCode(Activity verify, String code) {
        ((EditText) verify.findViewById(R.id.et_code)).setText(code);
        verify.findViewById(R.id.btn_sure).performClick();
    }

    @Test
    public void enrolsWithTheSmsCodeAndSignsInWithTheFinger() {
        Activity verify = startEnrolment();
        // The code the fake backend sent for this enrolment.
        String code = backend.lastCode();
        enterCode(verify, "");
        assertEquals(verify.getString(R.string.empty_verification_code), ShadowToast.getTextOfLatestToast());
        // Picks a wrong code that cannot equal the real one: if the real code is 123456, 654321 is
        // used instead.
        enterCode(verify, code.equals("123456") ? "654321" : "123456");
        // The empty-code check shows its toast at once, but a mismatch depends on the backend's
        // reply, so this check has to wait for the toast.
        waitFor(() -> verify.getString(R.string.sms_code_not_match).equals(ShadowToast.getTextOfLatestToast()));
        enterCode(verify, code);
        waitFor(verify::isFinishing);
        returnResult(verify, main);
        assertTrue(main.findViewById(R.id.btn_unreg_fingerprint).isShown());

        // sign out; the sign-in screen asks for the finger at once
        openMenu(main, 8);
        // Confirms signing out, which opens the sign-in screen.
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        Activity login = follow(main);
        assertEquals(LoginActivity.class, login.getClass());
        // The sign-in screen's finger prompt is answered here, and success leads straight to the
        // main screen.
        sensor.authenticationSucceeds();
        assertEquals(NavigationActivity.class, follow(login).getClass());
    }

    @Test
    public void aFingerConfirmsTheFacePunch() throws Exception {
        // Stores the STAFF picture in face slots 1 and 2 before enrolling, so the punch below has
        // faces registered.
        registerElsewhere(STAFF, 1, 2);
        Activity verify = startEnrolment();
        enterCode(verify, backend.lastCode());
        waitFor(verify::isFinishing);
        returnResult(verify, main);
        Activity confirm = openPunch(main);
        confirm.findViewById(R.id.btn_punch_card_finger).performClick();
        Activity recognizer = follow(confirm);
        // the face first, then the finger
        waitFor(() -> {
            showToCamera(recognizer, STAFF);
            AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
            // The finger dialog is recognised by its tv_finger_tips view; frames keep coming until
            // it shows.
            return asked != null && asked.isShowing() && asked.findViewById(R.id.tv_finger_tips) != null;
        });
        sensor.authenticationSucceeds();
        waitFor(recognizer::isFinishing);
        assertTrue(shadowOf(recognizer).getResultIntent().getBooleanExtra("isBiometric", false));
        returnResult(recognizer, confirm);
        PunchCardInfo punch = savedPunch(confirm);
        assertTrue(punch.isBiometric());
        // The saved punch carries this phone's device id.
        assertEquals(RSAUtil.getDeviceId(main), punch.getDeviceId());
    }

    @Test
    public void resendsTheCodeAndRemovesTheFingerprint() {
        TestScheduler clock = new TestScheduler();
        // Every computation scheduler resolves to the test clock, so the resend countdown only
        // advances when the test moves the clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        Activity verify = startEnrolment();
        String first = backend.lastCode();
        TextView resend = verify.findViewById(R.id.tv_request_code);
        // Ninety seconds is enough for the countdown to end and re-enable the resend link.
        clock.advanceTimeBy(90, TimeUnit.SECONDS);
        waitFor(resend::isEnabled);
        resend.performClick();
        waitFor(() -> backend.sentCodes().size() == 2);
        // A new countdown starts with the resent code, and the clock is not moved again, so the
        // link stays disabled.
        waitFor(() -> !resend.isEnabled());
        assertNotEquals(first, backend.lastCode());
        enterCode(verify, backend.lastCode());
        waitFor(verify::isFinishing);
        returnResult(verify, main);

        String device = RSAUtil.getDeviceId(main);
        main.findViewById(R.id.btn_unreg_fingerprint).performClick();
        // Removing the fingerprint asks for the finger first.
        sensor.authenticationSucceeds();
        waitFor(() -> main.findViewById(R.id.btn_reg_fingerprint).isShown());
        assertTrue(says(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(),
                main.getString(R.string.cancel_fingerprint_success)));
        // the backend no longer signs anyone in with that finger
        JsonObject challenge = new JsonObject();
        challenge.addProperty("deviceId", device);
        challenge.addProperty("appId", "YOUR_CLIENT_KEY");
        // call throws IOException here, so the challenge request for this device id is refused.
        assertThrows(IOException.class, () -> call(null, "employeeRequestChallenge", challenge));
    }

    /**
     * Searches the whole view tree depth-first for a TextView whose text equals the given string
     * exactly, because the message can sit in any nested view of the dialog.
     */
    private static boolean says(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (says(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
