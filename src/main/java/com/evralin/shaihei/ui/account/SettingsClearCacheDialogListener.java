package com.evralin.shaihei.ui.account;

import android.content.DialogInterface;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;

/**
 * Dialog listener for clearing the cache: only the positive button shows the success message;
 * other buttons do nothing.
 */
class SettingsClearCacheDialogListener implements android.content.DialogInterface.OnClickListener{
    final SettingsActivity activity;
    SettingsClearCacheDialogListener(SettingsActivity activity){
      this.activity = activity;
    }
    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
      if(which==DialogInterface.BUTTON_POSITIVE){
        ProgressHud.showSuccess(activity.getApplicationContext(),
                                activity.getString(R.string.success_clean),
                                3000);
      }
    }
  }
