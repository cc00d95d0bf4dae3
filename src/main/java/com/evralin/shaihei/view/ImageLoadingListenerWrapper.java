/*
 * Wraps another image-loading listener and switches the GJImageView's scale type around a load:
 * scaleType when loading starts, secondaryScaleType when it completes. Each event is then passed
 * to the wrapped listener if one was given. A failed or cancelled load leaves the scale type that
 * was set at start.
 */
package com.evralin.shaihei.view;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class ImageLoadingListenerWrapper implements ImageLoadingListener {
	final GJImageView imageView;
	final ImageLoadingListener wrappedListener;

	ImageLoadingListenerWrapper(GJImageView imageView, ImageLoadingListener listener) {
		this.imageView = imageView;
		this.wrappedListener = listener;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		imageView.setScaleType(imageView.scaleType);
		if (wrappedListener != null) {
			wrappedListener.onLoadingStarted(imageUri, view);
		}
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		if (wrappedListener != null) {
			wrappedListener.onLoadingFailed(imageUri, view, failReason);
		}
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		imageView.setScaleType(imageView.secondaryScaleType);
		if (wrappedListener != null) {
			wrappedListener.onLoadingComplete(imageUri, view, loadedImage);
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		if (wrappedListener != null) {
			wrappedListener.onLoadingCancelled(imageUri, view);
		}
	}

}
