/*
 * Runs camera face recognition for a punch. The front-camera preview callback decodes one frame
 * into capturePicture each time the 500 ms tick thread sets isCapturePicture. RecognizerThread
 * turns that frame into OpenCV mats, finds the biggest face with MFaceHelper, confirms it with
 * Android's FaceDetector, scores it against stored faces, and posts the result to the handler. The
 * handler shows the crop and stored photo, then either asks for a fingerprint, returns RESULT_OK
 * with image, face id, confidence and work detail, or clears isOk so the loop tries again. Shared
 * flags (isOk, isStopRecognize, isExit, isDisconnectCamera) coordinate the threads, and two Rx
 * countdowns offer a re-login/change-face popup and a faceprint registration dialog.
 */
package com.cyvoria.cgg.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvoria.cgg.Config;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.base.ActivityTaskManager;
import com.cyvoria.cgg.data.PersonFace;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.facerecognizer.FaceUtil;
import com.cyvoria.cgg.facerecognizer.view.CameraPreview;
import com.cyvoria.cgg.facerecognizer.view.MFaceHelper;
import com.cyvoria.cgg.facerecognizer.view.PredictResult;
import com.cyvoria.cgg.network.customrx.RxOnError;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.BitmapUtil;
import com.cyvoria.cgg.util.CompressUtil;
import com.cyvoria.cgg.util.CpuUtil;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.RSAUtil;
import com.cyvoria.cgg.util.SPUtils;
import com.cyvoria.cgg.util.SoftHandler;
import com.cyvoria.cgg.util.TimeUtil;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.util.ToolUtil;
import com.cyvoria.cgg.util.facelib.OpenCVUtils;
import com.cyvoria.cgg.util.fingerprintidentify.FingerprintIdentify;
import com.cyvoria.cgg.util.fingerprintidentify.base.BaseFingerprint;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Rect;

import top.zibin.luban.Luban;

/**
 * 人脸识别Activity
 */

public class RecognizerActivity2 extends BaseActivity {
    private static final String TAG = RecognizerActivity2.class.getName();
    /**
     * Result code returned to the caller when RegisterFaceprintActivity comes back without
     * RESULT_OK.
     */
    public static final int CANCEL_FACE_PRINT = 2018;

    /**
     * Set as arg2 on messages that carry a prediction; UPDATE_UI messages leave arg2 at 0 and skip
     * the result branch.
     */
    private static final int CAPTURE_SUCCESS = 1;
    private static final int UPDATE_UI = 100;
    private static final String PREDICT_RESULT = "predictResult";
    /**
     * Debug texts are shown only when the package name contains this substring.
     */
    private static final String DEBUG = "debug";
    /**
     * Budget for the re-login/change-face countdown; each tick subtracts 1000 ms and the first
     * tick fires at time zero, so the value reaches 0 on the 30th tick, about 29 seconds after
     * start.
     */
    private static final long CHECK_FACE_TIME = 30000;

    //cameraView的全屏frame
    RelativeLayout cameraFrame;
    /**
     * Set by the back button, the popup buttons and the countdown timeout; RecognizerThread leaves
     * its loop when it sees true.
     */
    private boolean isStopRecognize = false;
    /**
     * Replaced by a fresh thread when the user declines the faceprint dialog, after the old one
     * has been joined.
     */
    private Thread recognizeThread;
    private ImageView ivOld, ivNew;
    /**
     * Set only in onDestroy and checked first in each loop pass, so it ends recognition even while
     * isOk is pausing the loop.
     */
    private boolean isDisconnectCamera = false;

    /**
     * Reused across frames by RecognizerThread; each pass clones them, so detection works on its
     * own copies.
     */
    private Mat mRgba = new Mat();
    private Mat mGray = new Mat();
    private CameraPreview mCameraPreview;

    /**
     * True between onPause and onResume; it stops the tick thread and keeps the timeout popup from
     * opening while paused.
     */
    private boolean isExit = false;
    private CapturePictureTimeThread capPictureThread;
    /**
     * True once a result has been posted; the loop then only sleeps in 500 ms steps until the
     * handler or the faceprint dialog clears it.
     */
    private boolean isOk = false;
    private String from = "";
    private String mode;
    /**
     * Latest frame written by the preview callback; convertedPicture remembers the bitmap already
     * rotated, so a frame that has not changed is not rotated again.
     */
    private Bitmap capturePicture;
    private Bitmap convertedPicture;
    /**
     * Gate between the tick thread and the preview callback: the tick sets it, and the callback
     * decodes one frame and clears it, giving at most about two decodes a second.
     */
    private boolean isCapturePicture = true;
    /**
     * Face crop made on the recognition thread and shown in ivNew by the handler.
     */
    private Bitmap newBitmap4Show;
    private PopupWindow popupWindow;
    private MFaceHelper mFaceHelper;

