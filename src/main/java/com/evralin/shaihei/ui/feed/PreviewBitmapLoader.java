/*
 * Decodes the preview fragment's image at previewImage's current width and height and shows it;
 * when decoding returns null the view keeps its old content.
 */
package com.evralin.shaihei.ui.feed;

import android.graphics.Bitmap;

import com.evralin.shaihei.util.ImageUtils;

class PreviewBitmapLoader implements Runnable {
	final PreviewFragment fragment;

	PreviewBitmapLoader(PreviewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		Bitmap bitmap = ImageUtils.decodeSampledBitmap(fragment.getActivity(), fragment.imgUri, fragment.previewImage.getWidth(), fragment.previewImage.getHeight());
		if(bitmap != null) {
			fragment.previewImage.setImageBitmap(bitmap);
		}
	} 
}
