/*
 * Detects screenshots by watching MediaStore's external images: register subscribes this observer,
 * descendant URIs included, and each change queries again for the newest image by date added. That
 * image is reported once, stored in AppUtil.recentScreenshot and passed to the listener, if its
 * name or relative folder contains "screenshot" in any case. onChange runs on the Handler given to
 * the constructor; unregister ends the callbacks.
 */
package com.neusoft.airmacau.observer;

import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.neusoft.airmacau.utils.AppUtil;

import java.util.Locale;

/**
 * Watches MediaStore's external images and reports each new image whose name or folder marks it
 * as a screenshot.
 */
public class ScreenshotObserver extends ContentObserver {

    public interface OnScreenshotListener {
        void onScreenshotDetected(Uri uri);
    }

    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    private final Context context;
    private final OnScreenshotListener listener;
    /** The last image reported, so that repeated changes of one image report it once. */
    private long lastImageId = -1;

    public ScreenshotObserver(Context context, Handler handler, OnScreenshotListener listener) {
        super(handler);
        this.context = context;
        this.listener = listener;
    }

    public void register() {
        context.getContentResolver().registerContentObserver(IMAGES, true, this);
    }

    public void unregister() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // The changed uri is not read, since only the newest row matters; the column order here
        // fixes the indexes 0, 1 and 2 below.
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.RELATIVE_PATH};
        try (Cursor cursor = context.getContentResolver().query(IMAGES, projection, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            long id = cursor.getLong(0);
            // Example: "Screenshot_01.png" in "Pictures/Screenshots/" becomes "screenshot_01.png
            // pictures/screenshots/" and matches.
            String nameAndFolder = (cursor.getString(1) + " " + cursor.getString(2)).toLowerCase(Locale.ROOT);
            // Several changes for one image all see the same newest id, and only the first reports
            // it.
            if (id == lastImageId || !nameAndFolder.contains("screenshot")) {
                return;
            }
            lastImageId = id;
            Uri imageUri = ContentUris.withAppendedId(IMAGES, id);
            AppUtil.recentScreenshot = imageUri;
            listener.onScreenshotDetected(imageUri);
        }
    }
}
