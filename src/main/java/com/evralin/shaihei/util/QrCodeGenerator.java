/*
 * Renders content as a barcode bitmap. The constructor fixes content, size and format, and each
 * toBitmap call encodes anew with zxing and copies the module matrix into ARGB pixels.
 */
package com.evralin.shaihei.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Encodes a text as a barcode of the given format and size and draws it into a bitmap,
 * black on white.
 */
public class QrCodeGenerator {
    private final String content;
    private final int width;
    private final int height;
    private final BarcodeFormat format;

    public QrCodeGenerator(String content, int width, int height, BarcodeFormat format) {
        this.content = content;
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public Bitmap toBitmap() throws WriterException {
        // Throws WriterException when the content cannot be encoded in the format, for example
        // when it is too long.
        BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height);
        // The bitmap takes the matrix's own size, which the writer may make differ from the
        // requested width and height.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row-major: pixel (x, y) sits at y * w + x, matching the stride of w passed to
                // setPixels.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
