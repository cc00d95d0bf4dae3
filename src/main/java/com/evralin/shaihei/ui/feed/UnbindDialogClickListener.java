/*
 * Tracks confirm or cancel on the unbind dialog as "a2b_unbind_click" and, on confirm only, starts
 * unbinding through the timeline activity.
 */
package com.evralin.shaihei.ui.feed;

import android.content.DialogInterface;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

class UnbindDialogClickListener implements DialogInterface.OnClickListener {

    final FeedsTimeLineActivity activity;

    UnbindDialogClickListener(FeedsTimeLineActivity fta) {
        activity = fta;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Buttons other than positive and negative are neither tracked nor acted on.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            trackClick("confirm");
            activity.unbindRole();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            trackClick("cancel");
        }
    }

    private void trackClick(String type) {
        HashMap<String, String> params = new HashMap<String, String>(1);
        params.put("type", type);
        MobclickAgent.onEvent(activity.getApplicationContext(), "a2b_unbind_click", params);
    }
}
