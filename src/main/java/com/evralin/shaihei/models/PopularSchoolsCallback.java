/*
 * Receives the popular schools answer for PublicData: PublicData reports failures, and on success
 * the parsed school list goes straight to the caller.
 */
package com.evralin.shaihei.models;

import com.evralin.shaihei.Web.ShaiHeiWebResult;
import com.evralin.xgvolleyex.WebCaller;

/**
 * Handles popular school responses. Unlike the search callback, it does not store the list in
 * PublicData.
 */
class PopularSchoolsCallback implements WebCaller.WebCallback {
  final PublicData owner;
  final OperationCallback callback;

  PopularSchoolsCallback(PublicData schools, OperationCallback callback) {
    owner = schools;
    this.callback = callback;
  }

  @Override
  public void onWebCallFinish(boolean isSuccess, Object webResponse) {
    // A true return means PublicData has already reported the failure, so returning here keeps the
    // callback from being called twice.
    if (owner.handleUnSuccessResult(isSuccess, webResponse, callback)) {
      return;
    }
    ShaiHeiWebResult result = (ShaiHeiWebResult) webResponse;
    // The error passed here is null, since handleUnSuccessResult has already reported any non-null
    // error.
    callback.onResultReceived(result.getErrorDescript(), result.getData());
  }
}
