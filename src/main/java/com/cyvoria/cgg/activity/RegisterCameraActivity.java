/*
 * Runs face registration from the front camera. The preview callback decodes a frame only when a
 * timer thread has re-armed it, about every 500 ms. A background loop started in onCreate turns
 * the latest frame into OpenCV matrices. Once the take-picture button raises a flag, the loop
 * looks for one face with the helper and confirms it with the platform FaceDetector. On a hit it
 * stores the frames, the face crop and the helper in the PersonFace singleton and posts a message
 * whose handler opens PictureCaptureActivity with the face and thresholds. A separate thread loads
 * those thresholds from preferences and refreshes them from the server.
 */
package com.cyvoria.cgg.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.collection.ArrayMap;

import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.Company;
import com.cyvoria.cgg.data.Face;
import com.cyvoria.cgg.data.PersonFace;
import com.cyvoria.cgg.facerecognizer.v2.OpencvHelper;
import com.cyvoria.cgg.facerecognizer.v2.StaffFace;
import com.cyvoria.cgg.facerecognizer.view.CameraPreview;
import com.cyvoria.cgg.facerecognizer.view.MFaceHelper;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.BitmapUtil;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.FileUtil;
import com.cyvoria.cgg.util.SPUtils;
import com.cyvoria.cgg.util.SoftHandler;
import com.cyvoria.cgg.util.facelib.OpenCVUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Rect;

/**
 * 注册使用的Activity
 */
public class RegisterCameraActivity extends BaseActivity {

