/*
 * Receives the result of posting a comment. It closes the progress dialog if that dialog is still
 * visible, then forwards the error and the comment to the detail activity.
 */
package com.evralin.shaihei.ui.feed;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.models.Comment;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;

/**
 * 评论结果回调
 *
 */
class CommentResultCallback implements OperationCallback {

    final FeedDetailActivity activity;
    final ProgressHud dialog;

    CommentResultCallback(FeedDetailActivity fda, ProgressHud d) {
        activity = fda;
        dialog = d;
    }

    @Override
    public void onResultReceived(JRError jrError, Object o) {
        // The result object is cast to Comment, so a result of any other type throws
        // ClassCastException here.
        handleCommentResult(jrError, (Comment) o);
    }

    public void handleCommentResult(JRError err, Comment cmt) {
        // The visibility check keeps dismiss from running on a dialog that is already closed.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        activity.handleCommentResult(err, cmt);
    }
}
