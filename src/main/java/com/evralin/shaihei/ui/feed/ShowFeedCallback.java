/*
 * Completes a request to show a hidden feed again. The progress dialog closes first. A failure
 * then shows the error reason and keeps the screen open, while success shows the show-feed message
 * and finishes the detail activity.
 */
package com.evralin.shaihei.ui.feed;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;

class ShowFeedCallback implements OperationCallback {

    final FeedDetailActivity activity;
    final ProgressHud dialog;

    ShowFeedCallback(FeedDetailActivity fda, ProgressHud d) {
        activity = fda;
        dialog = d;
    }

    @Override
    public void onResultReceived(JRError error, Object o) {
        // The dialog is dismissed before either branch, so it never stays up after the result
        // arrives.
        dialog.dismiss();
        if(error != null){
            ProgressHud.showError(
                    activity.getApplicationContext(),
                    error.getReason(activity.getApplicationContext()),
                    3 * 1000);
        } else {
            ProgressHud.showSuccess(
                    activity.getApplicationContext(),
                    activity.getString(R.string.show_feed_success),
                    3 * 1000);
            activity.finish();
        }
    }
}
