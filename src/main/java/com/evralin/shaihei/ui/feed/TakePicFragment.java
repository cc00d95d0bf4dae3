/*
 * Hosts a picture screen that inflates the activity_camera layout and finds a JRCameraFragment
 * among its child fragments, which performs the actual capture. Picking from the album goes
 * through an AvatarPicker intent, and its result opens SendFeedFragment in the shared container.
 * The click handlers are bound by annotation through the subclass TakePicFragment_. The Camera,
 * SurfaceHolder callbacks and pictureCallback form a separate path that writes JPEG bytes to the
 * cache directory and opens PreviewFragment.
 */
package com.evralin.shaihei.ui.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.evralin.shaihei.R;
import com.evralin.shaihei.util.AvatarPicker;
import com.evralin.shaihei.util.SlideAnimations;
import com.evralin.shaihei.view.CameraPreview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

@org.androidannotations.annotations.EFragment
public class TakePicFragment extends Fragment implements SurfaceHolder.Callback {

	private static final String TAG = "CustomCameraPage";
	/**
	 * onActivityResult matches on this request code to tell the album result apart.
	 */
	private static final int REQUEST_CODE_CHOOSE = 4567;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Camera camera;
	private CameraPreview cameraPreview;
	private boolean previewEnabled = true;
	private AvatarPicker photoChooser;
	int displayWidth;
	int displayHeight;
	int orientation;
	
	/**
	 * Set in onCreateView. onTakePicClick needs it to be non-null.
	 */
	private JRCameraFragment cameraFragment;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An album pick keeps no file, so a recreated screen needs only a picker for the result.
		photoChooser = AvatarPicker.restore(getActivity(), savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_camera, container, false);
		// Found by the preview_area id among this fragment's child fragments, so the inflated
		// layout must provide it there.
		cameraFragment = (JRCameraFragment) this.getChildFragmentManager().findFragmentById(R.id.preview_area);
		return view;
	}

	private void setupViews(View view) {
	}
	
	private void initCamera() {
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Detaches the preview before releasing the camera. It then nulls the field, so a second call
	 * does nothing.
	 */
	private void releaseCamera() {
		if (camera != null) {
			cameraPreview.setCamera(null);
			camera.release();
			camera = null;
		}
	}

	private Camera openCamera(int cameraId) {
		Camera cam;
		// With -1, Camera.open() picks the default camera. Any other value is treated as a camera
		// index.
		if (cameraId == -1) {
			cam = Camera.open();
		} else {
			cam = Camera.open(cameraId);
		}

		try {
			configureCamera(cam);
		} catch (RuntimeException e) {
			setCameraDisplayOrientation(cam);
		}

		return cam;
	}

	private void configureCamera(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		List<Camera.Size> pictureSizes = parameters.getSupportedPreviewSizes();
		// Uses the first entry of the supported preview size list.
		Camera.Size smallestSize = pictureSizes.get(0);
		parameters.setPreviewSize(smallestSize.height, smallestSize.width);
		parameters.setPictureFormat(ImageFormat.JPEG);
		parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        
		// Orientation is set before the parameters are written back.
		setCameraDisplayOrientation(camera);
		camera.setParameters(parameters);
	}

	private void setCameraDisplayOrientation(Camera camera) {
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// ROTATION_0 maps to 90 degrees and ROTATION_270 maps to 180. ROTATION_90 and ROTATION_180
		// leave the camera's orientation unchanged.
		if (display.getRotation() == Surface.ROTATION_0) {
			camera.setDisplayOrientation(90);
		}

		if (display.getRotation() == Surface.ROTATION_270) {
			camera.setDisplayOrientation(180);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview(camera, surfaceHolder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Skips the restart until the holder has a surface.
		if (surfaceHolder.getSurface() == null) {
			return;
		}

		// stopPreview may throw when no preview is running. That is ignored so the restart below
		// still happens.
		try {
			this.camera.stopPreview();
		} catch (Exception e) {

		}

		startPreview(this.camera, surfaceHolder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
		surfaceView = null;
	}

	private boolean hasCamera(Context context) {
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
	}

	private void showPreview(File file) {
		android.support.v4.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		SlideAnimations.applySlideAnimations(fragmentTransaction);
		fragmentTransaction.replace(R.id.container, PreviewFragment.newInstance(Uri
				.fromFile(file).toString()));
		fragmentTransaction.addToBackStack((String)null);
		fragmentTransaction.commit();
	}

	/**
	 * An IOException from setPreviewDisplay is logged at debug level, and the preview stays off.
	 */
	private void startPreview(Camera camera, SurfaceHolder surfaceHolder) {
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			Log.d(TAG,
					"Error starting camera preview: " + e.getMessage());
		}
	}

	@org.androidannotations.annotations.Click(value = R.id.close_btn)
	public void onCancelClick(View view) {
		getActivity().finish();
	}
	
	@org.androidannotations.annotations.Click(value = R.id.choose_photo)
	public void onChoosePhotoClick(View view) {
		// A new picker is made on each click, and onActivityResult later reads the result through
		// this same field.
		photoChooser = new AvatarPicker();
		Intent intent = photoChooser.getPickPhotoIntent(getActivity(), false);
		startActivityForResult(intent, REQUEST_CODE_CHOOSE);
	}
	
	@org.androidannotations.annotations.Click(value = R.id.take_pic)
	public void onTakePicClick(View view) {
		cameraFragment.takePicture();
	}
	
	@org.androidannotations.annotations.Click(value = R.id.switch_camera)
	public void onSwitchCameraClick(View view) {
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and non-OK results are ignored.
		switch (requestCode) {
		case REQUEST_CODE_CHOOSE:
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = photoChooser.getResultUri(data);
				showSendFeed(uri);
			}
			break;
		}
	}
	
	private void showSendFeed(Uri uri) {
		android.support.v4.app.FragmentTransaction fragmentManager = getFragmentManager().beginTransaction();
		SlideAnimations.applySlideAnimations(fragmentManager);
		fragmentManager.replace(R.id.container, SendFeedFragment.newInstance(uri.toString(), null));
		// Added to the back stack, so Back returns to this screen.
		fragmentManager.addToBackStack((String)null);
		fragmentManager.commit();
	}

	Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				// createTempFile gives a unique name of the form preview<digits>.jpg in the cache
				// directory.
				File file = File.createTempFile("preview", ".jpg", getActivity().getCacheDir());
				FileOutputStream outputStream = new FileOutputStream(file);
				outputStream.write(data);
				outputStream.close();
				showPreview(file);
			} catch (IOException e) {
				Log.d(TAG, "Error accessing file: "
						+ e.getMessage());
			}
		}
	};
}
