/*
 * Handles the reply to a request for a password-reset verification code. On error it shows the
 * reason for 3000 ms. On success it starts the countdown on the activity's getCodeButton and shows
 * the verify_code_sent toast.
 */
package com.evralin.shaihei.ui.account;

import android.widget.Toast;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;

class ResetPswCodeCallback implements OperationCallback{
    final ResetPswActivity activity;
    ResetPswCodeCallback(ResetPswActivity activity){
      this.activity = activity;
    }
    @Override
    public void onResultReceived(JRError e, Object result){
      // A non-null result that is not a Double makes this cast throw before the error is examined.
      Double wait = (Double) result;
      handleCodeSent(e, wait);
    }
    public void handleCodeSent(JRError e, Double result){
      if(e != null){
        ProgressHud.showError(activity.getApplicationContext().getApplicationContext(),
                              e.getReason(activity.getApplicationContext()),
                              3000);
      }
      else{
        // The countdown starts only when no error came back.
        activity.getCodeButton.startCountDown();
        //show the "code sent" toast
        Toast.makeText(activity.getApplicationContext(),
                       R.string.verify_code_sent,
                       Toast.LENGTH_SHORT).show();
      }
    }
  }
