/*
 * Adapts the generic operation callback for a comment request: the result is cast to Comment, and
 * the error and comment go to the detail activity's handler unchanged.
 */
package com.evralin.shaihei.ui.feed;

import com.evralin.shaihei.models.Comment;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;

class CommentCallback implements OperationCallback {
	final FeedDetailActivity activity;
	CommentCallback(FeedDetailActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onResultReceived(JRError error, Object result) {
		handleCommentResult(error, (Comment) result);
	}
	public void handleCommentResult(JRError error, Comment result) {
		activity.handleCommentResult(error, result);
	}
}
