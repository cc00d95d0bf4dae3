/*
 * Completes a login attempt for LoginActivity. It closes the progress dialog and saves the typed
 * phone number under latest_username. It then shows the error reason for 3000 ms, or moves to the
 * main tab through goToMainTab on success.
 */
package com.evralin.shaihei.ui.account;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.models.Person;
import com.evralin.shaihei.util.Preferences;

class LoginResultCallback implements OperationCallback{
    final LoginActivity activity;
    final ProgressHud dialog;
    LoginResultCallback(LoginActivity activity, ProgressHud dialog){
      this.activity = activity;
      this.dialog = dialog;
    }
    @Override
    public void onResultReceived(JRError e, Object result){
      // The result is cast to Person without a check, so any other type throws here.
      Person person = (Person)result;
      handleLogin(e, person);
    }
    public void handleLogin(JRError e, Person result){
      dialog.dismiss();
      // The number is saved before the error check, so it is remembered even when login fails.
      Preferences.putString2(activity.getApplicationContext(), 
                              "latest_username",
                              activity.phoneInput.getText().toString());
      if(e!=null){
        ProgressHud.showError(activity.getApplicationContext(), e.getReason(activity.getApplicationContext()), 3000);
      }
      else{
        activity.goToMainTab();
      }
    }
  }
