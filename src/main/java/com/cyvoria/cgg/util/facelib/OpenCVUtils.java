package com.cyvoria.cgg.util.facelib;

import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * In-place Mat conversions for the face screens, which hand in a clone when they keep the
 * original.
 */
public class OpenCVUtils {

    /**
     * Turns an RGBA, RGB or gray Mat into a single-channel gray Mat in place and returns it.
     */
    public static Mat getGrayMat(Mat mat) {
        if (mat.channels() == 4) {
            Imgproc.cvtColor(mat, mat, Imgproc.COLOR_RGBA2GRAY);
        } else if (mat.channels() == 3) {
            Imgproc.cvtColor(mat, mat, Imgproc.COLOR_RGB2GRAY);
        }
        return mat;
    }

    /**
     * Scales the Mat in place to the given width, keeping the aspect ratio, and returns it.
     */
    public static Mat resize(Mat mat, int width) {
        if (mat.empty() || mat.cols() == width) {
            return mat;
        }
        double scale = (double) width / mat.cols();
        Imgproc.resize(mat, mat, new Size(width, Math.round(mat.rows() * scale)),
                0, 0, scale < 1 ? Imgproc.INTER_AREA : Imgproc.INTER_LINEAR);
        return mat;
    }

    /**
     * The part of mat inside rect, cut to the Mat's bounds, or null when nothing of rect lies
     * inside.
     */
    public static Mat subMat(Mat mat, Rect rect) {
        if (mat == null || rect == null) {
            return null;
        }
        int x = Math.max(rect.x, 0);
        int y = Math.max(rect.y, 0);
        int right = Math.min(rect.x + rect.width, mat.cols());
        int bottom = Math.min(rect.y + rect.height, mat.rows());
        if (right <= x || bottom <= y) {
            return null;
        }
        return mat.submat(new Rect(x, y, right - x, bottom - y));
    }
}
