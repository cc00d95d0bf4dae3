/*
 * Runs compress on each path in the background and hands the resulting files to the callback on
 * the main thread. compress decodes a sampled bitmap bounded by MAX_SIDE on each side and writes
 * it as a JPEG of quality QUALITY to a new temp file. It falls back to the source file whenever
 * decoding, writing or compressing fails.
 */
package com.evralin.shaihei.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Compresses pictures off the main thread into JPEG files for upload. A file that cannot be
 * decoded as a picture is sent as it is.
 */
public class CompressTask extends AsyncTask<String, Void, List<File>> {

    public interface CompressCallback {
        void onCompressFinish(List<File> results);
    }

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    private final CompressCallback callback;

    public CompressTask(CompressCallback callback) {
        this.callback = callback;
    }

    @Override
    protected List<File> doInBackground(String... paths) {
        List<File> results = new ArrayList<File>(paths.length);
        for (String path : paths) {
            // Null paths are skipped, so the result list can be shorter than the input and its
            // indexes need not match the paths.
            if (path == null)
                continue;
            results.add(compress(path));
        }
        return results;
    }

    static File compress(String path) {
        File source = new File(path);
        Bitmap bitmap = ImageUtils.decodeSampledBitmap(path, MAX_SIDE, MAX_SIDE);
        if (bitmap == null)
            return source;
        FileOutputStream out = null;
        try {
            // Created in the default temporary-file directory with a unique name.
            File target = File.createTempFile("compressed_", ".jpg");
            out = new FileOutputStream(target);
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out))
                return target;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (Exception ignored) {
            }
            // Recycled on every path once a bitmap was decoded, since the bitmap itself is never
            // returned.
            bitmap.recycle();
        }
        return source;
    }

    @Override
    protected void onPostExecute(List<File> files) {
        if (callback != null)
            callback.onCompressFinish(files);
    }
}