    private static final String TAG = RegisterCameraActivity.class.getName();
    /**
     * Value carried in arg1 by the detection loop's message and matched by the handler's switch.
     */
    private static final int CAPTURE_SUCCESS = 0;
    /**
     * Set by the take-picture button; the loop skips all processing while false and clears it
     * after posting a capture, so one tap yields at most one message.
     */
    private boolean bBeginDetection = false;
    /**
     * Ends the detection loop; set by the back button, the capture handler and onDestroy.
     */
    private boolean bExitDetection = false;
    private RelativeLayout cameraFrame;
    /**
     * Last converted frame in colour and gray; the loop reads clones, so later resizing and
     * releasing never touch these two.
     */
    private Mat mRgba = new Mat();
    private Mat mGray = new Mat();
    private CameraPreview mCameraPreview;
    private MFaceHelper mFaceHelper;
    private Face face;
    private Handler handler;
    private Bitmap bitmap;
    private Bitmap uploadBitmap;
    /**
     * Latest decoded preview frame, written by the preview callback and read by the detection
     * thread.
     */
    private Bitmap capturePicture;
    /**
     * Gate for decoding: the preview callback decodes one frame and clears it, and
     * CapturePictureTimeThread sets it again every 500 ms.
     */
    private boolean isCapturePicture = true;
    private int androidCompareThreshold;
    private int androidThreshold;
    /**
     * Stays 0 unless the server responds with success, because unlike the other two thresholds it
     * is never read from preferences.
     */
    private int androidAccuracy;
    /**
     * Stops CapturePictureTimeThread; set in onPause and cleared in onResume.
     */
    private boolean isExit = false;
    private CapturePictureTimeThread capPictureThread;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_camera);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initView must run first because it stores cameraFrame, which openCamera in onResume adds
        // the preview to.
        initView();
        initData();
    }

    /**
     * Runs on the detection thread, so this.face must already be set. Builds the comparison list
     * from stored faces, leaving out the slot being registered and any face without a bitmap. The
     * face key must parse as an integer. If MFaceHelper throws, mFaceHelper stays null and the
     * loop never detects.
     */
    private void initFaceHelper(){
        List<Face> allFaces = FileUtil.getAllFace(EmployeeApplication.getInstance().getUserInfo());
        List<StaffFace> staffFaces = new ArrayList<>();

        for(int i = 0; i < allFaces.size(); i++){
            Face face = allFaces.get(i);
            // 跳过当前正在注册的那张人脸
            if(i + 1 != Integer.valueOf(this.face.getKey())) {
                if (face.getBitmap() != null) {
                    StaffFace staffFace = new StaffFace();
                    staffFace.setFaceId(face.getFaceId());
                    staffFace.setFrPhotoIndex(Integer.valueOf(face.getKey()));
                    staffFace.setPath(face.getPath());
                    staffFaces.add(staffFace);
                }
            }
        }
        try {
            mFaceHelper = new MFaceHelper(this, staffFaces);
        } catch (IOException e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    private void initData() {
        // Assigned before beginDetectFace because the new thread reads its key in initFaceHelper.
        face = getIntent().getParcelableExtra("Face");
        new GetCompareThreshold().start();
        beginDetectFace();
        // The loop only posts after a detection that needs a button tap, by which time this
        // handler is assigned.
        handler = new SoftHandler<>(this, new SoftHandler.MessageHandler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.arg1) {
                    case CAPTURE_SUCCESS:
                        Intent intent = new Intent(RegisterCameraActivity.this, PictureCaptureActivity.class);
                        intent.putExtra("Face", face);
                        intent.putExtra("androidCompareThreshold", androidCompareThreshold);
                        intent.putExtra("androidAccuracy", androidAccuracy);
                        intent.putExtra("androidThreshold", androidThreshold);
                        RegisterCameraActivity.this.startActivity(intent);
                        // Stop the loop before finishing so no second capture is posted for the
                        // same tap.
                        bExitDetection = true;
                        bBeginDetection = false;
                        finish();
                        break;
                }
            }
        });

    }

    private void beginDetectFace() {
        // Builds the helper off the UI thread, then polls about every 100 ms until bExitDetection
        // is set.
        new Thread(() -> {
            initFaceHelper();
            while (!bExitDetection) {
                if (bBeginDetection && mFaceHelper != null && mFaceHelper.isEnable()) {
                    // Locals keep one consistent frame and preview even if the camera callback or
                    // stopCamera replaces the fields meanwhile.
                    Bitmap picture = capturePicture;
                    CameraPreview preview = mCameraPreview;
                    if (picture != null) {
                        if (preview != null && preview.getmFrontCameraOrientation() == 90) {
                            picture = BitmapUtil.convertBmp(picture, 1);
                        }
                        // mRgba and mGray are refreshed together from the same frame; with no new
                        // picture, the previous frame is reused, and the empty initial Mats are
                        // skipped by the check below.
                        Utils.bitmapToMat(picture, mRgba);
                        Mat rgbaCopy = mRgba.clone();
                        Mat gray = OpenCVUtils.getGrayMat(rgbaCopy);
                        gray.copyTo(mGray);
                        gray.release();
                        rgbaCopy.release();
                    }
                    Mat rgb = mRgba == null ? null : mRgba.clone();
                    Mat gray = mGray == null ? null : mGray.clone();
                    if (gray != null && !gray.empty() && rgb != null && !rgb.empty()) {
                        // Both copies get the same reduction, so a rectangle found in the gray
                        // image applies to the colour image.
                        Mat smallMatGray = OpencvHelper.resizeShortLine(gray, 320);
                        Mat smallMatRgba = OpencvHelper.resizeShortLine(rgb, 320);
                        Mat smallRgbaCopy = smallMatRgba.clone();

                        ArrayMap<String, Object> mMaps = mFaceHelper.detectSingleFace(smallMatGray);

                        // No face found: release every Mat made this pass. The continue also skips
                        // the 100 ms sleep.
                        if (mMaps == null) {
                            if (smallMatGray != null) {
                                smallMatGray.release();
                            }
                            smallMatRgba.release();
                            smallRgbaCopy.release();
                            rgb.release();
                            gray.release();
                            continue;
                        }
                        // 再用系统的FaceDetector确认画面中有人脸
                        FaceDetector.Face[] unusedFaces = new FaceDetector.Face[1];
                        // FaceDetector needs an RGB_565 bitmap, hence the converted copy.
                        Bitmap bmp = picture.copy(Bitmap.Config.RGB_565, true);
                        int face = new FaceDetector(bmp.getWidth(), bmp.getHeight(), 1).findFaces(bmp, unusedFaces);
                        if (face == 0) {
                            if (smallMatGray != null) {
                                smallMatGray.release();
                            }
                            smallMatRgba.release();
                            smallRgbaCopy.release();
                            rgb.release();
                            gray.release();
                            continue;
                        }

                        // The crop rectangle is applied to the frame scaled to 480, the same scale
                        // used for the bitmap below, so crop and preview bitmap line up.
                        Mat roiMat = OpenCVUtils.subMat(OpenCVUtils.resize(smallMatRgba.clone(), 480), (Rect) mMaps.get("face_rect_crop"));
                        if (roiMat != null && !roiMat.empty()) {
                            Message msg1 = new Message();
                            msg1.arg1 = CAPTURE_SUCCESS;
                            // The preview bitmap uses the 480 version, while uploadBitmap is built
                            // from the untouched copy at the 320 scale.
                            smallMatRgba = OpenCVUtils.resize(smallMatRgba, 480);
                            bitmap = Bitmap.createBitmap(smallMatRgba.cols(),
                                    smallMatRgba.rows(),
                                    Bitmap.Config.ARGB_8888);


                            Utils.matToBitmap(smallMatRgba, bitmap);

                            uploadBitmap = Bitmap.createBitmap(smallRgbaCopy.cols(),
                                    smallRgbaCopy.rows(),
                                    Bitmap.Config.ARGB_8888);

                            Utils.matToBitmap(smallRgbaCopy, uploadBitmap);


                            // roiMat is cloned because roiMat itself is released at the end of
                            // this pass.
                            PersonFace.getInstance().init(bitmap, roiMat.clone(), (Rect) mMaps.get("face_rect_original"));
                            PersonFace.getInstance().setFaceHelper(mFaceHelper);
                            PersonFace.getInstance().setUploadpicture(uploadBitmap);
                            handler.sendMessage(msg1);
                            bBeginDetection = false;
                        }
                        // Released whether or not the crop worked; with an empty crop
                        // bBeginDetection stays true and the next frame is tried.
                        if (smallMatGray != null) {
                            smallMatGray.release();
                        }
                        if (smallMatRgba != null) {
                            smallMatRgba.release();
                        }
                        if (smallRgbaCopy != null) {
                            smallRgbaCopy.release();
                        }
                        if (roiMat != null) {
                            roiMat.release();
                        }
                    }
                    if (rgb != null) {
                        rgb.release();
                    }
                    if (gray != null) {
                        gray.release();
                    }
                }
                // Throttles the loop; after an interrupt the flag is restored but the loop still
                // runs until bExitDetection is set.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                    Thread.currentThread().interrupt();
                }
            }
        }).start();
    }



    private void initView() {
        //增加拍照和返回的事件
        Button btnCameraTakepic = findViewById(R.id.btn_camera_takepic);
        // Both handlers are method references to the public click methods below.
        btnCameraTakepic.setOnClickListener(this::onClickBtnCameraTakepic);
        Button btnCameraBack = findViewById(R.id.btn_camera_back);
        btnCameraBack.setOnClickListener(this::onClickBtnCameraBack);

        RelativeLayout layoutCamera = (RelativeLayout) findViewById(R.id.layout_camera);

        layoutCamera.setVisibility(View.VISIBLE);
        cameraFrame = findViewById(R.id.rl_camera);
    }

    /**
     * Stops detection and removes the preview before leaving without a capture.
     */
    public void onClickBtnCameraBack(View view) {
        bExitDetection = true;
        stopCamera();
        finish();
    }

    /**
     * Only arms detection; the detecting indicator is shown here and not hidden again in this
     * class.
     */
    public void onClickBtnCameraTakepic(View view) {
        bBeginDetection = true;
        View txtDetecting = findViewById(R.id.txtDetecting);
        txtDetecting.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the timer and removes the preview; the detection thread keeps polling but gets no new
     * frames.
     */
    @Override
    public void onPause() {
        super.onPause();
        isExit = true;
        if (capPictureThread != null) {
            capPictureThread.interrupt();
        }
        stopCamera();
    }

    /**
     * The timer starts only when openCamera produced a preview, so a failed open leaves nothing
     * re-arming the callback.
     */
    @Override
    public void onResume() {
        super.onResume();
        isExit = false;
        openCamera();
        if (mCameraPreview != null) {
            capPictureThread = new CapturePictureTimeThread();
            capPictureThread.start();
        }
    }

    /**
     * On failure it shows the permission dialog and returns, leaving mCameraPreview null. Index 0
     * puts the preview beneath the frame's other children.
     */
    private void openCamera() {
        try {
            mCameraPreview = new CameraPreview(this, Camera.CameraInfo.CAMERA_FACING_FRONT);
        } catch (Exception e) {
            Log.d("context", e.getMessage() == null ? e.toString() : e.getMessage());
            DialogUtil.noCameraPermissionDialog(this, getString(R.string.note), getString(R.string.no_camera_permission), getString(R.string.sure));
            return;
        }
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cameraFrame.addView(mCameraPreview, 0, layout);

        // Decodes at most one frame per timer tick; a decode error is logged and the gate is still
        // cleared, leaving the old picture in place.
        mCameraPreview.setPreviewCallback((bytes, camera) -> {
            if (isCapturePicture) {
                if (camera != null) {
                    try {
                        capturePicture = BitmapUtil.decode2Bitmap(RegisterCameraActivity.this, bytes, camera);
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                    }
                }
                isCapturePicture = false;
            }
        });
    }

    /**
     * Only detaches the view and drops the reference; a second call does nothing because of the
     * null check.
     */
    private void stopCamera() {
        if (cameraFrame != null && mCameraPreview != null) {
            cameraFrame.removeView(mCameraPreview);
            mCameraPreview = null;
        }
    }

    /**
     * Stops the detection loop as a fallback for exits that skip the back button and the capture
     * handler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        bExitDetection = true;
        bBeginDetection = false;
        stopCamera();
    }

    /**
     * Fields first take saved preferences (defaults 100 and 55), so usable values exist if the
     * request fails. A null company requests with ids 0. Token-timeout and no-employment replies
     * keep the preference values. On success the server values replace the fields and are saved
     * with method_match. An exception mid-parse keeps whatever was already assigned.
     */
    private class GetCompareThreshold extends Thread {
        @Override
        public void run() {
            super.run();
            Company company = EmployeeApplication.getInstance().getCompany();
            androidCompareThreshold = (int) SPUtils.get(RegisterCameraActivity.this, "androidCompareThreshold", 100);
            androidThreshold = (int) SPUtils.get(RegisterCameraActivity.this, "androidThreshold", 55);
            Map<String, Object> map;
            if (company == null) {
                map = HttpUtil.getFRSetting(0L, 0L);
            } else {
                map = HttpUtil.getFRSetting(company.getCompanyId(), company.getId());
            }
            if ("tokenTimeOut".equals(map.get("broadcastType"))) {
                return;
            }
            if ("noSuchEmployment".equals(map.get("broadcastType"))) {
                return;
            }
            try {
                JSONObject json = (JSONObject) map.get("jsonObject");
                if ("success".equals(json.getString("status"))) {
                    androidCompareThreshold = json.getInt("androidCompareThreshold");
                    androidAccuracy = json.getInt("androidAccuracy");
                    androidThreshold = json.getInt("androidThreshold");
                    String androidFrMethod = json.getString("androidFrMethod");
                    SPUtils.set(RegisterCameraActivity.this, "method_match", androidFrMethod);
                    SPUtils.set(RegisterCameraActivity.this, "androidCompareThreshold", androidCompareThreshold);
                    SPUtils.set(RegisterCameraActivity.this, "androidThreshold", androidThreshold);
                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
    }

    /**
     * Re-arms isCapturePicture every 500 ms until isExit is set or onPause interrupts it.
     */
    private class CapturePictureTimeThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                while (!isExit) {
                    Thread.sleep(500);
                    isCapturePicture = true;
                }
            } catch (InterruptedException e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                Thread.currentThread().interrupt();
            }
        }
    }
}
