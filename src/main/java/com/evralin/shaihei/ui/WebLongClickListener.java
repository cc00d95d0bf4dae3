package com.evralin.shaihei.ui;

import android.view.View;

/**
 * consumes long clicks so they have no further effect
 */
class WebLongClickListener implements View.OnLongClickListener {
    final PullToRefreshWebFragment fragment;

    WebLongClickListener(PullToRefreshWebFragment pullToRefreshWebFragment) {
        fragment = pullToRefreshWebFragment;
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes the event, so the view's default long-press handling never runs.
        return true;
    }
}
