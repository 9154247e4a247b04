package com.cyvoria.cgg.facerecognizer;

import android.graphics.Bitmap;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.facerecognizer.view.MFaceHelper;
import com.cyvoria.cgg.util.CpuUtil;
import com.cyvoria.cgg.util.facelib.OpenCVUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

/**
 * The stored photo of one face of a user, and the check of a newly taken face photo.
 */
public class PhotoInfoUtil {

    private static final String TAG = PhotoInfoUtil.class.getName();
    /**
     * On 64-bit CPUs recognition thresholds are 15 lower, as on the recognition screens.
     */
    private static final int THRESHOLD_64_BIT_OFFSET = 15;

    private final long faceId;
    private final UserInfo user;

    public PhotoInfoUtil(long faceId, UserInfo user) {
        this.faceId = faceId;
        this.user = user;
    }

    /**
     * Keeps a photo just uploaded under this face id as the user's stored photo of it.
     */
    public void savePhoto(Bitmap bitmap) {
        saveBitmap2ServerFolderInPNG(bitmap);
    }

    /**
     * Writes the photo as the server's copy of this face, creating the user's folder if needed.
     */
    public void saveBitmap2ServerFolderInPNG(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        File file = FaceUtil.getFacePhoto(user, faceId);
        File folder = file.getParentFile();
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            Log.d(TAG, "Cannot create " + folder);
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    /**
     * Deletes the stored photo of another face of the same user, e.g. the one a new photo
     * replaced.
     */
    public void deleteFile(long oldFaceId) {
        File file = FaceUtil.getFacePhoto(user, oldFaceId);
        if (file.exists() && !file.delete()) {
            Log.d(TAG, "Cannot delete " + file);
        }
    }

    /**
     * Checks a photo taken for face slot key: it must show exactly one face, and when the user has
     * other stored faces it must be closer than the compare threshold to at least one of them, so
     * that every slot holds the same person. The result holds "isPhotoAvailable" (Boolean) and
     * "confidence" (Integer, the smallest distance found, 0 when nothing was compared).
     */
    public Map<String, Object> isPhotoAvailable(MFaceHelper faceHelper, String key, Bitmap picture, int compareThreshold) {
        Map<String, Object> result = new HashMap<>();
        Mat gray = new Mat();
        Utils.bitmapToMat(picture, gray);
        OpenCVUtils.getGrayMat(gray);
        ArrayMap<String, Object> face = faceHelper.detectSingleFace(gray);
        gray.release();
        if (face == null) {
            result.put("isPhotoAvailable", false);
            result.put("confidence", 0);
            return result;
        }
        Mat faceMat = (Mat) face.get("face_mat");
        ArrayMap<Integer, Double> distances = faceHelper.predictMatchEvery(faceMat);
        faceMat.release();
        // The slot's own earlier photo is the one being replaced, so it does not count.
        distances.remove((int) user.getFrPhotoId(Integer.parseInt(key)));
        int threshold = CpuUtil.is64Bit() ? compareThreshold - THRESHOLD_64_BIT_OFFSET : compareThreshold;
        double smallest = Double.MAX_VALUE;
        for (double distance : distances.values()) {
            smallest = Math.min(smallest, distance);
        }
        boolean available = distances.isEmpty() || smallest < threshold;
        result.put("isPhotoAvailable", available);
        result.put("confidence", distances.isEmpty() ? 0 : (int) Math.round(smallest));
        return result;
    }
}
