/*
 * Runnable that smoothly scrolls the detail activity's comment list to a stored position. The
 * refreshable view is cast to ListView, so it must be one.
 */
package com.evralin.shaihei.ui.feed;

import android.widget.ListView;

class ScrollToPositionTask implements Runnable {

    final FeedDetailActivity activity;
    final int position;

    ScrollToPositionTask(FeedDetailActivity fda, int position) {
        activity = fda;
        this.position = position;
    }

    @Override
    public void run() {
        ((ListView) activity.commentList.getRefreshableView()).smoothScrollToPosition(position);
    }
}
