/*
 * Receives the tag list answer for PublicData. Failures go through handleUnSuccessResult; on
 * success the list is cached in PublicData.tags and passed to the caller without an error.
 */
package com.evralin.shaihei.models;

import com.evralin.shaihei.Web.ShaiHeiWebResult;
import com.evralin.xgvolleyex.WebCaller;

import java.util.List;

class TagListCallback implements WebCaller.WebCallback {
    final PublicData owner;
    final OperationCallback callback;

    TagListCallback(PublicData tags, OperationCallback callback) {
        owner = tags;
        this.callback = callback;
    }

    @Override
    public void onWebCallFinish(boolean isSuccess, Object webResponse) {
        // Returning here also leaves any tags cached by an earlier call in place.
        if (owner.handleUnSuccessResult(isSuccess, webResponse, callback))
            return;
        ShaiHeiWebResult result = (ShaiHeiWebResult) webResponse;
        // Storing the list is what lets later getTagList calls answer from the cache. A null or
        // empty result keeps them fetching.
        owner.tags = (List) result.getData();
        callback.onResultReceived(null, owner.tags);
    }
}
