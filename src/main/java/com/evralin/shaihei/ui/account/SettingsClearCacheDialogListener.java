package com.evralin.shaihei.ui.account;

import android.content.DialogInterface;

import com.evralin.customcomponents.ProgressHud;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evralin.shaihei.R;

/**
 * Dialog listener for clearing the cache: only the positive button clears the image loader's disk
 * cache and shows the success message; other buttons do nothing.
 */
class SettingsClearCacheDialogListener implements android.content.DialogInterface.OnClickListener{
    final SettingsActivity activity;
    SettingsClearCacheDialogListener(SettingsActivity activity){
      this.activity = activity;
    }
    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
      if(which==DialogInterface.BUTTON_POSITIVE){
        if(ImageLoader.getInstance().isInited()) ImageLoader.getInstance().clearDiskCache();
        ProgressHud.showSuccess(activity.getApplicationContext(),
                                activity.getString(R.string.success_clean),
                                3000);
      }
    }
  }
