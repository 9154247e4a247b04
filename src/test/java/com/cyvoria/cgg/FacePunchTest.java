/*
 * Tests the face check of a punch. A matched face ends the recognizer with RESULT_OK, and the
 * saved punch carries one of the user's two face ids. A stranger is refused, offered a faceprint
 * after 5 s and shown a popup after 30 s whose buttons exit, change faces or sign in again. Taking
 * that faceprint lets the stranger punch, storing it on the server. The recognizer's timers run on
 * a TestScheduler set as RxJava's computation scheduler, so only the test moves time forward, and
 * @After removes that hook.
 */
package com.cyvoria.cgg;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cyvoria.cgg.activity.LoginActivity;
import com.cyvoria.cgg.activity.RecognizerActivity2;
import com.cyvoria.cgg.activity.RegisterFaceprintActivity;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.PunchCardInfo;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.staff.R;
import com.google.gson.JsonArray;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Punching with a face check: Punch card -> the day's first card -> Punch (face) -> the recognizer.
 */
public class FacePunchTest extends FaceTestBase {

    /**
     * The punch confirm screen the face check was opened from; the recognizer's result goes back
     * to it.
     */
    private Activity confirm;
    /**
     * Token from registering the faces elsewhere, used to ask the server what that phone sees.
     */
    private String otherPhone;
    /** The recognizer's timers (prompts after seconds on the screen), moved on by the test. */
    private final TestScheduler clock = new TestScheduler();

    @After
    public void resetClock() {
        // Restores RxJava's default schedulers so the test clock does not leak into other tests.
        RxJavaPlugins.reset();
    }

    private Activity main;

    /** Staff whose two faces were registered on another phone, at the office, open the face check of a punch. */
    private Activity openFaceCheck() throws Exception {
        // Faces 1 and 2 are registered before sign-in; the two dialogs that follow sign-in are
        // both answered No.
        otherPhone = registerElsewhere(STAFF, 1, 2);
        main = signIn();
        tapDialog(DialogInterface.BUTTON_NEGATIVE);
        tapDialog(DialogInterface.BUTTON_NEGATIVE);
        return faceCheck();
    }

    private Activity faceCheck() {
        confirm = openPunch(main);
        // The handler is set before the tap, so timers the recognizer creates from then on use the
        // test clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        confirm.findViewById(R.id.btn_punch_card_face).performClick();
        Activity recognizer = follow(confirm);
        assertEquals(RecognizerActivity2.class, recognizer.getClass());
        return recognizer;
    }

    @Test
    public void aRegisteredFaceIsMatchedAndThePunchProceeds() throws Exception {
        Activity recognizer = openFaceCheck();
        // The face is shown again on each poll until the recognizer finishes.
        waitFor(() -> {
            showToCamera(recognizer, STAFF);
            return recognizer.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(recognizer).getResultCode());
        returnResult(recognizer, confirm);
        UserInfo user = EmployeeApplication.getInstance().getUserInfo();
        long faceId = savedPunch(confirm).getFrPhotoId();
        // Either registered face may match, so the saved punch's id is checked against slots 1 and
        // 2.
        assertTrue(faceId == user.getFrPhotoId(1) || faceId == user.getFrPhotoId(2));
    }

    @Test
    public void aStrangersFaceIsRefused() throws Exception {
        Activity recognizer = openFaceCheck();
        ImageView seen = recognizer.findViewById(R.id.ivNew);
        // ivNew gets a drawable once a shown face has been compared, which marks the stranger as
        // seen.
        waitFor(() -> {
            showToCamera(recognizer, STRANGER);
            return seen.getDrawable() != null;
        });
        // compared and not taken; after 5 s the screen offers a faceprint instead: "No"
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        tapDialog(DialogInterface.BUTTON_NEGATIVE);
        // Ten more frames of the stranger still do not finish the screen after the faceprint offer
        // was refused.
        keepShowing(recognizer, STRANGER, 10);
        assertFalse(recognizer.isFinishing());
        // after 30 s on the screen: sign in again, change faces or exit
        waitTooLong(recognizer, R.id.bt_exit);
        // Exit closes the popup, ends the recognizer with RESULT_CANCELED and finishes the confirm
        // screen too.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recognizer).getResultCode());
        assertTrue(confirm.isFinishing());
    }

    /** After 30 s on the face check: the popup's button. */
    private void waitTooLong(Activity recognizer, int button) {
        // The popup seen before is kept so the wait can tell when a new one appears after the 30
        // s.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        assertTrue(recognizer.isFinishing());
    }

    @Test
    public void thePopupChangesFacesOrSignsInAgain() throws Exception {
        // Change faces finishes the confirm screen and the main screen shows the face slots; a
        // second face check then tests the sign-in button, which finishes the main screen and
        // opens login.
        waitTooLong(openFaceCheck(), R.id.bt_changeFace);
        assertTrue(confirm.isFinishing());
        waitFor(() -> main.findViewById(R.id.rv_face_register) != null);
        frontCamera();
        Activity recognizer = faceCheck();
        waitTooLong(recognizer, R.id.bt_changeLogin);
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class, follow(recognizer).getClass());
    }

    @Test
    public void aStrangerPunchesWithAnAdHocFaceprint() throws Exception {
        Activity recognizer = openFaceCheck();
        ImageView seen = recognizer.findViewById(R.id.ivNew);
        waitFor(() -> {
            showToCamera(recognizer, STRANGER);
            return seen.getDrawable() != null;
        });
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        frontCamera();
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        Activity faceprint = follow(recognizer);
        assertEquals(RegisterFaceprintActivity.class, faceprint.getClass());
        // the user steps away for a moment before uploading
        frontCamera();
        // Pausing and resuming the faceprint screen stands for the user stepping away before
        // tapping Upload.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(faceprint);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(faceprint);
        faceprint.findViewById(R.id.btn_upload).performClick();
        waitFor(() -> {
            showToCamera(faceprint, STRANGER);
            return faceprint.isFinishing();
        });
        // The faceprint's result goes back to the recognizer, which then finishes with
        // isAdHocFacePrint set in its result intent.
        returnResult(faceprint, recognizer);
        waitFor(recognizer::isFinishing);
        Intent result = shadowOf(recognizer).getResultIntent();
        assertTrue(result.getBooleanExtra("isAdHocFacePrint", false));
        returnResult(recognizer, confirm);
        PunchCardInfo punch = savedPunch(confirm);
        assertTrue(punch.isAdHocFacePrint());
        // Querying photoType 6 with the other phone's token must list exactly one faceprint, the
        // one whose id the punch saved.
        JsonArray faceprints = call(otherPhone, "employeeGetActiveFace?photoType=6", null).getAsJsonArray();
        assertEquals(1, faceprints.size());
        assertEquals(punch.getFrPhotoId(), faceprints.get(0).getAsJsonObject().get("faceId").getAsLong());
    }
}
