package com.cyvoria.cgg;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.cyvoria.cgg.data.PersonFace;
import com.cyvoria.cgg.db.DataBaseService;
import com.cyvoria.cgg.facerecognizer.FaceUtil;
import com.cyvoria.cgg.facerecognizer.view.CameraPreview;
import com.cyvoria.cgg.staff.R;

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
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cyvoria.cgg.http.MD5Util;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * A phone with a front camera (sensor at 270 degrees) that the test holds a face picture up to, the camera
 * permission granted and network time on. Pictures are src/test/resources/faces/NAME.jpg.
 */
@Config(shadows = FaceTestBase.ShadowFaceDetector.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class FaceTestBase extends BackendTestBase {

    static final String STAFF = "staff";
    static final String STRANGER = "stranger";

    @Before
    public void setUpPhone() {
        // a fresh phone: no database or face helper kept from an earlier test in this JVM
        ReflectionHelpers.setStaticField(DataBaseService.class, "dataBaseService", null);
        PersonFace.getInstance().setFaceHelper(null);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // the phone takes its time and zone from the network, as punches need
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
    }

    /** A call to the backend stand-in as the account's other phone makes it (token: null to sign in); its reply. */
    protected JsonElement call(String path, String token, Object... keysAndValues) throws Exception {
        JsonObject body = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.add((String) keysAndValues[i], new Gson().toJsonTree(keysAndValues[i + 1]));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.getPort() + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Registers the picture for the given face slots from the account's other phone; that phone's token. */
    protected String registerElsewhere(String picture, int... slots) throws Exception {
        String token = call("employeeLogin2", null, "mobileCountryNo", COUNTRY, "mobileNo", MOBILE,
                "password", MD5Util.md5(PASSWORD).toLowerCase(), "appId", "YOUR_APP_ID")
                .getAsJsonObject().get("macAuthToken").getAsString();
        byte[] jpeg;
        try (InputStream in = FaceTestBase.class.getResourceAsStream("/faces/" + picture + ".jpg")) {
            jpeg = in.readAllBytes();
        }
        for (int slot : slots) {
            call("employeeUploadFace3", token, "photoType", slot, "extension", "jpg", "storePhoto", true,
                    "encodedPhoto", Base64.getEncoder().encodeToString(jpeg));
        }
        return token;
    }

    /** The picture as the camera's JPEG-free preview frame (NV21, turned as the sensor sees it). */
    static byte[] frame(String picture, Camera.Size size) throws Exception {
        byte[] jpeg;
        try (InputStream in = FaceTestBase.class.getResourceAsStream("/faces/" + picture + ".jpg")) {
            jpeg = in.readAllBytes();
        }
        Mat bgr = Imgcodecs.imdecode(new MatOfByte(jpeg), Imgcodecs.IMREAD_COLOR);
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
