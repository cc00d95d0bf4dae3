/*
 * When an operation succeeds, resets the feed item's like text to the feed's current like count;
 * on error the text is left unchanged.
 */
package com.evralin.shaihei.view;

import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;

class LikeNumCallback implements OperationCallback {
	final FeedItemView feedItemView;

	LikeNumCallback(FeedItemView feedItemView) {
		this.feedItemView = feedItemView;
	}

	@Override
	public void onResultReceived(JRError error, Object result) {
		if (error == null) {
			feedItemView.likeView.setText("" + feedItemView.feed.getLikeNum());
		}
	}
}
