/*
 * Wraps a native LBPH face recognizer from OpenCV's face module and trains it one face at a time.
 * Each image is scaled, histogram-equalized and then passed with its label to the inherited train
 * method.
 */
package com.cyvoria.opencvlib.face.recognize;

import com.cyvoria.opencvlib.FaceImageScaler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.opencv.face.FaceRecognizer;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class LBPHFaceRecognizer extends FaceRecognizer {
  public LBPHFaceRecognizer() {
    super(nativeCreateLBPHFaceRecognizer());
  }

  // A new native LBPH recognizer from OpenCV's face module, owned by this object alone.
  private static long nativeCreateLBPHFaceRecognizer() {
    try {
      // Reached by reflection because create_5 is not public. It is static, so invoke gets a null
      // receiver and returns the native address that is passed to super.
      Method create = org.opencv.face.LBPHFaceRecognizer.class.getDeclaredMethod("create_5");
      create.setAccessible(true);
      return (long) create.invoke(null);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  public void trainWithLabel(Mat image, long label){
    Mat scaledImg = FaceImageScaler.scale(image, 160);
    // Equalizes in place, so scaledImg is both the source and the destination.
    Imgproc.equalizeHist(scaledImg, scaledImg);
    List<Mat> images = new ArrayList<>();
    Mat scaledLabel = new Mat(1, 1, CvType.CV_32SC1);

    images.add(scaledImg);
    scaledLabel.put(0, 0, label);

    this.train(images, scaledLabel);
  }
}
