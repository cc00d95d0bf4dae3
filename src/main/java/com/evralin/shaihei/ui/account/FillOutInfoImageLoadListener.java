/*
 * Image loader listener that turns a finished image load into a local avatar file for
 * FillOutInfoFragment. When a bitmap arrives, it compresses it as WEBP at quality 100 into a temp
 * file URI from FileUtils. Only after that write succeeds does it point the fragment's avatarUri
 * at the file. The start, failure and cancel callbacks take no action.
 */
package com.evralin.shaihei.ui.account;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evralin.shaihei.util.FileUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

class FillOutInfoImageLoadListener implements ImageLoadingListener{
    final FillOutInfoFragment fragment;
    FillOutInfoImageLoadListener(FillOutInfoFragment fragment){
      this.fragment = fragment;
    }
    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
      // A null bitmap is skipped, so avatarUri keeps whatever value it had.
      if(loadedImage!=null){
        Uri tmpUri = FileUtils.getTempFileUri(fragment.getActivity());
        FileOutputStream fOut = null;
        try {
          fOut = new FileOutputStream(tmpUri.getPath());
          // avatarUri is set only when compress returns true, so a failed write leaves the
          // previous avatar in place.
          if(loadedImage.compress(Bitmap.CompressFormat.WEBP, 100, fOut)){
            fragment.avatarUri = tmpUri;
          }
        } catch (FileNotFoundException e) {
          e.printStackTrace();
        }
      }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
  }
