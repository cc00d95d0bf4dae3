/*
 * Completes a feed deletion. It dismisses the progress dialog, then either shows the error reason
 * and keeps the detail screen open, or shows a success message and finishes the activity.
 */
package com.evralin.shaihei.ui.feed;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;

class DeleteFeedCallback implements OperationCallback {

    final FeedDetailActivity activity;
    final ProgressHud dialog;

    DeleteFeedCallback(FeedDetailActivity fda, ProgressHud d) {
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
                    activity.getString(R.string.delete_feed_success),
                    3 * 1000);
            // The detail screen closes only on success, so after a failure the user stays on the
            // same feed.
            activity.finish();
        }
    }
}
