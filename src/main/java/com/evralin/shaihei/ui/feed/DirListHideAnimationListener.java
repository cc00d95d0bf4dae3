/*
 * Waits for the end of an animation before setting the activity's dirListView to GONE, so the list
 * stays visible while it slides out. The start and repeat callbacks do nothing.
 */
package com.evralin.shaihei.ui.feed;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the album list once its slide-out animation has ended.
 */
class DirListHideAnimationListener implements Animation.AnimationListener {
    final SelectPictureActivity activity;

    DirListHideAnimationListener(SelectPictureActivity spa) {
        activity = spa;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.dirListView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
