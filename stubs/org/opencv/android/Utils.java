/* Stand-in for OpenCV for Android's org.opencv.android.Utils: copies pixels between an Android Bitmap
   (ARGB_8888 or RGB_565) and an 8-bit Mat, RGBA order, as the Android build of OpenCV does. */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class Utils {

    /**
     * Fills mat with the bitmap's pixels as CV_8UC4 RGBA, whatever the bitmap's config.
     */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0, j = 0; i < pixels.length; i++, j += 4) {
            int color = pixels[i];
            rgba[j] = (byte) (color >> 16);
            rgba[j + 1] = (byte) (color >> 8);
            rgba[j + 2] = (byte) color;
            rgba[j + 3] = (byte) (color >>> 24);
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    /**
     * Writes a CV_8UC1 (gray), CV_8UC3 (RGB) or CV_8UC4 (RGBA) mat into a mutable bitmap of the
     * same size.
     */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int width = mat.cols();
        int height = mat.rows();
        if (bmp.getWidth() != width || bmp.getHeight() != height) {
            throw new IllegalArgumentException("Bitmap is " + bmp.getWidth() + "x" + bmp.getHeight()
                    + " but Mat is " + width + "x" + height);
        }
        if (mat.depth() != CvType.CV_8U) {
            throw new IllegalArgumentException("Mat depth must be CV_8U");
        }
        Mat rgba = new Mat();
        switch (mat.channels()) {
            case 1:
                Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA);
                break;
            case 3:
                Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_RGB2RGBA);
                break;
            case 4:
                mat.copyTo(rgba);
                break;
            default:
                throw new IllegalArgumentException("Mat must have 1, 3 or 4 channels");
        }
        byte[] data = new byte[width * height * 4];
        rgba.get(0, 0, data);
        rgba.release();
        int[] pixels = new int[width * height];
        for (int i = 0, j = 0; i < pixels.length; i++, j += 4) {
            pixels[i] = ((data[j + 3] & 0xff) << 24) | ((data[j] & 0xff) << 16)
                    | ((data[j + 1] & 0xff) << 8) | (data[j + 2] & 0xff);
        }
        bmp.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
