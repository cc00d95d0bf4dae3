/*
 * Records an analytics event for the positive or negative button of the cancel-hidden dialog and,
 * on confirm only, asks the detail activity to show the feed again.
 */
package com.evralin.shaihei.ui.feed;

import android.content.DialogInterface;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

class CancelHiddenDialogClickListener implements DialogInterface.OnClickListener {

    final FeedDetailActivity activity;

    CancelHiddenDialogClickListener(FeedDetailActivity fda) {
        activity = fda;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Other buttons, such as neutral, are neither tracked nor acted on.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            trackClick("confirm");
            activity.showFeed();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            trackClick("cancel");
        }
    }

    private void trackClick(String type) {
        // A one-entry map whose "type" value tells confirm from cancel in the
        // "feedDetail_cancelHidden_click" event.
        HashMap<String, String> params = new HashMap<String, String>(1);
        params.put("type", type);
        MobclickAgent.onEvent(activity.getApplicationContext(),
                "feedDetail_cancelHidden_click", params);
    }
}
