/*
 * Finishes a feed reload on the detail screen. The loading dialog and the pull-to-refresh spinner
 * are stopped whatever the outcome, and the refresh mode is updated last.
 */
package com.evralin.shaihei.ui.feed;

import com.evralin.shaihei.models.Feed;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;

class FeedDetailCallback implements OperationCallback {
	final FeedDetailActivity activity;
	FeedDetailCallback(FeedDetailActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onResultReceived(JRError error, Object result) {
		handleFeedResult(error, (Feed) result);
	}
	public void handleFeedResult(JRError error, Feed result) {
		if(activity.loadingDialog != null && activity.loadingDialog.isShowing()) 
			activity.loadingDialog.dismiss();
		
		activity.commentList.onRefreshComplete();
		if(error == null ) {
			activity.bindFeed();
			activity.commentAdapter.clearComments();
			// Comments are read from activity.feed, not from the result argument; on error this
			// block is skipped and the old comments stay listed.
			activity.commentAdapter.addComments(activity.feed.getFeedCommentsCollector().getItems());
			activity.commentAdapter.notifyDataSetChanged();
		} 
		activity.updateRefreshMode();
	}
}
