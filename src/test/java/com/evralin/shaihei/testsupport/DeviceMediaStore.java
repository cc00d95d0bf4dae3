package com.evralin.shaihei.testsupport;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * The device's media store, which Robolectric lacks. For an app that targets an SDK below 30 the
 * platform asks it to scan the file:// output handed to the camera; it answers with the file's own
 * Uri. Register it with {@code Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY)}.
 */
public class DeviceMediaStore extends ContentProvider {
    /**
     * Returning true is enough for Robolectric to treat the provider as created.
     */
    @Override public boolean onCreate() { return true; }
    @Override public Bundle call(String method, String path, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        return out;
    }
    @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
    @Override public String getType(Uri u) { return null; }
    @Override public Uri insert(Uri u, ContentValues v) { return null; }
    @Override public int delete(Uri u, String s, String[] a) { return 0; }
    @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
}
