/*
 * Refreshes the comment list and selects the position at the adapter's item count, which moves the
 * list to its last comments.
 */
package com.evralin.shaihei.ui.feed;

import android.widget.ListView;

class ScrollToBottomRunnable implements Runnable {
	final FeedDetailActivity activity;
	ScrollToBottomRunnable(FeedDetailActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.commentAdapter.notifyDataSetChanged();
		ListView listView = activity.commentList.getRefreshableView();
		listView.setSelection(activity.commentAdapter.getCount());
	}
}
