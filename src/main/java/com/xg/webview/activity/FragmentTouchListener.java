/*
 * On each touch-down, asks the touched view to take focus in touch mode. It then returns false, so
 * the event still reaches the view's own touch handling.
 */
package com.xg.webview.activity;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class FragmentTouchListener implements View.OnTouchListener {
    FragmentTouchListener(BaseWebViewFragment fragment) {
        this.fragment = fragment;
    }

    final BaseWebViewFragment fragment;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.requestFocusFromTouch();
                break;
        }
        return false;
    }
}
