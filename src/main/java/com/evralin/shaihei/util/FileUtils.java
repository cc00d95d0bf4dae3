/*
 * Turns Uris into readable local files, makes temp file Uris and stores the feed-sent flag.
 * getFilePath tries, in order, a file path taken from the Uri itself, the DATA column of the
 * content provider, and finally a copy of the stream into the cache dir. getPath and
 * getFileFromUri build on it.
 */
package com.evralin.shaihei.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files behind Uris, temp files, and the "a feed was sent" flag.
 */
public class FileUtils {

    private static final String PREF_FEED_SENT = "feedSentFlag";

    /**
     * The local path of a file:// or content:// Uri. A content Uri without a file path is copied
     * into the cache dir. Null when it cannot be resolved.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null)
            return null;
        String scheme = uri.getScheme();
        // A Uri without a scheme is treated as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme))
            return uri.getPath();
        // Any other scheme, such as http, gives null without a query.
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme))
            return null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    String path = cursor.getString(index);
                    // A DATA path that is missing or unreadable falls through to the copy.
                    if (path != null && new File(path).canRead())
                        return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Also reached when the query throws or returns no row.
        return copyToCache(context, uri);
    }

    private static String copyToCache(Context context, Uri uri) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // openInputStream giving null counts as unresolvable.
            if (in == null)
                return null;
            // The name is built from the time and the Uri hash. Each call writes a new file, so
            // resolving one Uri repeatedly leaves several copies in the cache.
            File file = new File(context.getCacheDir(), "uri_" + System.currentTimeMillis() + "_" + Math.abs(uri.hashCode()));
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static String getPath(Context context, Uri uri) {
        return getFilePath(context, uri);
    }

    /**
     * The existing file behind the Uri, or null.
     */
    public static File getFileFromUri(Context context, Uri uri) {
        String path = getFilePath(context, uri);
        if (path == null)
            return null;
        File file = new File(path);
        // A resolved path whose file no longer exists also gives null.
        return file.exists() ? file : null;
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A new file Uri in the cache dir for a picture to be written.
     */
    public static Uri getTempFileUri(Context context) {
        // Uses the external cache when the device has one, else the internal cache; the file name
        // is the current time in milliseconds.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return Uri.fromFile(new File(dir, "temp_" + System.currentTimeMillis() + ".jpg"));
    }

    public static void setFeedSentFlag(boolean sent, Context context) {
        Preferences.putBoolean2(context, PREF_FEED_SENT, sent);
    }
}
