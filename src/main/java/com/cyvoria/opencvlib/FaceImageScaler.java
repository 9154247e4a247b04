package com.cyvoria.opencvlib;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Brings a face image to the square, 8-bit gray form the LBPH recognizer compares.
 */
public class FaceImageScaler {

    /**
     * Returns a new size x size single-channel copy of image; RGBA and RGB input is turned gray
     * first.
     */
    public static Mat scale(Mat image, int size) {
        Mat gray = new Mat();
        if (image.channels() == 4) {
            Imgproc.cvtColor(image, gray, Imgproc.COLOR_RGBA2GRAY);
        } else if (image.channels() == 3) {
            Imgproc.cvtColor(image, gray, Imgproc.COLOR_RGB2GRAY);
        } else {
            image.copyTo(gray);
        }
        Mat scaled = new Mat();
        Imgproc.resize(gray, scaled, new Size(size, size), 0, 0,
                gray.cols() > size ? Imgproc.INTER_AREA : Imgproc.INTER_LINEAR);
        gray.release();
        return scaled;
    }
}
