package com.cyvoria.cgg.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Shrinks pictures before they are Base64-encoded for upload.
 */
public class ImageFactoryUtil {

    private ImageFactoryUtil() {
    }

    /**
     * Decodes the file sampled down so it fits within maxWidth x maxHeight (by the whole-number
     * factor that gets closest), e.g. a 1920x2560 photo with 480x800 decodes at 640x853.
     */
    public static Bitmap compressRatio(String path, float maxWidth, float maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int sampleSize = 1;
        if (width > height && width > maxWidth) {
            sampleSize = (int) (width / maxWidth);
        } else if (width <= height && height > maxHeight) {
            sampleSize = (int) (height / maxHeight);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(sampleSize, 1);
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Scales the bitmap down so its longer side is at most maxSide; smaller bitmaps are returned
     * as they are.
     */
    public static Bitmap compressRatioNot(Bitmap image, float maxSide) {
        if (image == null) {
            return null;
        }
        int longer = Math.max(image.getWidth(), image.getHeight());
        if (longer <= maxSide) {
            return image;
        }
        float scale = maxSide / longer;
        return Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
                Math.max(1, Math.round(image.getHeight() * scale)), true);
    }

    /**
     * Scales the bitmap down to the given width, keeping its aspect ratio; narrower bitmaps are
     * returned as they are.
     */
    public static Bitmap compressRatioWith(Bitmap image, float width) {
        if (image == null) {
            return null;
        }
        if (image.getWidth() <= width) {
            return image;
        }
        float scale = width / image.getWidth();
        return Bitmap.createScaledBitmap(image, Math.round(width),
                Math.max(1, Math.round(image.getHeight() * scale)), true);
    }
}
