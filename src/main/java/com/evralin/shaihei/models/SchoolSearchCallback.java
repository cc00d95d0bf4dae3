/*
 * Receives a school search answer. PublicData reports failures; on success the parsed list
 * replaces PublicData.schools and is passed to the caller with no error.
 */
package com.evralin.shaihei.models;

import com.evralin.shaihei.Web.ShaiHeiWebResult;
import com.evralin.xgvolleyex.WebCaller;

import java.util.List;

/**
 * Handles school search responses. Errors are reported through handleUnSuccessResult before any
 * data is read.
 */
class SchoolSearchCallback implements WebCaller.WebCallback {
    final PublicData owner;
    final OperationCallback callback;

    SchoolSearchCallback(PublicData schools, OperationCallback callback) {
        owner = schools;
        this.callback = callback;
    }

    @Override
    public void onWebCallFinish(boolean isSuccess, Object webResponse) {
        if (owner.handleUnSuccessResult(isSuccess, webResponse, callback))
            return;
        ShaiHeiWebResult result = (ShaiHeiWebResult) webResponse;
        // Each search overwrites the shared schools field, so it holds only the most recent
        // query's result.
        owner.schools = (List) result.getData();
        // The caller gets the same list object that was just stored. Null data reaches it as null.
        callback.onResultReceived(null, owner.schools);
    }
}
