/*
 * Wraps a native face-detection object that is reached through a long handle.
 * initDetectionBasedTracker copies the bundled cascade resource to FaceUtil.HAARCASCADE_FILEPATH
 * the first time, then builds a tracker from that file with a minimum face size of 0. The instance
 * methods pass the handle, plus the native addresses of OpenCV Mats, to native functions. release
 * destroys the native object and resets the handle to 0.
 */
package com.cyvoria.cgg.facerecognizer;

import android.content.Context;

import com.cyvoria.cgg.staff.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;

public class DetectionBasedTracker {

	/**
	 * Handle returned by nativeCreateObject and passed to every instance native call.
	 */
	private long mNativeObj = 0;

	/**
	 * Cached minimum face size in pixels; 0 means it has not been computed yet.
	 */
	private int mAbsoluteFaceSize = 0;

	public static DetectionBasedTracker initDetectionBasedTracker(Context context) throws IOException{
		File mCascadeFile = null;
		mCascadeFile = new File(FaceUtil.HAARCASCADE_FILEPATH);
		// The copy happens only when the file is missing, so later runs reuse the file already on
		// disk.
		if(!mCascadeFile.exists()){
			InputStream is = context.getResources().openRawResource(R.raw.haarcascade_frontalface_alt2);
			FileOutputStream os = new FileOutputStream(mCascadeFile);
			byte[] buffer = new byte[4096];
			int bytesRead;
			// read returns -1 at end of stream, and each chunk writes only the bytes actually
			// read.
			while ((bytesRead = is.read(buffer)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
			is.close();
			os.close();
		}
		return new DetectionBasedTracker(mCascadeFile.getAbsolutePath(), 0);
	}

	public DetectionBasedTracker(String cascadeName, int minFaceSize) {
		mNativeObj = nativeCreateObject(cascadeName, minFaceSize);
	}

	/**
	 * Runs only while the cached size is 0 and sets the size on the tracker passed in. For a
	 * 480-row frame, round(480 × 0.2) = 96 is cached and applied. A frame of 2 rows rounds to 0,
	 * so the cache stays 0, 0 is applied, and the size is computed again on the next frame.
	 */
	public void setMinFaceSize(DetectionBasedTracker mNativeDetector
			, Mat mGray) {
		if (mAbsoluteFaceSize == 0) {
			int height = mGray.rows();
			float mRelativeFaceSize = 0.2f;
			if (Math.round(height * mRelativeFaceSize) > 0) {
				mAbsoluteFaceSize = Math.round(height * mRelativeFaceSize);
			}
			mNativeDetector.setMinFaceSize(mAbsoluteFaceSize);
		}
	}

	public void start() {
		nativeStart(mNativeObj);
	}

	public void stop() {
		nativeStop(mNativeObj);
	}

	private void setMinFaceSize(int size) {
		nativeSetFaceSize(mNativeObj, size);
	}

	public void detect(Mat imageGray, MatOfRect faces) {
		nativeDetect(mNativeObj, imageGray.getNativeObjAddr(), faces.getNativeObjAddr());
	}

	/**
	 * The handle is reset after destroying, so it no longer holds the freed object's value.
	 */
	public void release() {
		nativeDestroyObject(mNativeObj);
		mNativeObj = 0;
	}

	public void preProcessImage(Mat imageGray) {
		nativePreProcessImage(imageGray.getNativeObjAddr());
	}

	public void preProcessFace(Mat face) {
		nativePreProcessFace(face.getNativeObjAddr());
	}

	private static native long nativeCreateObject(String cascadeName, int minFaceSize);
	private static native void nativeDestroyObject(long thiz);
	private static native void nativeStart(long thiz);
	private static native void nativeStop(long thiz);
	private static native void nativeSetFaceSize(long thiz, int size);
	private static native void nativeDetect(long thiz, long inputImage, long faces);
	private static native void nativePreProcessImage(long imageGray);
	private static native void nativePreProcessFace(long face);
}
