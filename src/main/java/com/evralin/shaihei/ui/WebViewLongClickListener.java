/*
 * Long-click listener for the accuse page's WebView that reports every press as handled.
 */
package com.evralin.shaihei.ui;

import android.view.View;

/**
 * Consumes every long press on the accuse page, so the WebView's own long-press handling never runs.
 */
class WebViewLongClickListener implements View.OnLongClickListener {
    final AccuseActivity activity;

    WebViewLongClickListener(AccuseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        // True tells the view system that the press was consumed.
        return true;
    }
}
