package com.cyvoria.cgg;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvoria.cgg.activity.PictureCaptureActivity;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.FileUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class FaceRegisterTest extends FaceTestBase {

    @Test
    public void registersTheNormalFace() {
        Activity main = signIn();
        // asked at once to register faces: "Register now"
        // no Wi-Fi: "Cancel"; then asked to register faces: "Register now"
        tapDialog(DialogInterface.BUTTON_NEGATIVE);
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> {
            RecyclerView slots = main.findViewById(R.id.rv_face_register);
            return slots != null && slots.getChildCount() == 5;
        });
        RecyclerView slots = main.findViewById(R.id.rv_face_register);
        slots.getChildAt(0).performClick();
        Activity face = follow(main);
        face.findViewById(R.id.tv_register).performClick();
        Activity camera = follow(face);
        camera.findViewById(R.id.btn_camera_takepic).performClick();
        Activity capture = followShowing(camera, STAFF);
        assertEquals(PictureCaptureActivity.class, capture.getClass());
        TextView upload = capture.findViewById(R.id.tv_upload);
        waitFor(upload::isClickable);
        upload.performClick();
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(capture::isFinishing);
        assertEquals(capture.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
        UserInfo user = EmployeeApplication.getInstance().getUserInfo();
        assertNotEquals(0, user.getFrPhotoId(1));
        assertTrue(FileUtil.hasFacePhoto(user, user.getFrPhotoId(1)));
    }
}
