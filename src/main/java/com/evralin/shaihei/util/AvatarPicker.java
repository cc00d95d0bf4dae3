package com.evralin.shaihei.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;

/**
 * Picks a photo from the album or the camera and crops it. The callers name the same steps
 * differently, so each step has the names they use. One instance serves one pick: it remembers
 * the camera output file and the crop file until the results arrive, also across a screen that is
 * recreated meanwhile (saveState, restore).
 */
public class AvatarPicker {

	private static final String STATE_KEY = "avatarPicker";

	private Context context;
	private Uri cameraUri;
	private Uri cropUri;
	private boolean fromCamera;

	/**
	 * An album pick; with withCamera the chooser also offers the camera.
	 */
	public Intent createPickImageIntent(Activity activity, boolean withCamera) {
		context = activity.getApplicationContext();
		Intent album = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		if (!withCamera) return album;
		Intent chooser = Intent.createChooser(album, null);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { createCameraIntent(activity) });
		return chooser;
	}

	public Intent createPickIntent(Activity activity) {
		return createPickImageIntent(activity, true);
	}

	public Intent getPickImageIntent(Activity activity) {
		return createPickImageIntent(activity, true);
	}

	public Intent getPickPhotoIntent(Activity activity, boolean withCamera) {
		return createPickImageIntent(activity, withCamera);
	}

	/**
	 * The camera writes the photo to a new temporary file.
	 */
	public Intent createCameraIntent(Activity activity) {
		context = activity.getApplicationContext();
		cameraUri = FileUtils.getTempFileUri(context);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		return intent;
	}

	public Intent createTakePhotoIntent(Activity activity) {
		return createCameraIntent(activity);
	}

	/**
	 * The album answers with the photo's Uri; the camera answers without one, having written the
	 * camera file. Null when neither is there.
	 */
	public Uri getResultUri(Intent data) {
		fromCamera = data == null || data.getData() == null;
		return fromCamera ? cameraUri : data.getData();
	}

	public Uri getImageUri(Intent data) {
		return getResultUri(data);
	}

	public Uri getCapturedImageUri(Intent data) {
		return getResultUri(data);
	}

	public boolean isFromCamera() {
		return fromCamera;
	}

	/**
	 * Square crop to width x height, written to a new temporary file (getCropUri).
	 */
	public Intent createCropIntent(Uri uri, int width, int height, Context context) {
		cropUri = FileUtils.getTempFileUri(context);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
		return intent;
	}

	public Intent createCropIntent(Uri uri, int width, int height) {
		return createCropIntent(uri, width, height, context);
	}

	public Uri getCropUri() {
		return cropUri;
	}

	public Uri getCroppedImageUri() {
		return cropUri;
	}

	/**
	 * Keeps the camera and crop files in the screen's saved state.
	 */
	public void saveState(Bundle outState) {
		outState.putParcelableArray(STATE_KEY, new Uri[] { cameraUri, cropUri });
	}

	/**
	 * A picker for the screen being created: the one its saved state holds, else a new one.
	 */
	public static AvatarPicker restore(Context context, Bundle savedState) {
		AvatarPicker picker = new AvatarPicker();
		Parcelable[] uris = savedState == null ? null : savedState.getParcelableArray(STATE_KEY);
		if (uris != null) {
			picker.context = context.getApplicationContext();
			picker.cameraUri = (Uri) uris[0];
			picker.cropUri = (Uri) uris[1];
		}
		return picker;
	}
}
