/*
 * Tracks confirm or cancel on the hide-feed dialog as "feedDetail_hidden_click" and, on confirm
 * only, asks the detail activity to hide the feed.
 */
package com.evralin.shaihei.ui.feed;

import android.content.DialogInterface;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

class HiddenDialogClickListener implements DialogInterface.OnClickListener {

    final FeedDetailActivity activity;

    HiddenDialogClickListener(FeedDetailActivity fda) {
        activity = fda;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Other buttons are neither tracked nor acted on.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            trackClick("confirm");
            activity.hideFeed();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            trackClick("cancel");
        }
    }

    private void trackClick(String type) {
        // Initial capacity 1 fits the single "type" entry.
        HashMap<String, String> params = new HashMap<String, String>(1);
        params.put("type", type);
        MobclickAgent.onEvent(activity.getApplicationContext(),
                "feedDetail_hidden_click", params);
    }
}
