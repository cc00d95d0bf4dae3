/*
 * Tests the scanner screen without a camera by handing its reader view preview frames made in
 * code. A frame holding a QR code for a person ID must finish the screen with that ID as its
 * result. A blank frame must leave the screen open.
 */
package com.evralin.shaihei.ui.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.evralin.shaihei.R;
import com.evralin.shaihei.view.QRCodeReaderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The scanner screen decodes the camera frames it is handed (this machine has no camera). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScannerTest {
    /**
     * Width and height of every frame in pixels; the luminance plane takes SIZE*SIZE bytes and the
     * chroma half as much again, 240*240*3/2 = 86400 bytes.
     */
    private static final int SIZE = 240;

    /** An NV21 preview frame (luminance plane, then neutral chroma) showing text as a QR code. */
    private static byte[] frameOf(String text) throws Exception {
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        byte[] frame = new byte[SIZE * SIZE * 3 / 2];
        // 128 is the neutral chroma value; every luminance byte is overwritten below.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < SIZE; y++)
            for (int x = 0; x < SIZE; x++)
                frame[y * SIZE + x] = qr.get(x, y) ? 0 : (byte) 255;
        return frame;
    }

    @Test
    public void scanningAQrCodeReturnsThePersonIdItHolds() throws Exception {
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        QRCodeReaderView reader = (QRCodeReaderView) scanner.findViewById(R.id.qrdecoderview);

        reader.decodeFrame(frameOf("10086"), SIZE, SIZE);

        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("10086", shadowOf(scanner).getResultIntent().getStringExtra(ScannerActivity.PERSON_ID_EXTRA));
    }

    @Test
    public void aFrameWithoutACodeKeepsScanning() {
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        QRCodeReaderView reader = (QRCodeReaderView) scanner.findViewById(R.id.qrdecoderview);
        // Uniform bytes of 200 in both planes hold no code, so the decoder finds nothing and the
        // screen must keep running.
        byte[] blank = new byte[SIZE * SIZE * 3 / 2];
        Arrays.fill(blank, (byte) 200);

        reader.decodeFrame(blank, SIZE, SIZE);

        assertFalse(scanner.isFinishing());
    }
}
