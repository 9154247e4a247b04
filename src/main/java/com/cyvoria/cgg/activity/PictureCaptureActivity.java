/*
 * Shows a captured face photo with the detected face framed, checks in the background through
 * PhotoInfoUtil and the face helper whether the photo is usable, and lets the user upload it or
 * retake it. initData takes the picture, face rectangle, upload bitmap and face helper from
 * PersonFace, then starts DealPictureThread. That thread reports back through handler's
 * DEAL_PICTURE_FINISH message, which makes the buttons clickable. Uploading goes through
 * savePhotoDialog, which writes uploadBitmap to a file and starts UploadFile; that thread sends
 * the photo, updates the user record, the bad-face list and the local files, and then posts its
 * outcome to handler. Retaking needs the camera permission (request code 4) and passes the same
 * Face on to RegisterCameraActivity.
 */
package com.cyvoria.cgg.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyvoria.cgg.Config;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.Face;
import com.cyvoria.cgg.data.PersonFace;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.facerecognizer.FaceUtil;
import com.cyvoria.cgg.facerecognizer.PhotoInfoUtil;
import com.cyvoria.cgg.facerecognizer.v2.StaffFace;
import com.cyvoria.cgg.facerecognizer.view.MFaceHelper;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.BitmapUtil;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.FileUtil;
import com.cyvoria.cgg.util.SPUtils;
import com.cyvoria.cgg.util.SoftHandler;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.util.ToolUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class PictureCaptureActivity extends BaseActivity {

    private static final String TAG = PictureCaptureActivity.class.getName();
    /**
     * RGBA colour for the frame; bitmapToMat yields an RGBA Mat, so this draws opaque green.
     */
    private static final Scalar FACE_RECT_COLOR = new Scalar(0, 255, 0, 255);
    // handler message codes
    private static final int UPLOAD_FAIL = 0;
    private static final int UPLOAD_SUCCESS = 1;
    private static final int SAVE_PHOTO = 2;
    private static final int DEAL_PICTURE_FINISH = 3;
    private UserInfo user;
    // store the captured picture
    private Bitmap picture;
    /**
     * Bitmap that is both checked by DealPictureThread and uploaded, kept apart from picture,
     * which gets the frame drawn on it.
     */
    private Bitmap uploadBitmap;
    /**
     * Id of the photo being replaced; UploadFile deletes its local file once the new id is known.
     */
    private long oldFaceId;
    /**
     * Photo slot number parsed from the Face key; it picks the slot on the server, in the user
     * record and in the bad-face list.
     */
    private int photoType;
    private TextView tvUpload;
    private TextView tvRetake;
    private TextView tvShowTip;
    private Face intentFace;
    private PhotoInfoUtil photoInfoUtil;
    private int androidCompareThreshold;
    private int androidThreshold;
    private Rect faceRect;
    /**
     * Written by DealPictureThread and read on the UI thread only after DEAL_PICTURE_FINISH; it
     * stays false if the check gives no result.
     */
    private boolean isPictureAvailable;
    /**
     * Set by the chosen button in savePhotoDialog before UploadFile starts, and sent with the
     * upload.
     */
    private boolean storePhoto;
    private String name;
    private MFaceHelper mFaceHelper;
    private DealPictureThread pictureThread;
    /**
     * Filled by DealPictureThread; only shown in the debug tip.
     */
    private int confidence;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_capture);
        // initData must run first, because initView draws on picture and faceRect, which initData
        // sets.
        initData();
        initView();
    }

    private void initData() {
        user = EmployeeApplication.getInstance().getUserInfo();
        picture = PersonFace.getInstance().getPicture();
        intentFace = getIntent().getParcelableExtra("Face");
        // FR threshold
        final int frCompareThreshold = new Config(PictureCaptureActivity.this).getSharedPreference("FR", 71);
        androidCompareThreshold = getIntent().getIntExtra("androidCompareThreshold", frCompareThreshold);
        androidThreshold = getIntent().getIntExtra("androidThreshold", frCompareThreshold);
        oldFaceId = intentFace.getFaceId();
        photoType = Integer.parseInt(intentFace.getKey());
        photoInfoUtil = new PhotoInfoUtil(oldFaceId, user);

        List<Face> faceList = FileUtil.getAllFace(EmployeeApplication.getInstance().getUserInfo());
        // collect all other faces, skipping the current photo
        List<StaffFace> faces = new ArrayList<>();
        for (int i = 0; i < faceList.size(); i++) {
            Face temFace = faceList.get(i);
            // The list is 0-based and keys are 1-based, so a key of "2" skips i = 1, the second
            // entry; entries with no bitmap are left out too.
            if (i+1 != Integer.valueOf(intentFace.getKey()) && temFace.getBitmap() != null) {
                StaffFace staffFace = new StaffFace();
                staffFace.setFaceId(temFace.getFaceId());
                staffFace.setFrPhotoIndex(Integer.valueOf(temFace.getKey()));
                staffFace.setPath(temFace.getPath());
                faces.add(staffFace);
            }
        }
        // mFaceHelper, uploadBitmap and photoInfoUtil must be assigned before the thread starts,
        // because its run method reads them.
        uploadBitmap = Bitmap.createBitmap(PersonFace.getInstance().getUploadpicture());
        mFaceHelper = PersonFace.getInstance().getFaceHelper();
        pictureThread = new DealPictureThread();
        pictureThread.start();
        // The handler hides this dialog when any message arrives, here when DEAL_PICTURE_FINISH
        // ends the check.
        DialogUtil.showCustomProgressDialog(PictureCaptureActivity.this, getString(R.string.waiting));
        faceRect = PersonFace.getInstance().getFaceRect();
        name = user.getName();
    }

    private void initView() {
        tvShowTip = findViewById(R.id.tv_showTip);
        TextView title = findViewById(R.id.title);
        title.setText(R.string.face_record);
        ImageView imgFace = findViewById(R.id.imgFace);
        tvUpload = findViewById(R.id.tv_upload);
        tvRetake = findViewById(R.id.tv_retake);
        // Both buttons stay inactive until the background check posts DEAL_PICTURE_FINISH.
        tvUpload.setClickable(false);
        tvRetake.setClickable(false);

        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(v -> finish());

        Mat tempMat = new Mat();
        Utils.bitmapToMat(picture, tempMat);
        // Draws a 3-pixel frame around the face on the Mat copy, then writes it back into picture;
        // this needs picture to be mutable and the same size as the Mat.
        Imgproc.rectangle(tempMat, faceRect.tl(), faceRect.br(), FACE_RECT_COLOR, 3);
        Mat faceMat = tempMat.submat(faceRect);
        Bitmap bitmap = Bitmap.createBitmap(faceMat.cols(), faceMat.rows(), Bitmap.Config.RGB_565);
        Utils.matToBitmap(faceMat, bitmap);
        Utils.matToBitmap(tempMat, picture);
        // The shown image is the framed picture after convertBmp with mode 0; uploadBitmap is not
        // touched.
        picture = BitmapUtil.convertBmp(picture, 0);
        imgFace.setImageBitmap(picture);

        tvUpload.setOnClickListener(v -> {
            // A photo that failed the check leads to the retake prompt, and an accepted one leads
            // to the store/upload choice.
            if (!isPictureAvailable) {
                dialogNeedReTake(PictureCaptureActivity.this, getString(R.string.note),
                        getString(R.string.photo_not_good), getString(R.string.yes), getString(R.string.no));
            } else {
                savePhotoDialog();
            }
        });

        tvRetake.setOnClickListener(v -> {
            // Before Android M the permission is granted at install time, so the camera screen
            // opens directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(PictureCaptureActivity.this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The answer arrives in onRequestPermissionsResult under request code 4.
                    ActivityCompat.requestPermissions(
                            PictureCaptureActivity.this,
                            new String[]{Manifest.permission.CAMERA}, 4);
                } else {
                    intent2RegisterCameraActivity();
                }
            } else {
                intent2RegisterCameraActivity();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pictureThread != null) {
            // Interrupts the check thread and drops the reference when the screen closes.
            pictureThread.interrupt();
            pictureThread = null;
        }
    }

    private void intent2RegisterCameraActivity() {
        Intent intent = new Intent(PictureCaptureActivity.this, RegisterCameraActivity.class);
        intent.putExtra("Face", intentFace);
        startActivity(intent);
        // Finishing means returning from the camera screen shows a new capture, not this one.
        finish();
    }

    /**
     * Convert Bitmap to file
     *
     * @param bitmap bitmap object
     * @param path   File path
     * @return File object
     */
    private File saveBitmap2Jpg(Bitmap bitmap, String path) {
        File file = new File(path);
        // Opening the stream throws FileNotFoundException, an IOException, if the user's folder
        // doesn't exist; that is caught below.
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            Log.d(TAG, (e.getMessage() == null) ? e.toString() : e.getMessage());
        }
        // The File is returned even when writing failed, so UploadFile's read of it decides
        // whether the upload goes ahead.
        return file;
    }

    /**
     * Each null argument leaves out that part of the dialog; the positive button retakes through
     * the same permission check as the retake button.
     */
    private void dialogNeedReTake(Context _this, String title, String message, String positiveButton, String negativeButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(_this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (positiveButton != null) {
            builder.setPositiveButton(positiveButton, (dialog, which) -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(PictureCaptureActivity.this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(
                                PictureCaptureActivity.this,
                                new String[]{Manifest.permission.CAMERA}, 4);
                    } else {
                        intent2RegisterCameraActivity();
                    }
                } else {
                    intent2RegisterCameraActivity();
                }
            });
        }
        if (negativeButton != null) {
            builder.setNegativeButton(negativeButton, (dialog, which) -> dialog.dismiss());
        }
        // Not cancelable, so the user must press one of the buttons.
        builder.setCancelable(false);
        builder.show();
    }

    private void savePhotoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(getString(R.string.opt_title));
        builder.setMessage(getString(R.string.opt_message));
        // Both buttons upload the same file and differ only in the storePhoto flag, which
        // UploadFile reads when it runs.
        builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
            storePhoto = true;
            DialogUtil.showCustomProgressDialog(PictureCaptureActivity.this, getString(R.string.uploading));
            // File goes to camera folder / user id / user name + ".png", so each upload by the
            // same user overwrites the last one.
            String tempPath = FaceUtil.getCameraFolder().getAbsolutePath()
                    + File.separator + user.getId()
                    + File.separator + name + ".png";
            File file = saveBitmap2Jpg(uploadBitmap, tempPath);
            new UploadFile(file).start();
            dialog.dismiss();
        });
        builder.setNegativeButton(getString(R.string.no), (dialog, which) -> {
            storePhoto = false;
            DialogUtil.showCustomProgressDialog(PictureCaptureActivity.this, getString(R.string.uploading));
            String tempPath = FaceUtil.getCameraFolder().getAbsolutePath()
                    + File.separator + user.getId()
                    + File.separator + name + ".png";
            File file = saveBitmap2Jpg(uploadBitmap, tempPath);
            new UploadFile(file).start();
            dialog.dismiss();
        });
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 4 answers both camera requests (from the retake button and the retake dialog);
            // an empty result, as on a cancelled request, counts as denied.
            case 4: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    intent2RegisterCameraActivity();
                } else {
                    DialogUtil.dialog(PictureCaptureActivity.this, null,
                            getString(R.string.no_camera_permission), getString(R.string.yes), null);
                }
            }
        }
    }

    private final Handler handler = new SoftHandler<>(this, new SoftHandler.MessageHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message ends the current wait, so the progress dialog from initData or
            // savePhotoDialog is hidden first.
            DialogUtil.hideCustomProgressDialog();
            switch (msg.what) {
                case UPLOAD_SUCCESS:
                    ToastUtil.makeTextImmediately(getString(R.string.upload_success), Toast.LENGTH_SHORT);
                    setResult(RESULT_OK);
                    finish();
                    break;
                case UPLOAD_FAIL:
                    ToastUtil.makeTextImmediately(getString(R.string.upload_false), Toast.LENGTH_SHORT);
                    // The screen stays open after a failed upload, so the user can try again.
                    break;
                case SAVE_PHOTO:
                    ToastUtil.makeTextImmediately(getString(R.string.saved), Toast.LENGTH_SHORT);
                    setResult(RESULT_OK);
                    finish();
                    break;
                case DEAL_PICTURE_FINISH:
                    String packageName = getPackageName();
                    // The diagnostic tip shows only in builds whose package name contains "debug".
                    if (packageName.contains("debug")) {
                        tvShowTip.setVisibility(View.VISIBLE);
                        // The compare threshold is shown lowered by 15, e.g. a stored 71 shows as
                        // 56.
                        String tips = " androidCompareThreshold: " + (androidCompareThreshold - 15);
                        tips += "\n androidThreshold: " + androidThreshold;
                        tips += "\n confidence: " + confidence;
                        tvShowTip.setText(tips);
                    }
                    tvUpload.setClickable(true);
                    tvRetake.setClickable(true);
                    // A failed check prompts a retake at once; the user may still decline and keep
                    // the screen.
                    if (!isPictureAvailable) {
                        dialogNeedReTake(PictureCaptureActivity.this, getString(R.string.note),
                                getString(R.string.photo_not_good), getString(R.string.yes), getString(R.string.no));
                    }
                    break;
                default:
                    break;
            }
        }
    });

    /**
     * Upload the photo
     */
    public class UploadFile extends Thread {
        private final File mFile;

        public UploadFile(File mFile) {
            this.mFile = mFile;
        }

        @Override
        public void run() {
            super.run();
            try {
                byte[] bytes = ToolUtil.getBytesFromFile(mFile);
                String picture = ToolUtil.encodeByteToBase64(bytes);
                String fileType = "png";
                // The photo goes as Base64 text together with its slot number, file type and the
                // store flag.
                Map<String, Object> resultMap = HttpUtil.uploadFace3(photoType, picture, fileType, storePhoto);
                // A token timeout ends the thread here without posting to the handler.
                if ("tokenTimeOut".equals(resultMap.get("broadcastType"))) {
                    return;
                }
                // The cast needs the map value to be a boxed Long. Any other type throws, and the
                // catch below logs it and reports UPLOAD_FAIL.
                long faceId = (long) resultMap.get("faceId");
                // A faceId of -1 from the server call means the upload was rejected.
                if (faceId == -1) {
                    handler.sendEmptyMessage(UPLOAD_FAIL);
                    return;
                }
                // The user record gets the new id for this slot before the global user info is
                // replaced.
                user.setFrPhotoId(photoType, faceId);
                user.setStorePhoto(storePhoto);
                EmployeeApplication.getInstance().setUserInfo(user);
                // drop this photo from the bad face list
                List<StaffFace> staffFaceList = EmployeeApplication.getInstance().getStaffBadFaces();
                if (staffFaceList != null && !staffFaceList.isEmpty()) {
                    // Only the first entry for this slot is removed; the break right after remove
                    // keeps the loop from reading shifted indexes.
                    for (int i = 0; i < staffFaceList.size(); i++) {
                        if (photoType == staffFaceList.get(i).getFrPhotoIndex()) {
                            staffFaceList.remove(i);
                            EmployeeApplication.getInstance().setStaffBadFaces(staffFaceList);
                            break;
                        }
                    }
                }
                // delete the cached server file for this photo
                deleteFileBy(FaceUtil.getServerFolder().getAbsolutePath()
                        + File.separator + EmployeeApplication.getInstance().getUserInfo().getId()
                        + File.separator + photoType + ".xml");
                // replace the locally stored photo
                photoInfoUtil = new PhotoInfoUtil(faceId, user);
                photoInfoUtil.deleteFile(oldFaceId);
                photoInfoUtil.savePhoto(uploadBitmap);

                // Flag saved to preferences that a face photo has been changed.
                SPUtils.set(PictureCaptureActivity.this, "hasEditFace", true);
                handler.sendEmptyMessage(UPLOAD_SUCCESS);
            } catch (Exception e) {
                Log.d(TAG, (e.getMessage() == null) ? e.toString() : e.getMessage());
                handler.sendEmptyMessage(UPLOAD_FAIL);
            }
        }

        /**
         * A missing file is skipped silently, and a failed delete is only logged, so the upload
         * still counts as successful.
         */
        private void deleteFileBy(String filePath) {
            try {
                File deleteFile = new File(filePath);
                if (deleteFile.exists()) {
                    boolean isOK = deleteFile.delete();
                    if (!isOK) {
                        Log.d("PictureCaptureActivity", "Delete file failed");
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, (e.getMessage() == null) ? e.toString() : e.getMessage());
            }
        }
    }

    private class DealPictureThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                // wait until the face helper is ready, then check the picture once
                while (true) {
                    if (mFaceHelper != null && mFaceHelper.isEnable()) {
                        // The photo to upload: initView meanwhile draws a frame on picture and
                        // mirrors it, and a mirrored face does not match the stored ones.
                        Map<String, Object> resultMap = photoInfoUtil.isPhotoAvailable(mFaceHelper, intentFace.getKey(),
                                uploadBitmap, androidCompareThreshold);
                        // An empty or null result leaves isPictureAvailable false, so the user is
                        // asked to retake.
                        if (resultMap != null && !resultMap.isEmpty()) {
                            isPictureAvailable = (boolean) resultMap.get("isPhotoAvailable");
                            confidence = (int) resultMap.get("confidence");
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, (e.getMessage() == null) ? e.toString() : e.getMessage());
            } finally {
                // Sent even if the check throws, so the buttons always become active and the
                // waiting dialog closes.
                handler.sendEmptyMessage(DEAL_PICTURE_FINISH);
            }
        }
    }
}
