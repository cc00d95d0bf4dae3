/*
 * Dialog listener that deletes the feed through the detail activity when the positive button is
 * pressed. Other buttons trigger nothing here.
 */
package com.evralin.shaihei.ui.feed;

import android.content.DialogInterface;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener {

    final FeedDetailActivity activity;

    ConfirmDialogClickListener(FeedDetailActivity fda) {
        activity = fda;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.deleteFeed();
        }
    }
}
