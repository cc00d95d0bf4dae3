/*
 * Connects a surface's lifecycle to the camera, and each preview frame to a zxing QR decode.
 * surfaceCreated opens the camera through the inner CameraManager, surfaceChanged starts the
 * preview with this view as the frame callback, and surfaceDestroyed releases the camera. Every
 * frame then goes through decodeFrame, which reports a result or a miss to the listener. The
 * listener must be set before the surface appears, since every callback path calls it.
 */
package com.evralin.shaihei.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Camera preview that decodes QR codes with zxing: each preview frame (NV21) handed to
 * {@link #onPreviewFrame} is decoded and the text reported to the listener.
 */
public class QRCodeReaderView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

	public interface OnQRCodeReadListener {
		void onQRCodeRead(String text, PointF[] points);

		void onCameraNotFound();

		void onNoQRCodeFound();

		void onSurfaceNotReady();
	}

	private OnQRCodeReadListener listener;
	private final CameraManager cameraManager = new CameraManager();
	private final QRCodeReader reader = new QRCodeReader();

	public QRCodeReaderView(Context context) {
		this(context, null);
	}

	public QRCodeReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
		this.listener = listener;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Without a camera feature nothing is opened, so the later start in surfaceChanged does
		// nothing.
		if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			listener.onCameraNotFound();
			return;
		}
		try {
			cameraManager.open(holder);
		} catch (Exception e) {
			// No permission or the camera is held elsewhere.
			cameraManager.release();
			listener.onSurfaceNotReady();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Runs on every size change and does nothing when open failed, since startPreview needs a
		// camera.
		cameraManager.startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		cameraManager.release();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The frame size is read from the camera each time, so it always matches the data given.
		Camera.Size size = camera.getParameters().getPreviewSize();
		decodeFrame(data, size.width, size.height);
	}

	/**
	 * Decodes one NV21 preview frame (its Y plane is the luminance zxing reads).
	 */
	public void decodeFrame(byte[] data, int width, int height) {
		// No crop and no mirroring: the whole frame is read, and only its first width * height
		// bytes, the Y plane, are used.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		try {
			// One decode per frame, so the listener hears onNoQRCodeFound for every frame without
			// a readable code while scanning.
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			ResultPoint[] resultPoints = result.getResultPoints();
			PointF[] points = new PointF[resultPoints.length];
			for (int i = 0; i < resultPoints.length; i++) {
				// Points are in preview-frame pixels, not in this view's coordinates.
				points[i] = new PointF(resultPoints[i].getX(), resultPoints[i].getY());
			}
			listener.onQRCodeRead(result.getText(), points);
		} catch (ReaderException e) {
			// ReaderException covers not-found, checksum and format failures alike.
			listener.onNoQRCodeFound();
		} finally {
			// Clears the reader's state so that one frame's attempt does not carry into the next.
			reader.reset();
		}
	}

	/**
	 * Opens the camera on the surface and runs its preview into this view's frame callback.
	 */
	public class CameraManager {
		private Camera camera;

		void open(SurfaceHolder holder) throws Exception {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
		}

		public void startPreview() {
			if (camera != null) {
				// The inner class registers the outer view, through QRCodeReaderView.this, to
				// receive frames.
				camera.setPreviewCallback(QRCodeReaderView.this);
				camera.startPreview();
			}
		}

		public void stopPreview() {
			if (camera != null) {
				camera.setPreviewCallback(null);
				camera.stopPreview();
			}
		}

		void release() {
			if (camera != null) {
				// The frame callback is cleared and the preview stopped before release, so no
				// frame arrives for a released camera. Setting camera to null makes a repeated
				// release or a later startPreview do nothing.
				stopPreview();
				camera.release();
				camera = null;
			}
		}
	}
}
