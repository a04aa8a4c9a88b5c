/*
 * ContentProvider registered under the media store authority for tests. add and file keep a static
 * list of paths mapped to content Uris numbered from 1, so a Uri's last segment is its index plus
 * one. call registers a file and returns its Uri, and query answers any Uri with one row holding
 * its path in _data. jpeg writes the picture files, with an optional EXIF orientation.
 */
package ru.prirevex.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The host's media store, for camera and gallery results: a file gets a content Uri (the
 * platform asks it to scan the file behind a camera's file Uri for apps of this target SDK), and
 * a Uri's file path is its _data column.
 */
public class MediaStoreStandIn extends ContentProvider {

    /**
     * Static, so every provider instance shares it. Nothing here empties it, so the numbering goes
     * on across tests in the same JVM.
     */
    private static final List<String> paths = new ArrayList<String>();

    public static void install() {
        // Registers this class under MediaStore.AUTHORITY, so content resolver calls for that
        // authority reach it.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** The gallery's Uri of a picture. */
    public static Uri add(File file) {
        paths.add(file.getAbsolutePath());
        // The Uri ends with the new list size: the first file gets .../media/1, the third
        // .../media/3.
        return Uri.parse("content://media/external/images/media/" + paths.size());
    }

    /** The file behind a Uri, e.g. where a camera writes its shot. */
    public static File file(Uri uri) {
        // Inverse of add: segment 3 gives list index 2. A non-numeric segment throws
        // NumberFormatException, and one above the list size throws IndexOutOfBoundsException.
        return new File(paths.get(Integer.parseInt(uri.getLastPathSegment()) - 1));
    }

    /** Writes a real one-colour JPEG, with an EXIF orientation unless 0. */
    public static void jpeg(File file, int width, int height, int exifOrientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // JPEG at quality 90 of a bitmap filled with one colour.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The EXIF tag is written after the JPEG exists; saveAttributes rewrites the file in
        // place.
        if (exifOrientation != 0) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            // The orientation is stored as its EXIF number in text, e.g. 6, the value of
            // ExifInterface.ORIENTATION_ROTATE_90.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
            exif.saveAttributes();
        }
    }

    @Override
    public Bundle call(String method, String path, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, add(new File(path)));
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Projection, selection and order are ignored; the cursor always has the single _data
        // column and one row.
        MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
        cursor.addRow(new Object[] { file(uri).getAbsolutePath() });
        return cursor;
    }

    // not used
    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
