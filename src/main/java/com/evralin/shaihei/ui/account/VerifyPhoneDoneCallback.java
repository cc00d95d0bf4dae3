/*
 * Completes phone verification for VerifyPhoneNumFragment. It closes the fragment's loading dialog
 * if it is showing. It then shows the error reason for 3000 ms, or on success opens
 * MainTabActivity.
 */
package com.evralin.shaihei.ui.account;

import android.content.Intent;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.ui.MainTabActivity;

class VerifyPhoneDoneCallback implements OperationCallback{
    final VerifyPhoneNumFragment fragment;
    VerifyPhoneDoneCallback(VerifyPhoneNumFragment fragment){
      this.fragment = fragment;
    }
    @Override
    public void onResultReceived(JRError e, Object result){
      if(fragment.loadingDialog!=null && fragment.loadingDialog.isShowing()){
        fragment.loadingDialog.dismiss();
      }
      if(e!=null){
        ProgressHud.showError(fragment.getActivity(), e.getReason(fragment.getActivity()), 3000);
      }
      else{
        Intent intent = new Intent(fragment.getActivity(), MainTabActivity.class);
        // CLEAR_TOP closes activities above an existing MainTabActivity in the task instead of
        // stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        fragment.startActivity(intent);
      }
    }
  }
