/*
 * Tests the Face record page that opens after sign-in: registering the normal face in slot 1, and
 * refusing and retaking a photo in slot 2 that is not the person of slot 1. It also checks how
 * faces stored from elsewhere show: a faceless photo marked for re-registration and a faceprint
 * listed. Each registration goes from a slot to FaceActivity, then the camera screen, then the
 * photo check. The upload dialog's answer decides whether the photo is kept on the server. Results
 * are checked against employeeGetActiveFace for that slot.
 */
package com.cyvoria.cgg;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvoria.cgg.activity.FaceActivity;
import com.cyvoria.cgg.activity.PictureCaptureActivity;
import com.cyvoria.cgg.activity.RegisterCameraActivity;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.staff.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings -> Face record: the five face slots, each registered by the front camera.
 */
public class FaceRegisterTest extends FaceTestBase {

    private Activity main;
    private Activity face;

    /** Signs in, says no to Wi-Fi and yes to registering faces: the five slots show. */
    private RecyclerView openSlots() {
        main = signIn();
        tapDialog(DialogInterface.BUTTON_NEGATIVE);
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> {
            // The slots are polled until all five views are laid out.
            RecyclerView slots = main.findViewById(R.id.rv_face_register);
            return slots != null && slots.getChildCount() == 5;
        });
        return main.findViewById(R.id.rv_face_register);
    }

    /** Opens the slot, taps Register and lets the camera take the picture: the photo check opens. */
    private Activity takePhoto(RecyclerView slots, int slot, String picture) {
        // Slots are numbered from 1 in these helpers, so slot n is child n-1.
        slots.getChildAt(slot - 1).performClick();
        face = follow(main);
        assertEquals(FaceActivity.class, face.getClass());
        face.findViewById(R.id.tv_register).performClick();
        return takePhotoOn(follow(face), picture);
    }

    private static Activity takePhotoOn(Activity camera, String picture) {
        assertEquals(RegisterCameraActivity.class, camera.getClass());
        camera.findViewById(R.id.btn_camera_takepic).performClick();
        Activity capture = followShowing(camera, picture);
        assertEquals(PictureCaptureActivity.class, capture.getClass());
        // Upload only becomes clickable once the photo check is done, so the test waits for that.
        waitFor(capture.findViewById(R.id.tv_upload)::isClickable);
        return capture;
    }

    /** Uploads the checked photo, keeping it on the server or not; back on the slots as the user returns. */
    private void upload(Activity capture, boolean keep) {
        capture.findViewById(R.id.tv_upload).performClick();
        // Positive keeps the photo on the server, negative does not.
        tapDialog(keep ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
        waitFor(capture::isFinishing);
        assertEquals(capture.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
        // The main screen gets the face screen's intent with RESULT_CANCELED, as when the user
        // goes back to the slots.
        shadowOf(main).receiveResult(face.getIntent(), Activity.RESULT_CANCELED, null);
    }

    private static String tip(RecyclerView slots, int slot) {
        return text(slots.getChildAt(slot - 1), R.id.tv_tip);
    }

    private JsonObject onServer(String token, int slot) throws Exception {
        // photoType is the slot number; the faceprint list is asked for as photoType 6.
        return call(token, "employeeGetActiveFace?photoType=" + slot, null).getAsJsonObject();
    }

    @Test
    public void registersTheNormalFace() throws Exception {
        RecyclerView slots = openSlots();
        assertEquals(main.getString(R.string.register_now), tip(slots, 1));
        upload(takePhoto(slots, 1, STAFF), true);
        // A registered slot shows an empty tip, and the server's face id must equal the app's id
        // for slot 1.
        waitFor(() -> tip(slots, 1).isEmpty());
        UserInfo user = EmployeeApplication.getInstance().getUserInfo();
        assertEquals(user.getFrPhotoId(1), onServer(token(MOBILE, PASSWORD), 1).get("faceId").getAsLong());
    }

    @Test
    public void anotherPersonsPhotoIsRefusedAndRetaken() throws Exception {
        // Slot 1 is registered first, so slot 2's stranger photo is compared with that face and
        // refused.
        String token = registerElsewhere(STAFF, 1);
        RecyclerView slots = openSlots();
        Activity capture = takePhoto(slots, 2, STRANGER);
        // not the face of the first slot: the photo check asks for another
        assertEquals(capture.getString(R.string.photo_not_good),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        frontCamera();
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        upload(takePhotoOn(follow(capture), STAFF), false);
        assertEquals(EmployeeApplication.getInstance().getUserInfo().getFrPhotoId(2),
                onServer(token, 2).get("faceId").getAsLong());
        // Uploading with No leaves storePhoto false on the server.
        assertFalse(call(token, "employeeGetUserInfo", null).getAsJsonObject().get("storePhoto").getAsBoolean());
    }

    @Test
    public void storedFacesShowWithAFacelessPhotoMarkedAndFaceprintsListed() throws Exception {
        // Slot 1 gets a photo with no face, slot 2 the staff's face, and type 6 a stranger's
        // faceprint. Slot 1 must then show the re-registration tip and its mark, slot 2 an empty
        // tip, slot 3 register_now, and the faceprint list one item.
        registerElsewhere(NOBODY, 1);
        registerElsewhere(STAFF, 2);
        registerElsewhere(STRANGER, 6);
        RecyclerView slots = openSlots();
        waitFor(() -> tip(slots, 1).equals(main.getString(R.string.re_registration_recommended)));
        assertEquals(View.VISIBLE, slots.getChildAt(0).findViewById(R.id.iv_mark).getVisibility());
        assertEquals("", tip(slots, 2));
        assertEquals(main.getString(R.string.register_now), tip(slots, 3));
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.rv_face_print)).getAdapter().getItemCount());
    }
}
