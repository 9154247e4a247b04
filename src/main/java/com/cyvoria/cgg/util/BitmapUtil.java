package com.cyvoria.cgg.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Bitmap conversions: camera frames, Base64 text, files in the app's private storage.
 */
public class BitmapUtil {

    private static final String TAG = BitmapUtil.class.getName();
    /**
     * Mounting angle of a front camera sensor on most devices; screens flip frames of cameras
     * mounted at 90 themselves with convertBmp(bitmap, 1).
     */
    private static final int FRONT_SENSOR_ORIENTATION = 270;

    private BitmapUtil() {
    }

    /**
     * Turns an NV21 preview frame of the front camera into an upright ARGB_8888 bitmap for the
     * current display rotation.
     */
    public static Bitmap decode2Bitmap(Context context, byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (data == null || data.length < size.width * size.height * 3 / 2) {
            throw new IllegalArgumentException("Frame is not NV21 at " + size.width + "x" + size.height);
        }
        Mat yuv = new Mat(size.height * 3 / 2, size.width, CvType.CV_8UC1);
        yuv.put(0, 0, data);
        Mat rgba = new Mat();
        Imgproc.cvtColor(yuv, rgba, Imgproc.COLOR_YUV2RGBA_NV21);
        yuv.release();
        int rotation = (FRONT_SENSOR_ORIENTATION + displayDegrees(context)) % 360;
        if (rotation == 90) {
            Core.rotate(rgba, rgba, Core.ROTATE_90_CLOCKWISE);
        } else if (rotation == 180) {
            Core.rotate(rgba, rgba, Core.ROTATE_180);
        } else if (rotation == 270) {
            Core.rotate(rgba, rgba, Core.ROTATE_90_COUNTERCLOCKWISE);
        }
        Bitmap bitmap = Bitmap.createBitmap(rgba.cols(), rgba.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(rgba, bitmap);
        rgba.release();
        return bitmap;
    }

    /**
     * How far the display is turned from its natural orientation, in degrees.
     */
    public static int displayDegrees(Context context) {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * A flipped copy: type 0 mirrors left to right, type 1 turns top to bottom.
     */
    public static Bitmap convertBmp(Bitmap bmp, int type) {
        Matrix matrix = new Matrix();
        if (type == 0) {
            matrix.postScale(-1, 1);
        } else {
            matrix.postScale(1, -1);
        }
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    /**
     * A copy scaled to the given width, keeping the aspect ratio.
     */
    public static Bitmap scaleBitmap(Bitmap bmp, int width) {
        int height = Math.max(1, Math.round((float) bmp.getHeight() * width / bmp.getWidth()));
        return Bitmap.createScaledBitmap(bmp, width, height, true);
    }

    private static byte[] toJpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /**
     * The bitmap as JPEG, Base64 encoded with line breaks.
     */
    public static String bitmap2String(Bitmap bitmap) {
        return Base64.encodeToString(toJpeg(bitmap), Base64.DEFAULT);
    }

    /**
     * The bitmap as JPEG, Base64 encoded on one line, read as UTF-8 text.
     */
    public static String bitmap2Utf8String(Bitmap bitmap) {
        return new String(Base64.encode(toJpeg(bitmap), Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /**
     * Decodes a Base64 image; null when the text is empty or not an image.
     */
    public static Bitmap string2Bitmap(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            return null;
        }
    }

    /**
     * Saves the bitmap as JPEG under fileName in the app's private files.
     */
    public static void saveBitmap2file(Context context, Bitmap bitmap, String fileName) {
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    /**
     * Reads back a bitmap saved with saveBitmap2file.
     */
    public static Bitmap getBitmapFromFile(Context context, String fileName) throws IOException {
        try (FileInputStream in = context.openFileInput(fileName)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
