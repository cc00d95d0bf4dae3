/*
 * Handles the result of loading the school list for ChooseSchoolActivity. On error it dismisses
 * the progress dialog and shows the reason for 3000 ms. On success it stores the list on the
 * activity and calls loadPopularSchools with the same dialog, so that later step must dismiss it.
 */
package com.evralin.shaihei.ui.account;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.models.School;

import java.util.ArrayList;
import java.util.List;

class ChooseSchoolLoadCallback implements OperationCallback{
    final ChooseSchoolActivity activity;
    final ProgressHud dialog;
    ChooseSchoolLoadCallback(ChooseSchoolActivity activity, ProgressHud dialog){
      this.activity = activity;
      this.dialog = dialog;
    }
    @Override
    public void onResultReceived(JRError e, Object result){
      // The result is cast without a check, so a non-list result throws ClassCastException here.
      List<School> schools = (List<School>)result;
      loadSchools(e, schools);
    }
    public void loadSchools(JRError e, List<School> result){
      if(e!=null){
        dialog.dismiss();
        ProgressHud.showError(activity.getApplicationContext(),
                              e.getReason(activity.getApplicationContext()),3000);
      }
      else{
        // The loader must produce an ArrayList, not just any List, or this cast throws.
        activity.schools = (ArrayList<School>)result;
        activity.loadPopularSchools(dialog);
      }
    }
  }
