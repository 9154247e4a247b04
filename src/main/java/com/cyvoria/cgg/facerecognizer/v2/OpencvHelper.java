package com.cyvoria.cgg.facerecognizer.v2;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Mat sizing used before face detection.
 */
public class OpencvHelper {

    /**
     * Returns a new Mat scaled so that its shorter side is shortLine pixels, keeping the aspect
     * ratio. The source is left as it is.
     */
    public static Mat resizeShortLine(Mat src, int shortLine) {
        int shortSide = Math.min(src.cols(), src.rows());
        double scale = (double) shortLine / shortSide;
        Mat dst = new Mat();
        Imgproc.resize(src, dst, new Size(Math.round(src.cols() * scale), Math.round(src.rows() * scale)),
                0, 0, scale < 1 ? Imgproc.INTER_AREA : Imgproc.INTER_LINEAR);
        return dst;
    }
}
