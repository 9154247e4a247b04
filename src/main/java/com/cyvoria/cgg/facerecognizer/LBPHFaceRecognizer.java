/*
 * Builds an OpenCV contrib FaceRecognizer around a native recognizer that
 * JNIFaceUtil.nativeCreateFaceRecognizer creates for the given mode.
 */
package com.cyvoria.cgg.facerecognizer;

import org.opencv.contrib.FaceRecognizer;

public class LBPHFaceRecognizer extends FaceRecognizer{
	  public LBPHFaceRecognizer(int mode) {
	      super(JNIFaceUtil.nativeCreateFaceRecognizer(mode));
	  }
}
