/*
 * Captures one face image from the front-camera preview and returns it to the caller as a saved
 * file name in the result intent. Three threads share plain fields. CapturePictureTimeThread sets
 * isCapturePicture every 500 ms. The preview callback then decodes one frame into capturePicture
 * and clears the flag. The detection loop wakes every 100 ms and, once Detect is pressed, turns
 * the latest frame into RGBA and gray Mats. It looks for a face with MFaceHelper and confirms it
 * with Android's FaceDetector. It then builds the bitmaps and posts CAPTURE_SUCCESS to handler,
 * which saves the image and finishes. onResume opens the camera and starts the timer, onPause
 * stops both, and onDestroy ends the detection loop.
 */
package com.cyvoria.cgg.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.FaceDetector;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.facerecognizer.v2.OpencvHelper;
import com.cyvoria.cgg.facerecognizer.view.CameraPreview;
import com.cyvoria.cgg.facerecognizer.view.MFaceHelper;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.BitmapUtil;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.SoftHandler;
import com.cyvoria.cgg.util.facelib.OpenCVUtils;

import java.io.IOException;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Rect;

public class FingerprintCaptureActivity extends com.cyvoria.cgg.base.activity.BaseActivity {

    private final static String TAG = FingerprintCaptureActivity.class.getName();
    Button back;
    //Judge whether it is time to start to detect faces
    private boolean bBeginDetection = false;
    //Judge whether to stop detecting faces
    private boolean bExitDetection = false;
    //use for detecting faces
    private MFaceHelper mFaceHelper;
    //MFaceHelper used rgba
    private Mat mRgba = new Mat();
    //MFaceHelper used to test gray faces imgs
    private Mat mGray = new Mat();
    /**
     * Latest decoded preview frame; the preview callback writes it and the detection thread reads
     * it, so each loop pass first copies it to a local variable.
     */
    private Bitmap capturePicture;
    //Bitmap used to display pictures
    private Bitmap bitmap;
    //Bitmap used to upload pictures
    private Bitmap uploadBitmap;
    /**
     * Assigned in initBehavior after the detection thread has started; the thread uses it only
     * after it finds a face.
     */
    private Handler handler;
    /**
     * Sent in arg1 of the success message and checked by the handler.
     */
    private static final int CAPTURE_SUCCESS = 0x00000000;
    Button detect;
    TextView tvDetecting;
    RelativeLayout rlCamera;
    private CameraPreview mCameraPreview;
    /**
     * Arms the detection loop. The loop clears bBeginDetection again once it finds a face, so each
     * press yields at most one capture.
     */
    void onClickDetect() {
        bBeginDetection = true;
        tvDetecting.setVisibility(View.VISIBLE);
    }

    /**
     * Setting bExitDetection ends the detection thread's while loop at its next check.
     */
    void onClickBack() {
        bExitDetection = true;
        stopCamera();
        finish();
    }

    @Override
    public int onBindLayoutId() {
        return R.layout.activity_fingerprint_capture;
    }

