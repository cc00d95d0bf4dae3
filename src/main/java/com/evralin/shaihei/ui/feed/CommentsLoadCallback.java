/*
 * Handles the end of a comment-list load. It stops the pull-to-refresh indicator, then either
 * shows the error reason or rebuilds the adapter from the feed's comment collector and updates the
 * refresh mode.
 */
package com.evralin.shaihei.ui.feed;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.models.Comment;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;

import java.util.List;

/**
 * 评论列表项加载结果回调
 *
 */
class CommentsLoadCallback implements
        OperationCallback {

    final FeedDetailActivity activity;

    CommentsLoadCallback(FeedDetailActivity fda) {
        activity = fda;
    }

    @Override
    public void onResultReceived(JRError jrError, Object o) {
        handleCommentsResult(jrError, (List<Comment>) o);
    }

    @SuppressWarnings("unchecked")
    public void handleCommentsResult(JRError error, List<Comment> items) {
        // This runs before the error check, so the refresh indicator stops whether the load failed
        // or succeeded.
        activity.commentList.onRefreshComplete();
        if (error != null) {
            ProgressHud.showError(activity.getApplicationContext(),
                    error.getReason(activity.getApplicationContext()), 3 * 1000);
        } else {
            // The adapter is cleared first so that comments already shown are not added twice when
            // the collector's full list is added again.
            activity.commentAdapter.clearComments();
            activity.commentAdapter.addComments(activity.feed
                    .getFeedCommentsCollector().getItems());
            activity.commentAdapter.notifyDataSetChanged();
            activity.updateRefreshMode();
        } // end else
    }
}
