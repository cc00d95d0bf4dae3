/*
 * Completes a hide-feed request. The progress dialog is dismissed first. An error then shows its
 * reason and keeps the screen open, while success shows the hide message and finishes the detail
 * activity.
 */
package com.evralin.shaihei.ui.feed;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;

class HideFeedCallback implements OperationCallback {

    final FeedDetailActivity activity;
    final ProgressHud dialog;

    HideFeedCallback(FeedDetailActivity fda, ProgressHud d) {
        activity = fda;
        dialog = d;
    }

    @Override
    public void onResultReceived(JRError error, Object o) {
        dialog.dismiss();
        if(error != null){
            ProgressHud.showError(
                    activity.getApplicationContext(),
                    error.getReason(activity.getApplicationContext()),
                    3 * 1000);
        } else {
            ProgressHud.showSuccess(
                    activity.getApplicationContext(),
                    activity.getString(R.string.hide_feed_success),
                    3 * 1000);
            // The screen is finished only in the success branch, so after a failure the user stays
            // on the same feed.
            activity.finish();
        }
    }
}
