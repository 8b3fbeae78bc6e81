package com.neusoft.airmacau.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

public class PictureUtils {

    /**
     * Decodes the picture at path no larger than the screen, halving it until it fits.
     */
    public static Bitmap getScaledBitmap(String path, Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        while (options.outWidth / inSampleSize > metrics.widthPixels || options.outHeight / inSampleSize > metrics.heightPixels) {
            inSampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The bitmap scaled by the factor, at least one pixel each way.
     */
    public static Bitmap getScaledBitmap(Bitmap bitmap, Activity activity, float scale) {
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
