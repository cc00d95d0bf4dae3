/*
 * Handles the server result of deleting one comment. On success it removes the parent listener's
 * comment from the detail adapter and refreshes the list. Otherwise it shows the error reason.
 */
package com.evralin.shaihei.ui.feed;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;

class DeleteCommentCallback implements OperationCallback {

    final DeleteCommentClickListener parent;

    DeleteCommentCallback(DeleteCommentClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onResultReceived(JRError jrError, Object o) {
        handleDeleteResult(jrError, (Boolean) o);
    }

    public void handleDeleteResult(JRError jrError, Boolean success) {
        // success is unboxed here, so the result object must be a non-null Boolean.
        if (success) {
            parent.activity.commentAdapter.removeComment(parent.comment);
            parent.activity.commentAdapter.notifyDataSetChanged();
        } else {
            // This branch reads jrError, so a false result is expected to come with an error.
            ProgressHud.showError(
                    parent.activity.getApplicationContext(),
                    jrError.getReason(parent.activity.getApplicationContext()),
                    3000);
        }
    }
}
