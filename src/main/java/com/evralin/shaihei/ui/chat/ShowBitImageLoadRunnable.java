/*
 * Decodes the local image at imagePath, sampled to the image view's width and height, and sets the
 * result on the view.
 */
package com.evralin.shaihei.ui.chat;

import android.graphics.Bitmap;
import android.net.Uri;

import com.evralin.shaihei.util.ImageUtils;

class ShowBitImageLoadRunnable implements Runnable {
    final ShowBitImageActivity activity;
    final String imagePath;
    ShowBitImageLoadRunnable(ShowBitImageActivity activity, String imagePath){
        this.activity = activity;
        this.imagePath = imagePath;
    }
    @Override
    public void run() {
        // Width and height are read when the task runs, not when it was built.
        Bitmap bitmap = ImageUtils.decodeSampledBitmap(activity.getApplicationContext(), Uri.parse(imagePath), activity.imageView.getWidth(), activity.imageView.getHeight());
        activity.imageView.setImageBitmap(bitmap);
    }
}
