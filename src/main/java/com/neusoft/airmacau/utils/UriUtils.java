/*
 * Maps a filesystem path to an image Uri, preferring the MediaStore content Uri of an indexed
 * image and otherwise falling back to a file Uri built from the path.
 */
package com.neusoft.airmacau.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtils {


    public static Uri getImageUriFromPath(Context context, String path) {

        if (path == null) {
            return null;
        }

        try {
            Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = new String[]{MediaStore.Images.Media._ID};
            // Matches the DATA column exactly, so the path must be spelled as MediaStore stored
            // it.
            String selection = MediaStore.Images.Media.DATA + "=?";
            String[] selectionArgs = new String[]{path};

            Cursor cursor = context.getContentResolver().query(imageUri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                long imageId = cursor.getLong(index);
                cursor.close();

                // Appends the row id to the images collection Uri; id 42 gives that Uri followed
                // by /42.
                return ContentUris.withAppendedId(imageUri, imageId);
            }

            if (cursor != null) {
                cursor.close();
            }

            return Uri.parse("file://" + path);
        } catch (Exception e) {
            e.printStackTrace();
            return Uri.parse("file://" + path);
        }
    }

}