    /**
     * Views and listeners are wired first. beginDetectFace starts the background loop, which stays
     * idle until onClickDetect arms it.
     */
    @Override
    public void initBehavior(Bundle savedInstanceState) {
        tvDetecting = findViewById(R.id.tv_detecting);
        rlCamera = findViewById(R.id.rl_camera);
        detect = findViewById(R.id.btn_detect);
        back = findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBack();
            }
        });
        detect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDetect();
            }
        });
        beginDetectFace();

        // The result file name is the user id followed by the current time in milliseconds; for
        // example, id 42 at 123456 ms gives "42123456". If uploadBitmap is null, the result intent
        // carries no "FileName" extra.
        handler = new SoftHandler<>(this, m -> {
            if (m.arg1 == CAPTURE_SUCCESS) {
                Intent intent = new Intent();
                if (null != uploadBitmap) {
                    String fileName = String.valueOf(EmployeeApplication.getInstance().getUserInfo().getId()) + System.currentTimeMillis();
                    BitmapUtil.saveBitmap2file(FingerprintCaptureActivity.this, uploadBitmap, fileName);
                    intent.putExtra("FileName", fileName);
                }
                bExitDetection = true;
                bBeginDetection = false;
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * MFaceHelper is built on this worker thread. If it throws IOException, mFaceHelper stays null
     * and the loop only sleeps until bExitDetection is set.
     */
    private void beginDetectFace() {
        new Thread(() -> {
            try {
                mFaceHelper = new MFaceHelper(this);
            } catch (IOException e) {
                Log.d(TAG, (null == e.getMessage() ? e.toString() : e.getMessage()));
            }
            while (!bExitDetection) {
                if (bBeginDetection && null != mFaceHelper && mFaceHelper.isEnable()) {
                    Bitmap frame = capturePicture;
                    CameraPreview preview = mCameraPreview;
                    if (null != frame && null != preview) {
                        // Frames from a front camera reported at 90 degrees are passed through
                        // BitmapUtil.convertBmp(frame, 1) before conversion.
                        if (preview.getmFrontCameraOrientation() == 90) {
                            frame = BitmapUtil.convertBmp(frame, 1);
                        }
                        Utils.bitmapToMat(frame, mRgba);
                        // The gray Mat is made from a clone so mRgba keeps its colour data. temp
                        // is copied into mGray and then released.
                        Mat temp = OpenCVUtils.getGrayMat(mRgba.clone());
                        mGray = temp.clone();
                        temp.release();
                    }
                    // Clones are taken so each pass can release its own copies. mRgba and mGray
                    // persist, so a pass with no new frame reuses the previous one.
                    Mat rgba = mRgba == null ? null : mRgba.clone();
                    Mat gray = mGray == null ? null : mGray.clone();
                    if (null != gray && !gray.empty() && null != rgba && !rgba.empty()) {
                        // Detection runs on copies scaled by OpencvHelper.resizeShortLine with
                        // 320.
                        Mat grayTest = OpencvHelper.resizeShortLine(gray, 320);
                        Mat rgbaTest = OpencvHelper.resizeShortLine(rgba, 320);
                        Mat faceMat = rgbaTest.clone();
                        ArrayMap<String, Object> map = mFaceHelper.detectSingleFace(grayTest);
                        // When no face is found, the pass releases its Mats and continues, which
                        // skips the 100 ms sleep at the bottom of the loop.
                        if ((map == null)) {
                            releaseMats(grayTest, rgbaTest, faceMat, rgba, gray);
                            continue;
                        }
                        //对图片进行二次检测，进一步验证是不是人脸
                        FaceDetector.Face[] mFace = new FaceDetector.Face[1];
                        Bitmap faceBit = frame.copy(Bitmap.Config.RGB_565, true);
                        FaceDetector mDetector = new FaceDetector(faceBit.getWidth(), faceBit.getHeight(), 1);
                        int mFaceCount = mDetector.findFaces(faceBit, mFace);
                        if (mFaceCount == 0) {
                            releaseMats(grayTest, rgbaTest, faceMat, rgba, gray);
                            continue;
                        }
                        // The crop rectangle comes from the detector's "face_rect_crop" entry and
                        // is applied to rgbaTest after it is resized with 480.
                        Rect face_rect = (Rect) map.get("face_rect_crop");
                        Mat face = OpenCVUtils.subMat(OpenCVUtils.resize(rgbaTest.clone(), 480), face_rect);
                        if (null != face && !face.empty()) {
                            // Clearing the flag before posting stops the loop from capturing again
                            // while the handler saves and finishes.
                            bBeginDetection = false;
                            //人脸识别成功回调
                            Message message = new Message();
                            message.arg1 = CAPTURE_SUCCESS;
                            faceMat = OpenCVUtils.resize(faceMat, 480);
                            bitmap = Bitmap.createBitmap(faceMat.cols(), faceMat.rows(), Bitmap.Config.ARGB_8888);
                            Utils.matToBitmap(faceMat, bitmap);
                            // The image that gets saved is the full scaled frame rgbaTest; the
                            // face crop is only used to confirm the detection.
                            uploadBitmap = Bitmap.createBitmap(rgbaTest.cols(), rgbaTest.rows(), Bitmap.Config.ARGB_8888);
                            Utils.matToBitmap(rgbaTest, uploadBitmap);
                            handler.sendMessage(message);
                        }
                        releaseMats(grayTest, rgbaTest, faceMat, face);
                    }
                    releaseMats(rgba, gray);
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.d(TAG, (null == e.getMessage() ? e.toString() : e.getMessage()));
                    Thread.currentThread().interrupt();
                }
            }
        }).start();
    }
    /**
     * Null entries are skipped, so callers can pass Mats that were never created.
     */
    private static void releaseMats(Mat... mats) {
        for (Mat m : mats) {
            if (null != m) {
                m.release();
            }
        }
    }
    //相机拍照
    private boolean isCapturePicture = true;

    /**
     * isExit stops the timer loop, and interrupt wakes it from its 500 ms sleep. Removing the
     * preview stops new frames from arriving.
     */
    @Override
    public void onPause() {
        super.onPause();
        isExit = true;
        if (null != capPictureThread) {
            capPictureThread.interrupt();
        }
        stopCamera();
    }

    /**
     * Read by CapturePictureTimeThread on each 500 ms iteration.
     */
    private boolean isExit = false;
    private CapturePictureTimeThread capPictureThread;
    /**
     * The timer starts only when openCamera managed to create the preview.
     */
    @Override
    public void onResume() {
        super.onResume();
        isExit = false;
        openCamera();
        if (null != mCameraPreview) {
            capPictureThread = new CapturePictureTimeThread();
            capPictureThread.start();
        }
    }

    /**
     * Re-arms the preview callback every 500 ms, so at most about two frames per second are
     * decoded.
     */
    private class CapturePictureTimeThread extends Thread {//计时拍照
        public void run() {
            super.run();
            try {
                while (!isExit) {
                    Thread.sleep(500);
                    isCapturePicture = true;
                }
            } catch (InterruptedException e) {
                Log.d(TAG, (null == e.getMessage() ? e.toString() : e.getMessage()));
                Thread.currentThread().interrupt();
            }
        }
    }

    private void openCamera() {
        try {
            // If creating the preview fails, a no-permission dialog is shown and mCameraPreview
            // stays null, so onResume starts no timer.
            mCameraPreview = new CameraPreview(this, 1);
        } catch (Exception e) {
            Log.d("context", (null == e.getMessage() ? e.toString() : e.getMessage()));
            DialogUtil.noCameraPermissionDialog(this, getString(R.string.note), getString(R.string.no_camera_permission), getString(R.string.sure));
            return;
        }
        RelativeLayout.LayoutParams cameraLayout = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Index 0 puts the preview behind the other children of rlCamera.
        rlCamera.addView(mCameraPreview, 0, cameraLayout);
        // A frame is decoded only while isCapturePicture is set, and the flag is then cleared. A
        // failed decode still clears it and leaves the previous capturePicture in place.
        mCameraPreview.setPreviewCallback((bytes, camera) -> {
            if (isCapturePicture) {
                if (null != camera) {
                    try {
                        capturePicture = BitmapUtil.decode2Bitmap(FingerprintCaptureActivity.this, bytes, camera);
                    } catch (Exception e) {
                        Log.d(TAG, (null == e.getMessage() ? e.toString() : e.getMessage()));
                    }
                }
                isCapturePicture = false;
            }
        });
    }

    private void stopCamera() {
        // Setting mCameraPreview to null also makes the detection loop skip frame conversion until
        // a new preview exists.
        if (null != rlCamera && null != mCameraPreview) {
            rlCamera.removeView(mCameraPreview);
            mCameraPreview = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both flags are reset so the detection thread stops at its next check even if onClickBack
        // was never called.
        bExitDetection = true;
        bBeginDetection = false;
        stopCamera();
    }

}
