/*
 * Closes the progress dialog if it is still showing, then passes the error, null on success, to
 * FillOutInfoFragment.handleRegisterResult. The result object is ignored.
 */
package com.evralin.shaihei.ui.account;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;

class FillOutInfoSubmitCallback implements OperationCallback{
    final FillOutInfoFragment fragment;
    final ProgressHud dialog;
    FillOutInfoSubmitCallback(FillOutInfoFragment fragment, ProgressHud dialog){
      this.fragment = fragment;
      this.dialog = dialog;
    }
    @Override
    public void onResultReceived(JRError error, Object result){
      // The isShowing check avoids dismissing a dialog that is already closed.
      if(dialog.isShowing()){
        dialog.dismiss();
      }
      fragment.handleRegisterResult(error);
    }
  }
