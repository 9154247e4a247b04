package com.cyvoria.cgg;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.FaceDetector;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvoria.cgg.activity.PunchConfirmActivity;
import com.cyvoria.cgg.data.PersonFace;
import com.cyvoria.cgg.data.PunchCardInfo;
import com.cyvoria.cgg.db.DataBaseService;
import com.cyvoria.cgg.facerecognizer.FaceUtil;
import com.cyvoria.cgg.facerecognizer.view.CameraPreview;
import com.cyvoria.cgg.staff.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * A phone with a front camera (sensor at 270 degrees) that the test holds a face picture up to, the camera
 * permission granted and network time on. Pictures are src/test/resources/faces/NAME.jpg.
 */
@Config(shadows = FaceTestBase.ShadowFaceDetector.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class FaceTestBase extends StaffTestBase {

    static final String STAFF = "staff";
    static final String STRANGER = "stranger";
    /** A picture of a plain wall: no face in it. */
    static final String NOBODY = "nobody";

    @Before
    public void setUpPhone() {
        // no face helper kept from an earlier test in this JVM
        PersonFace.getInstance().setFaceHelper(null);
        frontCamera();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // the phone takes its time and zone from the network, as punches need
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
    }

    /**
     * The front camera, its sensor mounted at 270 degrees. Call again before another screen opens the camera:
     * Robolectric's Camera.setDisplayOrientation overwrites the mount angle it reports.
     */
    static void frontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** At the office: Punch card -> the day's first card; the punch screen once its punch buttons show. */
    static Activity openPunch(Activity main) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location office = new Location(LocationManager.GPS_PROVIDER);
        office.setLatitude(22.2819);
        office.setLongitude(114.1582);
        office.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(office);
        openMenu(main, 0);
        waitFor(() -> {
            RecyclerView cards = main.findViewById(R.id.rv_card);
            if (cards != null && cards.getChildCount() > 0) {
                cards.getChildAt(0).performClick();
            }
            Intent next = shadowOf(main).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                shadowOf(main).getNextStartedActivity();
            }
            return next != null && next.getComponent() != null;
        });
        Activity confirm = follow(main);
        assertEquals(PunchConfirmActivity.class, confirm.getClass());
        // the window gets focus, which starts locating
        confirm.onWindowFocusChanged(true);
        waitFor(() -> confirm.findViewById(R.id.btn_punch_card_face).isShown());
        return confirm;
    }

    /** The punch the punch screen saved to send, once it has told the user. */
    static PunchCardInfo savedPunch(Activity confirm) {
        waitFor(confirm::isFinishing);
        assertEquals(confirm.getString(R.string.save_data), ShadowToast.getTextOfLatestToast());
        List<PunchCardInfo> queued = DataBaseService.getInstance().getAllPunchCard();
        assertEquals(1, queued.size());
        assertFalse(queued.get(0).getEncodedImage().isEmpty());
        return queued.get(0);
    }

    /** Hands the finished screen's result back to the screen that started it. */
    static void returnResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Registers the picture for the given face slots from the account's other phone; that phone's token. */
    protected String registerElsewhere(String picture, int... slots) throws Exception {
        String token = token(MOBILE, PASSWORD);
        for (int slot : slots) {
            JsonObject body = new JsonObject();
            body.addProperty("photoType", slot);
            body.addProperty("encodedPhoto", Base64.getEncoder().encodeToString(jpeg(picture)));
            body.addProperty("extension", "jpg");
            body.addProperty("storePhoto", true);
            call(token, "employeeUploadFace3", body);
        }
        return token;
    }

    static byte[] jpeg(String picture) throws Exception {
        if (NOBODY.equals(picture)) {
            MatOfByte wall = new MatOfByte();
            Imgcodecs.imencode(".jpg", new Mat(184, 160, CvType.CV_8UC3, new Scalar(170, 180, 190)), wall);
            return wall.toArray();
        }
        try (InputStream in = FaceTestBase.class.getResourceAsStream("/faces/" + picture + ".jpg")) {
            return in.readAllBytes();
        }
    }

    /** The picture as the camera's preview frame (NV21, turned as the sensor sees it). */
    static byte[] frame(String picture, Camera.Size size) throws Exception {
        Mat bgr = Imgcodecs.imdecode(new MatOfByte(jpeg(picture)), Imgcodecs.IMREAD_COLOR);
        // the person fills the upright (portrait) picture from side to side
        Mat upright = new Mat(size.width, size.height, CvType.CV_8UC3, new Scalar(120, 120, 120));
        Mat scaled = new Mat();
        int height = Math.min(size.width, bgr.rows() * size.height / bgr.cols());
        Imgproc.resize(bgr, scaled, new Size(size.height, height));
        scaled.copyTo(upright.submat(new Rect(0, (size.width - height) / 2, size.height, height)));
        Mat sensor = new Mat();
        Core.rotate(upright, sensor, Core.ROTATE_90_CLOCKWISE);
        Mat i420 = new Mat();
        Imgproc.cvtColor(sensor, i420, Imgproc.COLOR_BGR2YUV_I420);
        int pixels = size.width * size.height;
        byte[] planes = new byte[pixels * 3 / 2];
        i420.get(0, 0, planes);
        byte[] nv21 = planes.clone();
        for (int i = 0; i < pixels / 4; i++) {
            nv21[pixels + 2 * i] = planes[pixels + pixels / 4 + i];
            nv21[pixels + 2 * i + 1] = planes[pixels + i];
        }
        return nv21;
    }

    /** Holds the picture up to the screen's camera preview: one preview frame. */
    static void showToCamera(Activity activity, String picture) {
        CameraPreview preview = find(activity.getWindow().getDecorView(), CameraPreview.class);
        Camera camera = preview == null ? null : ReflectionHelpers.getField(preview, "mCamera");
        if (camera != null) {
            try {
                shadowOf(camera).invokePreviewCallback(frame(picture, camera.getParameters().getPreviewSize()));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Keeps the picture before the screen's camera for a few frames. */
    static void keepShowing(Activity activity, String picture, int frames) throws InterruptedException {
        for (int i = 0; i < frames; i++) {
            showToCamera(activity, picture);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** Taps a button of the dialog on top. */
    static void tapDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the picture to the screen's camera until the screen starts another one, and builds that. */
    static Activity followShowing(Activity from, String picture) {
        waitFor(() -> {
            showToCamera(from, picture);
            return shadowOf(from).peekNextStartedActivity() != null || from.isFinishing();
        });
        return shadowOf(from).peekNextStartedActivity() == null ? null : follow(from);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The device's own face finder (no native library here), counting faces with OpenCV's cascade. */
    @Implements(FaceDetector.class)
    public static class ShadowFaceDetector {
        private static CascadeClassifier cascade;

        @Implementation
        protected void __constructor__(int width, int height, int maxFaces) {
        }

        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) throws Exception {
            Mat gray = new Mat();
            Utils.bitmapToMat(bitmap, gray);
            Imgproc.cvtColor(gray, gray, Imgproc.COLOR_RGBA2GRAY);
            Imgproc.equalizeHist(gray, gray);
            MatOfRect found = new MatOfRect();
            cascade().detectMultiScale(gray, found);
            return Math.min(found.toArray().length, faces.length);
        }

        private static synchronized CascadeClassifier cascade() throws Exception {
            if (cascade == null) {
                FaceUtil.loadLibrary();
                File file = File.createTempFile("cascade", ".xml");
                file.deleteOnExit();
                try (InputStream in = RuntimeEnvironment.getApplication().getResources()
                        .openRawResource(R.raw.haarcascade_frontalface_alt2)) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                cascade = new CascadeClassifier(file.getPath());
            }
            return cascade;
        }
    }
}
