/*
 * Decodes the chosen image scaled to the feed image view's current width and height and shows it;
 * a null decode leaves the view unchanged.
 */
package com.evralin.shaihei.ui.feed;

import android.graphics.Bitmap;

import com.evralin.shaihei.util.ImageUtils;

class FeedImageLoader implements Runnable {
	final SendFeedFragment fragment;

	FeedImageLoader(SendFeedFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		Bitmap bitmap = ImageUtils.decodeSampledBitmap(fragment.getActivity(), fragment.imageUri, fragment.feedImage.getWidth(), fragment.feedImage.getHeight());
		if(bitmap != null) {
			fragment.feedImage.setImageBitmap(bitmap);
		}
	}
}
