/*
 * Consumes every long click on the web view by returning true, so the view's default long-press
 * behavior does not run.
 */
package com.xg.webview.activity;

import android.view.View;

class ActivityLongClickListener implements View.OnLongClickListener {
    ActivityLongClickListener(BaseWebViewActivity activity) {
        this.activity = activity;
    }

    final BaseWebViewActivity activity;

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
