package com.evralin.shaihei.ui;

import android.view.View;

/**
 * used to finish current splash in about-us mode
 */
class FinishClickListener implements View.OnClickListener {
    final Splash splash;

    FinishClickListener(Splash splash) {
        this.splash = splash;
    }

    @Override
    public void onClick(View v) {
        // Closes the splash without storing the version code.
        splash.finish();
    }
}
