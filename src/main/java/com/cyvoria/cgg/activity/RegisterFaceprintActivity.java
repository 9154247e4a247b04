/*
 * Shows a front-camera preview and, once the upload button is pressed, runs a background
 * recognizer that takes the latest preview frame, confirms a face with both the face helper and
 * the platform face detector, and encodes the frame as Base64. CapturePictureTimeThread raises a
 * flag every 500 ms so the preview callback decodes one frame into capturePicture, which the
 * recognizer reads; these threads share state through plain fields. Results travel to the handler
 * as messages: a capture result starts an upload thread, and its outcome either returns the image
 * data with RESULT_OK or opens a dialog to retry the upload or capture again. A 60-second
 * countdown closes the screen with result code 2018.
 */
package com.cyvoria.cgg.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.FacePrint;
import com.cyvoria.cgg.data.PersonFace;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.db.DataBaseService;
import com.cyvoria.cgg.facerecognizer.FaceUtil;
import com.cyvoria.cgg.facerecognizer.PhotoInfoUtil;
import com.cyvoria.cgg.facerecognizer.view.CameraPreview;
import com.cyvoria.cgg.facerecognizer.view.MFaceHelper;
import com.cyvoria.cgg.facerecognizer.view.PredictResult;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.network.customrx.RxOnError;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.BitmapUtil;
import com.cyvoria.cgg.util.CpuUtil;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.ImageFactoryUtil;
import com.cyvoria.cgg.util.SPUtils;
import com.cyvoria.cgg.util.SoftHandler;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.util.ToolUtil;
import com.cyvoria.cgg.util.facelib.OpenCVUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

public class RegisterFaceprintActivity extends BaseActivity {

    private static final String TAG = RegisterFaceprintActivity.class.getName();
    /**
     * The failure and success codes are matched against msg.what, and CAPTURE_SUCCESS is matched
     * against msg.arg2 instead, so the handler can tell the message kinds apart.
     */
    private static final int UPLOAD_FACEPRINT_FAIL = 268435456;
    private static final int UPLOAD_FACEPRINT_SUCCESS = 268435457;
    /**
     * A new Message has what 0, which matches none of the what codes, so a capture message reaches
     * the arg2 test.
     */
    private static final int CAPTURE_SUCCESS = 1;
    private static final int CAPTURE_FACE_FAILURE = 268435458;
    /**
     * Bundle key under which the serialized PredictResult travels from the recognizer to the
     * handler.
     */
    private static final String PREDICT_RESULT = "predictResult";

    private Handler handler;
    private CameraPreview mCameraPreview;

    private UserInfo user;

    /**
     * Thresholds and switches loaded by initParamsFromLocal at the start of each recognizer run
     * and passed unchanged to PredictResult.
     */
    private int allThreshold;
    private int averageThreshold;
    private int oneThreshold;
    private boolean allThresholdUsed;
    private boolean averageThresholdUsed;
    private boolean oneThresholdUsed;
    private int matchCases;

    RelativeLayout cameraFrame;

    /**
     * Result of the latest capture and upload, returned to the caller as intent extras on success.
     */
    private String faceprintEncodedImage;
    private double faceprintFrIndex;
    private long faceprintId;
    private String faceprintWorkDetail;
    private Bitmap newBitmap4Show;

    private MFaceHelper mFaceHelper;

    /**
     * Replaced on every upload click and by the failure dialog's negative action; the old instance
     * is interrupted first.
     */
    private Thread recognizeThread;

    /**
     * Set by the back button, the back key and the countdown; the recognizer loop exits when it
     * sees it.
     */
    private boolean isStopRecognize = false;
    /**
     * Set in onPause and onDestroy and cleared in onResume; the recognizer loop runs only while it
     * is false.
     */
    private boolean isDisconnectCamera = false;

    /**
     * Reused across frames: when no new frame has arrived, the recognizer works on whatever these
     * mats last held, and at start both are empty.
     */
    private Mat mRgba = new Mat();
    private Mat mGray = new Mat();

