/*
 * Handles the verification code check for VerifyPhoneNumFragment. On success it calls
 * proceedAfterCodeCheck and tracks success. On failure it tracks fail, closes the loading dialog
 * and shows the reason for 3000 ms.
 */
package com.evralin.shaihei.ui.account;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;

class VerifyPhoneResultCallback implements OperationCallback{
    final VerifyPhoneNumFragment fragment;
    VerifyPhoneResultCallback(VerifyPhoneNumFragment fragment){
      this.fragment = fragment;
    }
    @Override
    public void onResultReceived(JRError e, Object result){
      if(e==null){
        // The loading dialog is not dismissed on this path; only the error branch closes it.
        fragment.proceedAfterCodeCheck();
        fragment.trackRegisterClick("success");
      }
      else{
        fragment.trackRegisterClick("fail");
        if(fragment.loadingDialog!=null && fragment.loadingDialog.isShowing()){
          fragment.loadingDialog.dismiss();
        }
        ProgressHud.showError(fragment.getActivity().getApplicationContext(),
                              e.getReason(fragment.getActivity()), 3000);
      }
    }
  }