    private Handler handler;

    /**
     * Guards startFacePrintCountDown so the faceprint timer starts once; the handler also sets it
     * when it keeps the ad hoc faceprint data.
     */
    private boolean isFacePrintCountDownStart = false;
    private String facePrintEncodedImage;
    private double facePrintFrIndex;
    private String facePrintWorkDetail;
    /**
     * While the faceprint dialog is up, the handler drops any result that still arrives.
     */
    private boolean shouldStopHandleRecognize = false;
    private View view;
    private MaterialDialog facePrintDialog;
    /**
     * Seconds before the faceprint dialog appears, read from preferences with 5 as the default.
     */
    private int countTime=5;

    /**
     * Thresholds and flags filled by initParamsFromLocal and passed unchanged into each
     * PredictResult.
     */
    private int oneThreshold;
    private boolean oneThresholdUsed;
    private int allThreshold;
    private boolean allThresholdUsed;
    private int averageThreshold;
    private boolean averageThresholdUsed;
    private int matchCases;
    private MaterialDialog mAutoTimeDialog;
    private MaterialDialog fingerprintDialog;
    private TextView tvFingerTips;
    private FingerprintIdentify mFingerprintIdentify;
    /**
     * Kept so startReLoginOrChangeFaceCountDown can tell that its timer already runs.
     */
    private Disposable mRcfCountDownDisposable;
    private long rcfCountDownTime = CHECK_FACE_TIME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recognizer2);
        // The anchor passed to showAtLocation in showPopupWindow; it must be attached to this
        // window, whose token the popup needs.
        view=findViewById(R.id.rl_camera);
        //desable screen lock
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initData must run first: it assigns user, which initView reads to load the last
        // registered photo.
        initData();
        initView();
    }

    private void initData() {
        // Extras must be present or getExtras() returns null here; "from" picks which caller to
        // remove on exit, and "finger" in mode turns on the fingerprint step.
        from = getIntent().getExtras().getString("from");
        mode = getIntent().getExtras().getString("mode");
        // The shared helper may be null or disabled; RecognizerThread then builds its own.
        mFaceHelper = PersonFace.getInstance().getFaceHelper();
        // The casts rely on SPUtils returning the same type as the default passed in.
        countTime= (int) SPUtils.get(this,"androidAdHocFaceprintTime",5);
        boolean androidAdHocFaceprint= (boolean) SPUtils.get(this,"allowAdHocFaceprint",false);

        user = EmployeeApplication.getInstance().getUserInfo();
        handler = new SoftHandler<>(this, msg -> {
            // arg1 carries the recognized face id, used below to load that face's stored photo.
            long faceID = msg.arg1;
            if (msg.what == UPDATE_UI) {
                if (getPackageName().contains(DEBUG)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Threshold: ").append(Config.getAndroidThreshold()).append("\n");
                    sb.append("One: ").append(oneThreshold).append("\n");
                    sb.append("All: ").append(allThreshold).append("\n");
                    sb.append("Average: ").append(averageThreshold);
                    tvShowTip.setText(sb.toString());
                }

            }
            if (msg.arg2 == CAPTURE_SUCCESS) {
                if (shouldStopHandleRecognize) {
                    return;
                }
                // The rest of the handler assumes this message came from RecognizerThread with all
                // three bundle keys set.
                PredictResult predictResult = (PredictResult) msg.getData().get(PREDICT_RESULT);
                String encodedImage = msg.getData().getString("encodedImage");
                double minConfidence = predictResult.getMinConfidence();
                double maxConfidence = predictResult.getMaxConfidence();
                double averageConfidence = predictResult.getAverageConfidence();
                String workDetail = msg.getData().getString("workDetail");
                if (getPackageName().contains(DEBUG)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("One: ").append(minConfidence).append("\n");
                    sb.append("All: ").append(maxConfidence).append("\n");
                    sb.append("Average: ").append(averageConfidence);
                    ToastUtil.makeTextImmediately(sb.toString(),Toast.LENGTH_LONG);
                }
                // The first result starts the faceprint timer; later calls return early through
                // isFacePrintCountDownStart.
                startFacePrintCountDown();
                if (newBitmap4Show != null) {
                    ivNew.setImageBitmap(newBitmap4Show);
                    //keep the data for the ad hoc face print
                    if (androidAdHocFaceprint
                            && !isFacePrintCountDownStart
                            && ToolUtil.checkNetworkState(this)) {
                        facePrintEncodedImage = encodedImage;
                        facePrintFrIndex = predictResult.getRecognizeConfidence();
                        facePrintWorkDetail = workDetail;
                        isFacePrintCountDownStart = true;
                    }
                }
                // Stored photo path is serverFolder/userId/faceId.png; if that file is missing,
                // decodeFile returns null and ivOld keeps its previous image.
                Bitmap bm = BitmapFactory.decodeFile(FaceUtil.getServerFolder().getAbsolutePath()
                        + File.separator + user.getId() + File.separator + faceID + ".png");
                if (bm != null) {
                    ivOld.setImageBitmap(bm);
                }
                // The fingerprint branch is taken whatever the face score was; the punch then
                // depends on the fingerprint alone.
                if (RSAUtil.hasUserEnableFingerPrint(getApplicationContext(), EmployeeApplication.getInstance().getUserInfo())
                        && "finger".equals(mode)) {
                    encodedImage = lubanCompress(encodedImage);
                    initFingerPrint(encodedImage,predictResult,workDetail);
                    showFingerprintDialog();
                } else if (predictResult.isRecognizeSuccess()) {
                    encodedImage = lubanCompress(encodedImage);
                    finishPunchCard(encodedImage, predictResult.getRecognizeFaceId(), predictResult.getRecognizeConfidence(), workDetail, false, false);
                } else {
                    // A failed match clears isOk so RecognizerThread resumes on the next frame.
                    isOk = false;
                }
            }
        });

        recognizeThread = new RecognizerThread();
        recognizeThread.start();

        startReLoginOrChangeFaceCountDown();
    }

    /**
     * Compresses by a file round trip: Base64 goes to compress.jpeg in the external cache, Luban
     * writes compressL.jpeg, and that file is read back into Base64. On any exception the input
     * string is returned unchanged.
     */
    private String lubanCompress(String encodedImage) {
        String path = getExternalCacheDir().getAbsolutePath();
        try {
            writeFile(path,"compress.jpeg",encodedImage);
            // Deleting the old output first means a file from an earlier call is never read back;
            // if Luban writes no new file, encodeBase64File fails to open it and returns the
            // input.
            new File(path, "compressL.jpeg").delete();
            Luban.with(this)
                    .ignoreBy(5)
                    .setTargetDir(path)
                    .setRenameListener((filePath) -> {
                        return "compressL.jpeg";
                    }).load(path + File.separator +"compress.jpeg")
                    .get();
            encodedImage = encodeBase64File(path + File.separator +"compressL.jpeg",encodedImage);
        }catch (Exception e){
            Log.d(TAG,e.getMessage() == null ? e.toString() : e.getMessage());
        }
        return encodedImage;
    }

    /**
     * Reads the whole file into one buffer sized by file.length() and encodes it without line
     * breaks. The second argument is the fallback returned when the file cannot be read.
     */
    public static String encodeBase64File(String path,String encodedImage) {
        File file = new File(path);
        try(FileInputStream inputFile = new FileInputStream(file);) {
            byte[] buffer = new byte[(int)file.length()];
            inputFile.read(buffer);
            encodedImage = Base64.encodeToString(buffer, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.d(TAG,e.getMessage() == null ? e.toString() : e.getMessage());
        }
        return encodedImage;
    }

    /**
     * Failures are only logged, so lubanCompress goes on and falls back to the original string
     * later.
     */
    private void writeFile(String path,String name,String encodedImage) {
        try(FileOutputStream fos = new FileOutputStream(path + File.separator + name);){
            byte[] buffer = Base64.decode(encodedImage, Base64.NO_WRAP);
            fos.write(buffer);
        }catch (Exception e){
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    /**
     * Returns early when a dialog is already up, so repeated results do not stack dialogs. Cancel
     * stops identification and closes the screen; outside taps are ignored.
     */
    private void showFingerprintDialog() {
        if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
            return;
        }
        fingerprintDialog = new MaterialDialog.Builder(this).customView(R.layout.dialog_reg_fingerprint, false)
                .negativeText(getString(R.string.cancel))
                .onNegative((dialog, which) -> {
                    if (mFingerprintIdentify != null) {
                        mFingerprintIdentify.cancelIdentify();
                        finish();
                    }
                }).build();
        fingerprintDialog.setCanceledOnTouchOutside(false);
        tvFingerTips = fingerprintDialog.getCustomView().findViewById(R.id.tv_finger_tips);
        tvFingerTips.setText(R.string.pls_verify_fingerprint);
        fingerprintDialog.show();
    }

    /**
     * Builds a new identifier on each call and starts identification at once, with 5 as the first
     * argument to startIdentify. Only onSucceed finishes the punch, marked as biometric; the other
     * callbacks just update tvFingerTips.
     */
    private void initFingerPrint(String encodedImage,PredictResult predictResult,String workDetail) {
        mFingerprintIdentify = new FingerprintIdentify(EmployeeApplication.getInstance());
        mFingerprintIdentify.setSupportAndroidL(true);
        // An empty listener, so identifier exceptions cause no reaction here.
        mFingerprintIdentify.setExceptionListener(exception -> {});
        mFingerprintIdentify.init();
        mFingerprintIdentify.startIdentify(5, new BaseFingerprint.IdentifyListener() {
            @Override
            public void onSucceed() {
                if (fingerprintDialog != null) {
                    fingerprintDialog.dismiss();
                }
                finishPunchCard(encodedImage, predictResult.getRecognizeFaceId(), predictResult.getRecognizeConfidence(), workDetail, false,true);
            }

            @Override
            public void onNotMatch(int availableTimes) {
                tvFingerTips.setText(R.string.fingetprint_verify_failed);
            }

            @Override
            public void onFailed(boolean isDeviceLocked) {
                // An unlocked failure leaves the tip text as it was.
                if (isDeviceLocked) {
                    tvFingerTips.setText(R.string.fingetprint_verify_failed_locked);
                }
            }

            @Override
            public void onStartFailedByDeviceLocked() {
                tvFingerTips.setText(R.string.fingetprint_verify_locked);
            }
        });
    }

    /**
     * ivOld starts with the user's last registered face photo until a match replaces it.
     */
    private void initView() {
        cameraFrame = findViewById(R.id.rl_camera);
        findViewById(R.id.btn_facerec_back).setOnClickListener(this::onClickBtnFacerecBack);
        ivOld = findViewById(R.id.ivOld);
        ivNew = findViewById(R.id.ivNew);
        // decodeFile yields null when the photo file is absent, which leaves the view empty.
        Bitmap bitmap = BitmapFactory.decodeFile(FaceUtil.getServerFolder().getAbsolutePath()
                + File.separator + user.getId() + File.separator + user.getLastFrPhotoId() + ".png");
        ivOld.setImageBitmap(bitmap);

        if (getPackageName().contains(DEBUG)) {
            tvShowTip = findViewById(R.id.tvShowTip);
            tvShowTip.setVisibility(View.VISIBLE);
            String content = "Accuracy: " + Config.getAndroidAccuracy() + " Threshold: " + Config.getAndroidThreshold();
            tvShowTip.setText(content);
        }
    }

    /**
     * Setting isStopRecognize ends the recognition loop before the screen closes.
     */
    public void onClickBtnFacerecBack(View view) {
        isStopRecognize = true;
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // isExit and the interrupt stop CapturePictureTimeThread, and stopCamera drops the
        // preview, so the recognizer skips frames.
        isExit = true;
        if (capPictureThread != null) {
            capPictureThread.interrupt();
        }
        stopCamera();
    }

    /**
     * If the preview cannot be built, for example without camera permission, a dialog is shown and
     * mCameraPreview stays null, so onResume starts no tick thread.
     */
    private void openCamera() {//連接前置摄像头
        try {
            mCameraPreview = new CameraPreview(this, Camera.CameraInfo.CAMERA_FACING_FRONT);
        } catch (Exception e) {
            Log.d("context", e.getMessage() == null ? e.toString() : e.getMessage());
            DialogUtil.noCameraPermissionDialog(this, getString(R.string.note), getString(R.string.no_camera_permission), getString(R.string.sure));
            return;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Index 0 puts the preview under the other children of the frame, so overlays stay
        // visible.
        cameraFrame.addView(mCameraPreview, 0, params);//将直接获得的cameraview放入手机的全屏

        //摄像头可以获得画面后：调用回调函数
        mCameraPreview.setPreviewCallback((data, camera) -> {
            if (isCapturePicture) {
                if (camera != null) {
                    try {
                        capturePicture = BitmapUtil.decode2Bitmap(this, data, camera);
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                    }
                }
                // Cleared even when camera is null or decoding throws, so the next attempt waits
                // for the next tick.
                isCapturePicture = false;
            }
        });
    }

    /**
     * With the preview null, RecognizerThread skips its detection step until onResume opens the
     * camera again.
     */
    private void stopCamera() {
        cameraFrame.removeView(mCameraPreview);//从全屏移除camera
        mCameraPreview = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        isExit = false;
        openCamera();
        if (mCameraPreview != null) {
            // A new tick thread starts on each resume; onPause interrupted the previous one.
            capPictureThread = new CapturePictureTimeThread();
            capPictureThread.start();
        }
        // Cancels fingerprint identification that was still pending when the screen resumes.
        if (mFingerprintIdentify != null) {
            mFingerprintIdentify.cancelIdentify();
        }
    }

    //define faceDetect and recognize thread
    public class RecognizerThread extends Thread {
        @Override
        public void run() {
            super.run();

            try {
                // In fingerprint mode the thread waits 1.5 s before recognizing.
                if ("finger".equals(mode)) {
                    Thread.sleep(1500);
                }
            } catch (InterruptedException e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                // Restoring the interrupt flag makes the next sleep in the loop throw, which ends
                // the thread.
                Thread.currentThread().interrupt();
            }

            //从本地获取人脸识别的参数配置
            initParamsFromLocal();

            // Sent after the thresholds are loaded, so debug builds show the values in effect.
            handler.sendEmptyMessage(UPDATE_UI);
            //创建facehelper变量，有具体的各种方法
            if (mFaceHelper == null || !mFaceHelper.isEnable()) {
                try {
                    mFaceHelper = new MFaceHelper(RecognizerActivity2.this);
                } catch (IOException e) {
                    Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                }
            }

            //使用一个死循环
            while (true) {
                //disconnect camera or the page is not active. stop everything
                if (isDisconnectCamera) {
                    break;
                }

                if (isOk) {
                    try {
                        sleep(500);
                    } catch (InterruptedException e) {
                        Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                        Thread.currentThread().interrupt();
                        break;
                    }
                    // The stop and camera checks below are skipped while paused; only the destroy
                    // flag ends a paused loop.
                    continue;
                }

                if (isStopRecognize || mFaceHelper == null || !mFaceHelper.isEnable()) {
                    break;
                }

                if (mCameraPreview == null) {
                    continue;
                }

                try {
                    if (capturePicture != null) {//get one image from camera
                        //change picture orientation
                        if (mCameraPreview.getmFrontCameraOrientation() == 90 && capturePicture != convertedPicture) {
                            capturePicture = BitmapUtil.convertBmp(capturePicture, 1);
                            convertedPicture = capturePicture;
                        }

                        Utils.bitmapToMat(capturePicture, mRgba);
                        // The gray mat is cloned into mGray and the temporary one released, so
                        // mGray owns its own data.
                        Mat tempMat = OpenCVUtils.getGrayMat(mRgba.clone());
                        mGray = tempMat.clone();
                        tempMat.release();
                    }

                    Mat clonedRgba = mRgba == null ? null : mRgba.clone();
                    Mat clonedGray = mGray == null ? null : mGray.clone();

                    // 下面开始检测mRgba这个图片里面是否有人脸，有没有脸由mfaceHelper判定：就是首先需要检测到有人脸
                    if (clonedGray == null || clonedGray.empty() || clonedRgba == null || clonedRgba.empty()) {
                        // Before the first frame arrives mRgba is still an empty Mat, so the pass
                        // ends here.
                        continue;
                    }
                    // A non-null map holds the face rectangle under "face_rect_original" and its
                    // feature mat under "face_mat".
                    ArrayMap<String, Object> mRect = mFaceHelper.detectBiggestFace(clonedGray);
                    if (mRect != null) {//如果检测到一个人脸
                        //再用系统人脸检测确认图片里至少有一个人脸
                        FaceDetector faceDetector = new FaceDetector(capturePicture.getWidth(), capturePicture.getHeight(), 1);
                        FaceDetector.Face[] faces = new FaceDetector.Face[1];
                        Bitmap bmp = capturePicture.copy(Bitmap.Config.RGB_565, true);

                        int faceNum = faceDetector.findFaces(bmp, faces);
                        bmp.recycle();
                        if (faceNum == 0) {
                            clonedGray.release();
                            clonedRgba.release();
                            continue;
                        }

                        //find the biggest face from map
                        Rect rectTmp = (Rect) mRect.get("face_rect_original");
                        // 人脸框特征提取
                        Mat mtx_temp = (Mat) mRect.get("face_mat");
                        // The face rectangle is cut from a copy resized with 480 as the target,
                        // not from the full frame.
                        Mat mResized480 = OpenCVUtils.resize(clonedRgba.clone(), 480);

                        //remove background, only return the biggest face
                        Mat originalBestFacePic = OpenCVUtils.subMat(mResized480, rectTmp);
                        //将下面这个显示在ivNew上：下面是size
                        newBitmap4Show = Bitmap.createBitmap(originalBestFacePic.cols(), originalBestFacePic.rows(), Bitmap.Config.RGB_565);
                        Utils.matToBitmap(originalBestFacePic, newBitmap4Show);
                        // 识别人脸，with mtx_temp, Map<Id, Sim>
                        originalBestFacePic.release();//删除originalBestFacePic
                        mResized480.release();
                        // Scores per stored face id; PredictResult applies the thresholds and
                        // matchCases to decide success and the chosen face.
                        ArrayMap<Integer, Double> result = mFaceHelper.predictMatchEvery(mtx_temp);//预测，保存结果到result
                        PredictResult predictResult = new PredictResult(result, oneThresholdUsed, oneThreshold, allThresholdUsed, allThreshold,
                                averageThresholdUsed, averageThreshold, matchCases);
                        Message msg = new Message();

                        Bundle data = new Bundle();
                        data.putSerializable(PREDICT_RESULT, predictResult);
                        data.putString("workDetail", predictResult.getWorkDetail());

                        // Full frame for upload: converted to RGB_565, copied with an identity
                        // matrix, then scaled by 0.25 on each axis, so 640x480 becomes 160x120
                        // before Base64 encoding.
                        Bitmap image = Bitmap.createBitmap(clonedRgba.cols(), clonedRgba.rows(), Bitmap.Config.RGB_565);
                        Utils.matToBitmap(clonedRgba, image);
                        Matrix m = new Matrix();
                        Bitmap resizedBitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), m, true);
                        //压缩了
                        Bitmap compressbmp = CompressUtil.compressByScale(resizedBitmap,
                                0.25f, 0.25f);
                        byte[] imageBytes = ToolUtil.bitmapToBytes(compressbmp);
                        String encodedImage = ToolUtil.encodeByteToBase64(imageBytes);
                        resizedBitmap.recycle();

                        data.putString("encodedImage", encodedImage);

                        msg.setData(data);
                        msg.arg1 = predictResult.getRecognizeFaceId();
                        msg.arg2 = CAPTURE_SUCCESS;
                        // Set before sending, so the loop pauses until the handler decides; the
                        // handler may clear it again for a failed match.
                        isOk = true;
                        handler.sendMessage(msg);
                        isStopRecognize = false;

                        clonedGray.release();
                        clonedRgba.release();
                        sleep(100);
                    }
                } catch (InterruptedException e) {
                    Log.d("context", e.getMessage() == null ? e.toString() : e.getMessage());
                    Thread.currentThread().interrupt();
                    break;
                } catch (Exception e2) {
                    Log.d(TAG, e2.getMessage() == null ? e2.toString() : e2.getMessage());
                }
            }
        }

        /**
         * Reads the thresholds from preferences with 71 as each default and 1 for matchCases. On a
         * 64-bit CPU each threshold drops by 15, so the default 71 becomes 56.
         */
        private void initParamsFromLocal() {
            oneThresholdUsed = (Boolean) SPUtils.get(RecognizerActivity2.this, "oneThresholdUsed", false);
            oneThreshold = (Integer) SPUtils.get(RecognizerActivity2.this, "oneThreshold", 71);
            allThresholdUsed = (Boolean) SPUtils.get(RecognizerActivity2.this, "allThresholdUsed", false);
            allThreshold = (Integer) SPUtils.get(RecognizerActivity2.this, "allThreshold", 71);
            averageThresholdUsed = (Boolean) SPUtils.get(RecognizerActivity2.this, "averageThresholdUsed", false);
            averageThreshold = (Integer) SPUtils.get(RecognizerActivity2.this, "averageThreshold", 71);
            matchCases = (Integer) SPUtils.get(RecognizerActivity2.this, "matchCases", 1);

            //64位CPU下阈值降低15
            if (CpuUtil.is64Bit()) {
                oneThreshold -= 15;
                allThreshold -= 15;
                averageThreshold -= 15;
            }
        }
    }

    /**
     * Sets isCapturePicture every 500 ms until isExit is set or the thread is interrupted; onPause
     * does both.
     */
    private class CapturePictureTimeThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                while (!isExit) {
                    sleep(500);
                    isCapturePicture = true;
                }
            } catch (InterruptedException e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag ends the loop and the interrupt wakes any sleep in it, so the thread stops
        // promptly.
        isDisconnectCamera = true;
        if (recognizeThread != null) {
            recognizeThread.interrupt();
        }
        if (mFingerprintIdentify != null) {
            mFingerprintIdentify.cancelIdentify();
        }
    }

    //处理长时间停留在识别页面的监测
    private void startReLoginOrChangeFaceCountDown() {
        if (mRcfCountDownDisposable != null) {
            return;
        }
        mRcfCountDownDisposable = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                .map(ignore -> (rcfCountDownTime -= 1000) == 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stop -> {
                    if (stop) {
                        // When the timeout hits while the screen is paused, nothing is shown.
                        if (!isExit) {
                            isStopRecognize = true;
                            if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
                                fingerprintDialog.dismiss();
                                if (mFingerprintIdentify != null) {
                                    mFingerprintIdentify.cancelIdentify();
                                }
                            }
                            if (facePrintDialog != null && facePrintDialog.isShowing()) {
                                facePrintDialog.dismiss();
                            }
                            //弹出重新登录/更换人脸的选择窗口
                            if (mAutoTimeDialog == null || !mAutoTimeDialog.isShowing()) {
                                showPopupWindow();
                            }
                        }
                    }
                }, new RxOnError(this) {
                    @Override
                    public void error(Throwable t) {
                    }
                });
        addToComposite(mRcfCountDownDisposable);
    }

    /**
     * Full-screen focusable popup with three choices: log out and go to login, keep
     * NavigationActivity and switch it to face registration, or close this screen and the caller
     * named by "from". Each choice sets isStopRecognize first.
     */
    private void showPopupWindow() {

        View view = LayoutInflater.from(RecognizerActivity2.this).inflate(R.layout.pop_check_face, null);
        popupWindow = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Returning false lets each touch go on to the popup's normal handling.
        popupWindow.setTouchInterceptor((view1, motionEvent) -> false);

        Button bt_logout = view.findViewById(R.id.bt_changeLogin);
        bt_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStopRecognize = true;
                if (popupWindow != null ) {
                    popupWindow.dismiss();
                }
                ActivityTaskManager.getInstance().closeAllActivity();
                EmployeeApplication.getInstance().logout();
                Intent intent = new Intent(RecognizerActivity2.this, LoginActivity.class);
                startActivity(intent);
            }
        });
        Button bt_register = view.findViewById(R.id.bt_changeFace);
        bt_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStopRecognize = true;
                if (popupWindow != null ) {
                    popupWindow.dismiss();
                }
                ActivityTaskManager.getInstance().closeAllActivityExceptOne("NavigationActivity");
                // The cast and the call assume NavigationActivity is still registered with the
                // task manager.
                NavigationActivity activity = (NavigationActivity) ActivityTaskManager.getInstance().getActivity("NavigationActivity");
                activity.switch2RegisterFragment();
            }
        });
        Button bt_exit = view.findViewById(R.id.bt_exit);
        bt_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStopRecognize = true;
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if ("PunchConfirmActivity".equals(from)) {
                    ActivityTaskManager.getInstance().removeActivity("PunchConfirmActivity");
                } else if ("JobPunchActivity".equals(from)) {
                    ActivityTaskManager.getInstance().removeActivity("JobPunchActivity");
                }
                finish();
            }
        });

        // Anchored on the camera layout stored in onCreate, not on the local view inflated above.
        popupWindow.showAtLocation(this.view, Gravity.CENTER, 0, 0);
    }

    private UserInfo user;
    private TextView tvShowTip;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        isStopRecognize = true;
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * 识别到人脸后开始倒计时，倒计时结束时弹出补录人脸的对话框
     */

    private void startFacePrintCountDown() {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        if (RSAUtil.hasUserEnableFingerPrint(getApplicationContext(), EmployeeApplication.getInstance().getUserInfo())
                && "finger".equals(mode)) {
            return;
        }
        if (isFacePrintCountDownStart) {
            return;
        }
        isFacePrintCountDownStart = true;
        addToComposite(Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .map(aLong -> --countTime==0)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(stop -> {
                    if (stop) {
                        if(mAutoTimeDialog != null && mAutoTimeDialog.isShowing()){
                            return;
                        }
                        // Pause the loop and drop further results while the user decides; the
                        // interrupt ends RecognizerThread.
                        isOk = true;
                        shouldStopHandleRecognize = true;
                        showFacePrintDialog();
                        recognizeThread.interrupt();
                    }
                },new RxOnError(this){

            @Override
            public void error(Throwable t) {

            }
        }));
    }

    /**
     * Yes opens faceprint registration with request code 0. No resets the pause flags, waits for
     * the interrupted thread to end before starting a new one, so two loops never run together,
     * then calls the timeout countdown, which returns early if its timer already runs.
     */
    private void showFacePrintDialog() {
        View customView = LayoutInflater.from(this).inflate(R.layout.dialog_face_print, null);
        facePrintDialog = new MaterialDialog.Builder(this)
                .customView(customView, false)
                .positiveText(R.string.yes_pls)
                .negativeText(R.string.no)
                .onPositive((dialog, which) -> {
                    pushToRegisterFacePrintActivity();
                })
                .onNegative((dialog, which) -> {
                    dialog.dismiss();
                    isOk = false;
                    shouldStopHandleRecognize = false;
                    try {
                        recognizeThread.join();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    recognizeThread = new RecognizerThread();
                    recognizeThread.start();
                    //for rcf count down
                    startReLoginOrChangeFaceCountDown();
                }).build();
        facePrintDialog.show();
    }

    private void pushToRegisterFacePrintActivity() {
        Intent intent = new Intent(this, RegisterFaceprintActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Returns the punch data to the caller only when TimeUtil.isTimeAvailable passes. The two
     * optional flags are added only when true, so the reader must default them to false. Otherwise
     * a dialog offers the date settings and then backs out of this screen.
     */
    private void finishPunchCard(String encodedImage, long faceId, double frIndex, String workDetail, boolean isAdHocFacePrint,boolean isBiometric) {
        if (TimeUtil.isTimeAvailable(this)) {
            Intent intent = new Intent();
            intent.putExtra("encodedImage", encodedImage);
            intent.putExtra("faceId", faceId);
            intent.putExtra("frIndex", frIndex);
            intent.putExtra("workDetail", workDetail);
            if (isAdHocFacePrint) {
                intent.putExtra("isAdHocFacePrint", true);
            }
            if (isBiometric) {
                intent.putExtra("isBiometric", true);
            }
            setResult(RESULT_OK, intent);
            finish();
        } else {
            mAutoTimeDialog = new MaterialDialog.Builder(this)
                    .title(R.string.note)
                    .content(R.string.auto_time)
                    .positiveText(R.string.yes)
                    .onPositive((dialog, which) -> {
                        Intent i = new Intent(Settings.ACTION_DATE_SETTINGS);
                        startActivity(i);
                        dialog.dismiss();
                        // onBackPressed also sets isStopRecognize and RESULT_CANCELED, so the
                        // caller gets no punch data.
                        onBackPressed();
                    }).build();
            mAutoTimeDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the faceprint registration started with request code 0 and ending in RESULT_OK
        // completes the punch, flagged as ad hoc.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            facePrintFrIndex = (long) data.getExtras().getDouble("frIndex");
            long faceId = data.getExtras().getLong("faceId");
            facePrintEncodedImage = data.getExtras().getString("encodedImage");
            facePrintWorkDetail = data.getExtras().getString("workDetail");
            finishPunchCard(facePrintEncodedImage, faceId, facePrintFrIndex, facePrintWorkDetail, true,false);
        } else {
            isStopRecognize = true;
            setResult(CANCEL_FACE_PRINT);
            finish();
        }
    }
}