    private MaterialDialog faceprintDialog;
    /**
     * Full-frame ARGB_8888 bitmap from the last successful capture, saved to a file and uploaded.
     */
    private Bitmap faceprintBitmap;
    private boolean isExit = false;
    private CapturePictureTimeThread capPictureThread;
    /**
     * Set after a successful capture, so the recognizer idles instead of capturing again until the
     * failure dialog clears it.
     */
    private boolean isOk = false;

    /**
     * Starts true, so the first preview frame is decoded at once; after that the timer thread
     * raises it every 500 ms and the preview callback lowers it.
     */
    private boolean isCapturePicture = true;
    private Bitmap capturePicture;
    private Bitmap convertedPicture;

    /**
     * Set when an upload starts, so capture messages still queued are ignored.
     */
    private boolean shouldStopHandleRecognize = false;

    /**
     * Set only by the success branch; the upload button then ignores clicks.
     */
    private boolean isUploadFacePrintSuccess = false;

    private int mCountDown = 60;

    /**
     * True between onResume and onPause; the failure dialog is shown only then.
     */
    private boolean isFront = false;

    /**
     * Timestamps for throttling the failure toast and the upload button.
     */
    private long mLastSendTime = 0;
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_faceprint);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // initData must run first: it creates the handler that the thread started from the upload
        // button posts to.
        initData();       // initialize data
        initView();       // initialize view
        startCountDown();
    }

    private void startCountDown() {
        // The first tick fires at once, so mCountDown goes 60 → 59 immediately and reaches 0 on
        // the tick about 59 seconds later. That closes the screen with result code 2018, the same
        // code the back button uses. The ticks end when the screen is destroyed.
        addToComposite(Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                .map(t->(--mCountDown == 0))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(timeout->{
                    if (timeout){
                        isStopRecognize = true;
                        setResult(2018);
                        finish();
                    }
                }, new RxOnError(RegisterFaceprintActivity.this) {
                    @Override
                    public void error(Throwable ex) {

                    }
                }));
    }

    /**
     * init data
     */
    @SuppressLint("HandlerLeak")
    private void initData() {
        // May be null or disabled; RecognizerThread builds its own helper in that case.
        mFaceHelper = PersonFace.getInstance().getFaceHelper();
        user = EmployeeApplication.getInstance().getUserInfo();
        // Branches are tested in order: the two upload codes by what, then a capture result by
        // arg2, then the face failure code by what.
        handler = new SoftHandler<>(this, new SoftHandler.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                // Hides the upload spinner, then offers retrying the upload or capturing again.
                if (msg.what == UPLOAD_FACEPRINT_FAIL) {
                    DialogUtil.hideLoadingDialog();
                    showFaceprintUploadFailedDialog();        // in case upload face print failure
                } else if (msg.what == UPLOAD_FACEPRINT_SUCCESS) {
                    // The flag makes the upload button ignore further clicks while the screen
                    // closes.
                    isUploadFacePrintSuccess = true;
                    DialogUtil.hideLoadingDialog();
                    Intent intent = new Intent();
                    intent.putExtra("encodedImage", faceprintEncodedImage);
                    intent.putExtra("faceId", faceprintId);
                    intent.putExtra("frIndex", faceprintFrIndex);
                    intent.putExtra("workDetail", faceprintWorkDetail);
                    intent.putExtra("isAdHocFacePrint", true);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (msg.arg2 == CAPTURE_SUCCESS) {
                    // Once an upload is running, later capture results are dropped, so only one
                    // upload starts per capture.
                    if (shouldStopHandleRecognize) return;

                    PredictResult pr = (PredictResult) msg.getData().get(PREDICT_RESULT);
                    String encodeImage = msg.getData().getString("encodedImage");
                    String workDetail = msg.getData().getString("workDetail");
                    faceprintEncodedImage = encodeImage;
                    faceprintFrIndex = pr.getRecognizeConfidence();
                    faceprintWorkDetail = workDetail;

                    // Upload starts only when the recognizer has already stored both a bitmap and
                    // an encoded image.
                    if (faceprintBitmap != null && faceprintEncodedImage != null) {
                        uploadFacePrint();        // call upload face print function
                    }
                } else if (msg.what == CAPTURE_FACE_FAILURE) {
                    // The recognizer posts failures in a tight loop with no sleep, so the toast is
                    // limited to one per 500 ms; failures at 0, 200 and 600 ms show toasts at 0
                    // and 600 only.
                    if (SystemClock.elapsedRealtime() - mLastSendTime < 500){
                        return;
                    }else {
                        mLastSendTime = SystemClock.elapsedRealtime();
                    }
                    ToastUtil.makeTextImmediately(getString(R.string.failed_to_detect_faceprint), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * init view
     */
    private void initView() {
        cameraFrame = findViewById(R.id.rl_camera);
        Button btnBack = findViewById(R.id.btn_facerec_back);
        Button btnUpload = findViewById(R.id.btn_upload);

        btnBack.setOnClickListener(this::onClickBtnFacerecBack);

        btnUpload.setOnClickListener(view -> {
            // Ignores a click within 1000 ms of the previous accepted click.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000L){
                return;
            }else {
                mLastClickTime = SystemClock.elapsedRealtime();
            }
            if (isUploadFacePrintSuccess)
                return;
            // An interrupt ends the old thread at its next sleep, so two recognizers do not keep
            // running side by side.
            if (recognizeThread != null && recognizeThread.isAlive()) {
                recognizeThread.interrupt();
            }
            recognizeThread = new RecognizerThread();
            recognizeThread.start();
            // The button stays unclickable after a run starts; the failure dialog's negative
            // action starts new runs on its own.
            view.setClickable(false);
        });
    }

    /**
     * back button click event
     */
    public void onClickBtnFacerecBack(View view) {
        isStopRecognize = true;
        setResult(2018);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // isExit and the interrupt end the CapturePictureTimeThread loop, and isDisconnectCamera
        // ends the RecognizerThread loop. onResume clears both.
        isExit = true;
        if (capPictureThread != null) {
            capPictureThread.interrupt();
        }
        isFront = false;
        isDisconnectCamera = true;
        // Removes the preview view and drops the reference, so onResume builds a new preview.
        stopCamera();//close camera
    }

    private void openCamera(){
        try {
            // If the constructor throws, for example without camera permission, a permission
            // dialog is shown and mCameraPreview is left as it was, which after onPause is null,
            // so onResume starts no capture thread.
            mCameraPreview = new CameraPreview(this, Camera.CameraInfo.CAMERA_FACING_FRONT);
        } catch (Exception e){
            Log.d("context", e.getMessage() == null ? e.toString() : e.getMessage());
            DialogUtil.noCameraPermissionDialog(this, getString(R.string.note), getString(R.string.no_camera_permission),  getString(R.string.sure));
            return;
        }
        // Inserted at index 0 so the preview sits beneath the frame's other children.
        RelativeLayout.LayoutParams resizeParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cameraFrame.addView(mCameraPreview, 0, resizeParam);
        mCameraPreview.setPreviewCallback((bytes, camera) -> {
            // Decodes at most one frame per raised flag; the flag is lowered even when the camera
            // is null or decoding fails, so the next attempt waits for the timer thread.
            if (isCapturePicture) {
                if (camera != null) {
                    try {
                        capturePicture = BitmapUtil.decode2Bitmap(RegisterFaceprintActivity.this, bytes, camera);
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                    }
                }

                isCapturePicture = false;
            }
        });

    }

    private void stopCamera(){
        cameraFrame.removeView(mCameraPreview);
        mCameraPreview = null;
    }

    /**
     * Thread to capture picture
     */
    @SuppressLint("StaticFieldLeak")
    private class CapturePictureTimeThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                // Raises the capture flag every 500 ms; the interrupt from onPause wakes the sleep
                // and ends the loop.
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

    @Override
    public void onResume() {
        super.onResume();
        isExit = false;
        isDisconnectCamera = false;
        isFront = true;
        // The capture thread is started only when a preview exists, so frames are requested only
        // from a live camera.
        openCamera();
        if(mCameraPreview!=null){
            capPictureThread = new CapturePictureTimeThread();
            capPictureThread.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DialogUtil.hideLoadingDialog();
        if (faceprintDialog != null) {
            faceprintDialog.dismiss();
        }
        // Makes the recognizer loop exit; the interrupt also wakes it if it is sleeping.
        isDisconnectCamera = true;
        if (recognizeThread != null && recognizeThread.isAlive()) {
            recognizeThread.interrupt();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Makes a running recognizer exit its loop.
        isStopRecognize = true;
        setResult(RESULT_CANCELED);
        finish();
    }

    @SuppressLint("SetTextI18n")
    private void showFaceprintUploadFailedDialog() {
        TextView tvMessage;
        ImageView faceprintView;
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_face_print, null);
        tvMessage = view.findViewById(R.id.tv_message);
        tvMessage.setText(R.string.upload_faceprint_fail_continue);
        faceprintView = view.findViewById(R.id.iv_face_print);
        // Shows the frame from the last successful capture.
        faceprintView.setImageBitmap(newBitmap4Show);

        faceprintDialog = new MaterialDialog.Builder(this)
                .customView(view, false)
                .positiveText(R.string.yes_continue_upload)
                .negativeText(R.string.no_re_punch_card)
                .onPositive((dialog, which) -> uploadFacePrint())       // positive button click event
                .onNegative((dialog, which) -> {
                    dialog.dismiss();                        //         negative button click event
                    recognizeThread.interrupt();
                    isOk = false;
                    // Starting over ends the idling thread, clears isOk, which would otherwise keep
                    // the new thread idling, and re-enables handling of capture results.
                    shouldStopHandleRecognize = false;
                    recognizeThread = new RecognizerThread();
                    recognizeThread.start();
                }).build();
        // The dialog is shown only while the activity is in the foreground.
        if(isFront)
            faceprintDialog.show();
    }

    /**
     * upload face print
     */
    private void uploadFacePrint() {
        DialogUtil.showLoadingDialog(this, getString(R.string.uploading));
        // Blocks handling of further capture messages for as long as this upload runs.
        shouldStopHandleRecognize = true;
        // Builds the path from the camera folder, the user's id as a subfolder and the user's name
        // as the file name.
        String imgpath = FaceUtil.getCameraFolder().getAbsolutePath() + File.separator + user.getId() + File.separator + user.getName() + ".png";
        File image = saveBitmap2JPG(faceprintBitmap, imgpath);
        new UploadFileThread(image).start();
    }

    /**
     * transform Bitmap to JPG file
     */
    private File saveBitmap2JPG(Bitmap bm, String path) {
        File f = new File(path);
        try {
            // Writes the bitmap as JPEG at quality 100; on an IOException it logs and still
            // returns the File, so the caller cannot tell a failed write from a good one.
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        return f;
    }

    /**
     * upload picture thread
     */
    public class UploadFileThread extends Thread {
        private File file;

        public UploadFileThread(File file) {
            this.file = file;
        }

        @Override
        public void run() {
            super.run();
            String strCode;
            try {
                // Reads the saved file back and Base64-encodes it for the request.
                byte[] data = ToolUtil.getBytesFromFile(file);
                strCode = ToolUtil.encodeByteToBase64(data);

                // The returned map is read for two entries: broadcastType and faceId.
                Map<String, Object> map = HttpUtil.uploadFace3(6, strCode, "png", true);
                // An expired token is reported to the user as an ordinary upload failure.
                if ("tokenTimeOut".equals(map.get("broadcastType"))) {
                    handler.sendEmptyMessage(UPLOAD_FACEPRINT_FAIL);
                    return;
                }
                // A missing or non-Long faceId throws here and ends in the catch below, which
                // reports an upload failure.
                faceprintId = (Long) map.get("faceId");
                // A faceId of -1 from the server counts as a failed upload.
                if (faceprintId == -1) {
                    handler.sendEmptyMessage(UPLOAD_FACEPRINT_FAIL);
                }else {
                    // save facePrint in the system
                    new PhotoInfoUtil(faceprintId, user).savePhoto(faceprintBitmap);
                    FacePrint facePrint = new FacePrint();
                    facePrint.setFaceId(faceprintId);
                    facePrint.setActive(true);
                    facePrint.setFhDate(System.currentTimeMillis());
                    loadPhoto(strCode, String.valueOf(facePrint.getFaceId()));
                    DataBaseService.getInstance().insertFacePrint(facePrint);
                    // The shared helper is first set to null and then replaced by a new
                    // MFaceHelper on its own thread, so the success message does not wait for it.
                    new Thread(() -> {
                        try {
                            PersonFace.getInstance().setFaceHelper(null);
                            MFaceHelper faceHelper = new MFaceHelper(RegisterFaceprintActivity.this);
                            PersonFace.getInstance().setFaceHelper(faceHelper);
                        } catch (IOException e) {
                            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                        }
                    }).start();

                    //show success
                    handler.sendEmptyMessage(UPLOAD_FACEPRINT_SUCCESS);
                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                handler.sendEmptyMessage(UPLOAD_FACEPRINT_FAIL);
            }
        }

        private void loadPhoto(String strCode, String faceId) {
            // A null or empty payload skips the save; the face id is passed as a string and parsed
            // back to a Long.
            if (strCode != null && !strCode.isEmpty()) {
                Long id = Long.valueOf(faceId);
                new PhotoInfoUtil(id, EmployeeApplication.getInstance().getUserInfo())
                        .saveBitmap2ServerFolderInPNG(BitmapUtil.string2Bitmap(strCode));
            }
        }
    }

    /**
     * face recognize thread
     */
    public class RecognizerThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Thresholds are reloaded on every run, so changed settings apply to the next run.
            initParamsFromLocal();                      // get the value of faceprint configuration
            // Code 100 matches none of the handler's branches, so the handler drops it.
            handler.sendEmptyMessage(100);
            // If building a helper throws, mFaceHelper stays null or disabled and the loop below
            // exits on its first pass.
            if(mFaceHelper == null || !mFaceHelper.isEnable()) {
                try {
                    mFaceHelper = new MFaceHelper(RegisterFaceprintActivity.this);
                } catch (IOException e) {
                    Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                }
            }
            while (!isDisconnectCamera) {
                // After a successful capture the thread only polls, every 500 ms, until isOk is
                // cleared from the failure dialog or it is interrupted.
                if (isOk) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                        Thread.currentThread().interrupt();
                        break;
                    }
                } else {
                    // Back, timeout or a missing or disabled helper ends the run.
                    if (isStopRecognize || mFaceHelper == null || !mFaceHelper.isEnable()) {
                        break;
                    }
                    try {
                        // Without a decoded frame the previous mats are reused; at start they are
                        // empty, which leads to a capture failure and another pass.
                        if (capturePicture != null) {
                            // A front camera reporting 90 degrees has each new frame rotated once
                            // before conversion.
                            if(mCameraPreview.getmFrontCameraOrientation() == 90 && capturePicture != convertedPicture){
                                capturePicture = BitmapUtil.convertBmp(capturePicture, 1);
                                // Remembers the rotated bitmap, so the same frame is not rotated
                                // again on a later pass before a new frame arrives.
                                convertedPicture = capturePicture;
                            }
                            Utils.bitmapToMat(capturePicture, mRgba);
                            // The grayscale copy is taken from a clone and cloned again into
                            // mGray, so mG can be released at once.
                            Mat mG = OpenCVUtils.getGrayMat(mRgba.clone());
                            mGray = mG.clone();
                            mG.release();
                        }
                        // Working copies, so later frames that overwrite mRgba and mGray do not
                        // change this pass.
                        Mat ma = mRgba == null ? null : mRgba.clone();
                        Mat mg = mGray == null ? null : mGray.clone();

                        if (mg == null || mg.empty() || ma == null || ma.empty()) {       // get face mat fail
                            handler.sendEmptyMessage(CAPTURE_FACE_FAILURE);
                            continue;
                        } else {
                            // Face detection runs on the gray mat; a null result means no usable
                            // face.
                            ArrayMap<String, Object> faceMap = mFaceHelper.detectSingleFace(mg);        // recognize face mat
                            //noinspection ConstantConditions
                            if (faceMap == null) {
                                handler.sendEmptyMessage(CAPTURE_FACE_FAILURE);
                                continue;
                            }

                            // second check with the platform face detector
                            FaceDetector.Face [] fullResults = new FaceDetector.Face[1];
                            int detectFaceSize;
                            Bitmap bmp = capturePicture.copy(Bitmap.Config.RGB_565, true);
                            FaceDetector detector = new FaceDetector(bmp.getWidth(), bmp.getHeight(),1);
                            detectFaceSize = detector.findFaces(bmp, fullResults);
                            if(detectFaceSize == 0){
                                handler.sendEmptyMessage(CAPTURE_FACE_FAILURE);
                                continue;
                            }
                            // Scores the detected face mat; PredictResult then applies the
                            // thresholds and match count to those scores.
                            ArrayMap<Integer, Double> map = mFaceHelper.predictMatchEvery((Mat) faceMap.get("face_mat"));     // predict match id
                            final PredictResult pr = new PredictResult(map, oneThresholdUsed, oneThreshold,allThresholdUsed, allThreshold, averageThresholdUsed, averageThreshold, matchCases);        // get predict match result

                            Message msg = new Message();
                            Bundle b = new Bundle();
                            b.putSerializable(PREDICT_RESULT, pr);
                            b.putString("workDetail", pr.getWorkDetail());

                            // Converts the colour mat back to a bitmap; the identity matrix makes
                            // the following createBitmap a same-size copy.
                            Bitmap newBitmap = Bitmap.createBitmap(ma.cols(), ma.rows(), Bitmap.Config.RGB_565);
                            Utils.matToBitmap(ma, newBitmap);

                            Matrix mtx = new Matrix();
                            newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), mtx, true);

                            // The compressed copy is Base64-encoded for the bundle and the field,
                            // then recycled.
                            byte[] faceprintBytes = ToolUtil.bitmapToBytes(ImageFactoryUtil.compressRatioWith(newBitmap, 100F));       // compress face print to byte array
                            String encodedImage = ToolUtil.encodeByteToBase64(faceprintBytes);
                            b.putString("encodedImage", encodedImage);
                            newBitmap.recycle();
                            faceprintEncodedImage = encodedImage;
                            faceprintFrIndex = pr.getRecognizeConfidence();
                            faceprintWorkDetail = pr.getWorkDetail();

                            msg.setData(b);
                            // arg1 carries the recognized face id; the handler reads only arg2 and
                            // the bundle.
                            msg.arg1 = pr.getRecognizeFaceId();
                            msg.arg2 = CAPTURE_SUCCESS;

                            Mat mat = ma.clone();
                            // A separate full-colour copy feeds both the failure dialog and the
                            // upload.
                            newBitmap4Show = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
                            Utils.matToBitmap(mat, newBitmap4Show);
                            faceprintBitmap = newBitmap4Show;
                            mat.release();
                            // isOk is set before posting, so the next pass idles instead of
                            // capturing again.
                            isOk = true;
                            handler.sendMessage(msg);
                            isStopRecognize = false;
                            mg.release();
                            ma.release();
                            // The short sleep lets an interrupt end the thread between passes.
                            Thread.sleep(100);
                        }
                    } catch (InterruptedException e){
                        Log.d("context", e.getMessage() == null ? e.toString() : e.getMessage());
                        Thread.currentThread().interrupt();
                        break;
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                    }
                }
            }
        }

        /**
         * init params that in the phone
         */
        private void initParamsFromLocal() {
            // Defaults apply when nothing is stored: each switch off, each threshold 71 and
            // matchCases 1.
            oneThresholdUsed = (Boolean) SPUtils.get(RegisterFaceprintActivity.this, "oneThresholdUsed", false);
            oneThreshold = (Integer) SPUtils.get(RegisterFaceprintActivity.this, "oneThreshold", 71);
            allThresholdUsed = (Boolean) SPUtils.get(RegisterFaceprintActivity.this, "allThresholdUsed", false);
            allThreshold = (Integer) SPUtils.get(RegisterFaceprintActivity.this, "allThreshold", 71);
            averageThresholdUsed = (Boolean) SPUtils.get(RegisterFaceprintActivity.this, "averageThresholdUsed", false);
            averageThreshold = (Integer) SPUtils.get(RegisterFaceprintActivity.this, "averageThreshold", 71);
            matchCases = (Integer) SPUtils.get(RegisterFaceprintActivity.this, "matchCases", 1);
            // On a 64-bit CPU each threshold is lowered by 15, so a default of 71 becomes 56;
            // stored values are lowered the same way.
            if(CpuUtil.is64Bit()){
                oneThreshold-=15;
                allThreshold-=15;
                averageThreshold-=15;
            }
        }
    }
}
