/*
 * Dialog listener that asks the timeline activity to share the timeline when the positive button
 * is pressed. Negative and other buttons trigger nothing.
 */
package com.evralin.shaihei.ui.feed;

import android.content.DialogInterface;

class TimelineConfirmClickListener implements DialogInterface.OnClickListener {

    final FeedsTimeLineActivity activity;

    TimelineConfirmClickListener(FeedsTimeLineActivity fta) {
        activity = fta;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.shareTimeline();
        }
    }
}
