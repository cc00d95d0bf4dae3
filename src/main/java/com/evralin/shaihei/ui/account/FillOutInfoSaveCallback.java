/*
 * Dismisses the progress dialog, then passes the error, null on success, to
 * FillOutInfoFragment.handleRegisterResult, which decides the outcome. The result object is
 * ignored.
 */
package com.evralin.shaihei.ui.account;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;

class FillOutInfoSaveCallback implements OperationCallback{
    final ProgressHud dialog;
    final FillOutInfoFragment fragment;
    FillOutInfoSaveCallback(FillOutInfoFragment fragment, ProgressHud dialog){
      this.fragment = fragment;
      this.dialog = dialog;
    }
    @Override
    public void onResultReceived(JRError error, Object result){
      dialog.dismiss();
      fragment.handleRegisterResult(error);
    }
  }
