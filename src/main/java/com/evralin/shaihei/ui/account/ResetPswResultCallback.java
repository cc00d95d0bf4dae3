/*
 * Finishes a password reset. It records the outcome with trackResetPsw, using fail or success. On
 * error it shows the reason for 3000 ms and keeps the screen. On success it shows the login_again
 * toast, returns to LoginActivity_ and closes this activity.
 */
package com.evralin.shaihei.ui.account;

import android.content.Intent;
import android.widget.Toast;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;

class ResetPswResultCallback implements OperationCallback{
    final ResetPswActivity activity;
    ResetPswResultCallback(ResetPswActivity activity){
      this.activity = activity;
    }
    @Override
    public void onResultReceived(JRError e, Object result){
      if(e!=null){
        // Tracking happens before any UI is shown, in both branches.
        activity.trackResetPsw("fail");
        ProgressHud.showError(activity.getApplicationContext(),
                              e.getReason(activity.getApplicationContext()),
                              3000);
      }
      else{
        activity.trackResetPsw("success");
        Toast.makeText(activity.getApplicationContext(),
                       R.string.login_again,
                       Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(activity, LoginActivity_.class);
        // CLEAR_TOP closes any activities above an existing LoginActivity_ in the task instead of
        // stacking a new copy, and finish then removes this screen as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        activity.startActivity(intent);
        activity.finish();
      }
    }
  }
