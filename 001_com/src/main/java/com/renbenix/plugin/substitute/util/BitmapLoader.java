package com.renbenix.plugin.substitute.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes picture files, shrinking large ones to at most 1280 px on the longer side.
 */
public class BitmapLoader {
    private static final int MAX_SIDE = 1280;

    public static Bitmap decodeBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) > MAX_SIDE * sample) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
