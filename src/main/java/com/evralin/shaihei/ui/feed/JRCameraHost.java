/*
 * Holds the JRCameraFragment and the Activity passed to its constructor in final fields, and
 * implements com.c.a.a.b_2 with no methods of its own.
 */
package com.evralin.shaihei.ui.feed;

import android.app.Activity;

/**
 * The camera view's host for JRCameraFragment; it holds the fragment and its activity.
 */
class JRCameraHost implements com.c.a.a.b_2 {

    final JRCameraFragment fragment;
    final Activity activity;

    JRCameraHost(JRCameraFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }
}
