/*
 * Consumes every long click on the fragment's web view by returning true, so the default
 * long-press behavior does not run.
 */
package com.xg.webview.activity;

import android.view.View;

class FragmentLongClickListener implements View.OnLongClickListener {
    FragmentLongClickListener(BaseWebViewFragment fragment) {
        this.fragment = fragment;
    }

    final BaseWebViewFragment fragment;

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
