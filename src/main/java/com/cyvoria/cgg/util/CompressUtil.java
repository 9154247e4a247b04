package com.cyvoria.cgg.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Shrinks bitmaps before they are encoded for upload.
 */
public class CompressUtil {

    private CompressUtil() {
    }

    /**
     * A copy scaled by scaleX across and scaleY down, e.g. 0.25f each turns 640x480 into 160x120.
     */
    public static Bitmap compressByScale(Bitmap bitmap, float scaleX, float scaleY) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
