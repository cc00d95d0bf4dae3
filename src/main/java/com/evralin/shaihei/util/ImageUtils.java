/*
 * Decodes pictures from a content Uri or a file path at a reduced size, blurs a bitmap by
 * shrinking and re-enlarging it, and hands batches of paths to CompressTask. Both decoders use the
 * same sizing rule. A bounds-only pass fills the options with the picture's width and height,
 * calculateInSampleSize turns those into a power-of-two step, and a second pass decodes at that
 * step. Failures and running out of memory come back as null rather than as exceptions, so callers
 * must check the result.
 */
package com.evralin.shaihei.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * Picture helpers: decoding at a needed size, blurring, compressing for upload.
 */
public class ImageUtils {

    /**
     * Returns at once; the work runs in a CompressTask built around callback.
     */
    public static void compressAllAsync(String[] paths, CompressTask.CompressCallback callback) {
        new CompressTask(callback).execute(paths);
    }

    /**
     * The picture behind the Uri, scaled down by a power of two to about the given size; null when
     * it cannot be read.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass only fills outWidth and outHeight and returns no bitmap, so it costs
            // almost no memory.
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // A file that cannot be read as a picture leaves the bounds not positive, and there is
            // nothing to size.
            if (options.outWidth <= 0 || options.outHeight <= 0)
                return null;
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        // A zero or negative request means no reduction: the picture decodes at full size.
        if (reqWidth <= 0 || reqHeight <= 0)
            return sampleSize;
        // The step doubles only while the next halving still keeps both sides at or above the
        // request, so the result is never smaller than asked. Example: 4000x3000 with a request of
        // 1000x750 goes from 1 to 2 (2000x1500) to 4 (1000x750) and stops, since 8 would give
        // 500x375.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight)
            sampleSize *= 2;
        return sampleSize;
    }

    /**
     * A blurred copy of the bitmap (shrunk by the radius and scaled back up); null when memory runs
     * out. With canReuseInBitmap the source may be recycled.
     */
    public static Bitmap blurBitmapSafely(Context context, Bitmap source, int radius, boolean canReuseInBitmap) {
        if (source == null)
            return null;
        try {
            // The shrink factor is at least 2. Example: 1000x800 with radius 10 shrinks to 100x80
            // and is stretched back to 1000x800 with filtering, which gives the blur.
            int factor = Math.max(2, radius);
            int w = Math.max(1, source.getWidth() / factor);
            int h = Math.max(1, source.getHeight() / factor);
            Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
            Bitmap blurred = Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
            // createScaledBitmap can hand back the same object when the size does not change, so
            // each recycle checks identity first and never recycles the bitmap being returned.
            if (small != blurred)
                small.recycle();
            if (canReuseInBitmap && source != blurred)
                source.recycle();
            return blurred;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
