/*
 * Reacts to image loader callbacks: when an image finishes loading, a blurred copy becomes
 * FindPersonActivity's blurBackground image, while start, failure and cancellation do nothing.
 */
package com.evralin.shaihei.ui.bind;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evralin.shaihei.util.ImageUtils;

class AvatarLoadListener implements ImageLoadingListener {
    final FindPersonActivity activity;

    AvatarLoadListener(FindPersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A null bitmap or a null blur result leaves the current background as it was; the radius
        // 15 and the false flag go unchanged to ImageUtils.blurBitmapSafely.
        if (loadedImage != null) {
            Bitmap bitmap = ImageUtils.blurBitmapSafely(activity.getApplicationContext(), loadedImage, 15, false);
            if (bitmap != null) {
                activity.blurBackground.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
