/*
 * Shows a live QR reader, returns the first decoded text as PERSON_ID_EXTRA with RESULT_OK, and
 * finishes. The camera preview runs only between onResume and onPause. A missing camera closes the
 * screen. A surface that is not ready shows an alert whose button goes to ScannerCloseListener.
 */
package com.evralin.shaihei.ui.bind;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;

import com.evralin.shaihei.R;
import com.evralin.shaihei.ui.BaseNormalActivity;
import com.evralin.shaihei.util.DialogHelper;
import com.evralin.shaihei.view.QRCodeReaderView;

public class ScannerActivity extends BaseNormalActivity implements QRCodeReaderView.OnQRCodeReadListener {
	public static final String PERSON_ID_EXTRA = "personId";

	private QRCodeReaderView qrCodeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanner);
		qrCodeView = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
		qrCodeView.setOnQRCodeReadListener(this);
	}

	@Override
	public void onQRCodeRead(String text, PointF[] points) {
		Log.i("jianren", "handleDecodeForVPay result = " + text);
		// The decoded text is returned as is; no parsing happens here.
		returnPersonId(text);
	}

	private void returnPersonId(String text) {
		Intent intentRes = new Intent();
		intentRes.putExtra(PERSON_ID_EXTRA, text);
		setResult(RESULT_OK, intentRes);
		finish();
	}

	@Override
	public void onCameraNotFound() {
		finish();
	}

	@Override
	public void onNoQRCodeFound() {
	}

	@Override
	public void onSurfaceNotReady() {
		DialogHelper.showAlert(this, R.string.no_camera_right, R.string.got_it,
				new ScannerCloseListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		qrCodeView.getCameraManager().startPreview();
	}

	@Override
	protected void onPause() {
		// The preview is stopped before super.onPause, so the camera is idle by the time the
		// activity pauses.
		qrCodeView.getCameraManager().stopPreview();
		super.onPause();
	}

}
