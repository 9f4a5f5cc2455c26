/*
 * Loads an image file into a Bitmap that fits a given box. It first decodes at a reduced
 * power-of-two sample size to save memory, then scales to the exact size.
 */
package com.talvetra.gamesdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ImageUtil {

    /**
     * Decodes the image scaled to fit inside maxWidth x maxHeight, keeping its aspect ratio; null
     * when the file cannot be decoded.
     */
    public static Bitmap loadResizedImage(File imageFile, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first decode only fills in the size in options and returns no bitmap.
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        // A failed bounds decode leaves the sizes not positive, which ends the method early.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Decode at the largest power-of-two reduction that is still at least the target size.
        int sampleSize = 1;
        // For example, a 4000×3000 image with a 1000×1000 box: at 1, halving gives 2000×1500,
        // which is still large enough, so the size becomes 2; at 2, quartering gives 750 for the
        // height, below 1000, so it stays 2.
        while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        // Continuing the example, min(0.5, 0.667) is 0.5, so the 2000×1500 decode becomes
        // 1000×750.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // An image already inside the box is returned as decoded and never enlarged.
        if (scale >= 1) {
            return bitmap;
        }
        // Math.max keeps each side at least 1 pixel for very thin images.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap resized = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // The decoded bitmap is recycled only when a new one was made, so the returned bitmap is
        // never recycled.
        if (resized != bitmap) {
            bitmap.recycle();
        }
        return resized;
    }
}
