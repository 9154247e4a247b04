/*
 * Wraps native face detection and recognition calls around one process-wide handle held in
 * facerec. initFacerec or initTempFacerec must run first, and each replaces the handle with one
 * built from the FaceUtil or TempFaceUtil settings. facerec, updateFace and updateTempFace then
 * pass that handle to native code together with a Mat's native address, and destoryFacerec hands
 * it back for release.
 */
package com.cyvoria.cgg.facerecognizer;

import com.cyvoria.cgg.data.Prediction;

import java.io.File;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class JNIFaceUtil {
    /**
     * Zero until an init method runs; both init methods write it, so whichever ran last owns the
     * handle used by every later call.
     */
    private static long facerec = 0;

    public static native long nativeCreateFaceRecognizer(int type);

    private static native Prediction nativeFacerec(long facerec, String model, long imgMatAddr, int predictWidth, int predictHeight);

    private static native long nativeInitFacerec(String filesDir, String model, int haarComponent, double haarThreshold, int maxFacesToDetect);

    private static native int nativeDestoryFacerec(long facerec);

    private static native int nativeUpdate(long facerec, String model, long imgMatAddr, int userId, int modelWidth, int modelHeight);

    public static int destoryFacerec() {
        return nativeDestoryFacerec(facerec);
    }

    public static Prediction facerec(Mat imgMat) {
        return nativeFacerec(facerec, FaceUtil.FACERECMODEL_FILEPATH, imgMat.getNativeObjAddr(), FaceUtil.IMAGE_WIDTH, FaceUtil.IMAGE_HEIGHT);
    }

    public static long initFacerec() {
        facerec = nativeInitFacerec(FaceUtil.FACEDATA_FILEPATH, FaceUtil.FACERECMODEL_FILEPATH, FaceUtil.HAAR_COMPONENT, FaceUtil.HAAR_THRESHOLD, 3);
        return facerec;
    }

    public static long initTempFacerec() {
        facerec = nativeInitFacerec(FaceUtil.FACEDATA_FILEPATH, TempFaceUtil.FACERECMODEL_FILEPATH, TempFaceUtil.HAAR_COMPONENT, TempFaceUtil.HAAR_THRESHOLD, 3);
        return facerec;
    }

    public static boolean needTrain() {
        File f = new File(FaceUtil.FACERECMODEL_FILEPATH);
        // True only for an existing regular file with nonzero length; for example, a model file of
        // 0 bytes returns false.
        return f.exists() && f.isFile() && f.length() != 0;
    }

    public static int updateFace(Mat face, int user_id) {
        // Three-channel input is treated as BGR and four-channel as BGRA and converted to gray;
        // any other channel count, such as an already gray one-channel Mat, reaches native code
        // unchanged.
        Mat grayMat = new Mat();
        if (face.channels() == 3) {
            Imgproc.cvtColor(face, grayMat, Imgproc.COLOR_BGR2GRAY);
            face = grayMat;
        } else if (face.channels() == 4) {
            Imgproc.cvtColor(face, grayMat, Imgproc.COLOR_BGRA2GRAY);
            face = grayMat;
        }
        return nativeUpdate(facerec, FaceUtil.FACERECMODEL_FILEPATH, face.getNativeObjAddr(), user_id, FaceUtil.IMAGE_WIDTH, FaceUtil.IMAGE_HEIGHT);
    }

    public static int updateTempFace(Mat face, int user_id) {
        // Same conversion as updateFace, but the model path and the image size come from
        // TempFaceUtil instead of FaceUtil.
        Mat grayMat = new Mat();
        if (face.channels() == 3) {
            Imgproc.cvtColor(face, grayMat, Imgproc.COLOR_BGR2GRAY);
            face = grayMat;
        } else if (face.channels() == 4) {
            Imgproc.cvtColor(face, grayMat, Imgproc.COLOR_BGRA2GRAY);
            face = grayMat;
        }
        return nativeUpdate(facerec, TempFaceUtil.FACERECMODEL_FILEPATH, face.getNativeObjAddr(), user_id,
                TempFaceUtil.IMAGE_WIDTH, TempFaceUtil.IMAGE_HEIGHT);
    }
}
