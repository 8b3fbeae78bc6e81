package com.neusoft.airmacau;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The host's media provider (authority "media"): images with their name, folder and file, as
 * MediaStore lists them, and a change notice for each image added.
 */
public class HostMediaProvider extends ContentProvider {
    /**
     * Created in onCreate with no path, so it is in memory and lives only as long as the provider.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // The column names match MediaStore's, so callers can query by the usual constants.
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _display_name TEXT, relative_path TEXT, _data TEXT, date_added INTEGER)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the uri that was passed in, for example .../images/media
        // plus id 1 gives .../images/media/1.
        Uri image = ContentUris.withAppendedId(uri, db.insert("images", null, values));
        // Lets observers of the media store see each added image.
        getContext().getContentResolver().notifyChange(image, null);
        return image;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Finds the row by the id at the end of the uri and reads only its file path.
        try (Cursor cursor = db.query("images", new String[]{"_data"}, "_id = ?",
                new String[]{String.valueOf(ContentUris.parseId(uri))}, null, null, null)) {
            cursor.moveToFirst();
            // Opened read-only whatever mode is asked for.
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Always PNG, which matches the files that CameraScannerTest.pick writes.
        return "image/png";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
