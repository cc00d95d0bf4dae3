/*
 * Handles a school search result for ChooseSchoolActivity. It closes the progress dialog, then
 * shows either the error reason for 3000 ms or the returned list through showSchoolList.
 */
package com.evralin.shaihei.ui.account;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.models.School;

import java.util.List;

class ChooseSchoolResultCallback implements OperationCallback{
    final ChooseSchoolActivity activity;
    final ProgressHud dialog;
    ChooseSchoolResultCallback(ChooseSchoolActivity activity, ProgressHud dialog){
      this.activity = activity;
      this.dialog = dialog;
    }
    @Override
    public void onResultReceived(JRError e, Object result){
      List<School> schools = (List<School>)result;
      handleSchools(e, schools);
    }
    public void handleSchools(JRError e, List<School> result){
      // This runs before both branches, so the dialog closes on error and on success, and a null
      // dialog is tolerated.
      if(dialog!=null && dialog.isShowing()){
        dialog.dismiss();
      }
      if(e!=null){
        ProgressHud.showError(activity.getApplicationContext(), e.getReason(activity.getApplicationContext()), 3000);
      }
      else{
        activity.showSchoolList(result);
      }
    }
  }
