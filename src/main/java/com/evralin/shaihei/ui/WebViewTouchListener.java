/*
 * Touch listener for the accuse page's WebView that requests focus when a finger goes down and
 * otherwise leaves the event untouched.
 */
package com.evralin.shaihei.ui;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Takes focus on the first touch, even in touch mode, so the page's fields can be typed into. Returning false still
 * lets the WebView handle the event.
 */
class WebViewTouchListener implements View.OnTouchListener {
    final AccuseActivity activity;

    WebViewTouchListener(AccuseActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only the first finger's ACTION_DOWN is acted on; moves, ups and later pointer-downs fall
        // through unchanged.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.requestFocusFromTouch();
                break;
        }
        return false;
    }
}
