/*
 * Handles the result of an update check from the Umeng update SDK on the settings screen. It first
 * closes the progress dialog if it is showing. Status 0 passes the response to UmengUpdateAgent
 * and refreshes the menu. Statuses 1 to 3 show the no_update_file toast, and any other status does
 * nothing.
 */
package com.evralin.shaihei.ui.account;

import android.widget.Toast;

import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;

class SettingsUpdateListener implements UmengUpdateListener{
    final ProgressHud dialog;
    final SettingsActivity activity;
    SettingsUpdateListener(SettingsActivity activity, ProgressHud dialog){
      this.activity = activity;
      this.dialog = dialog;
    }
    @Override
    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
      if(dialog!=null && dialog.isShowing()){
        dialog.dismiss();
      }
      switch(updateStatus){
      case 0:
        com.umeng.update.UmengUpdateAgent.a(activity, updateInfo);
        // The refresh makes SettingsMenuAdapter call UpdateHelper again and redraw the row 3 icon.
        activity.menuAdapter.notifyDataSetChanged();
        break;
      case 1:
      case 2:
      case 3:
        //notify there's no update
        Toast.makeText(activity.getApplicationContext(),
                       R.string.no_update_file,
                       Toast.LENGTH_SHORT).show();
      default:
        break;
      }
    }
    
  }
