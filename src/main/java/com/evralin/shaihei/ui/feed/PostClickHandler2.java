/*
 * Bridge handler for the post button in the timeline web view. It starts sending a feed through
 * the activity, then logs an "a2b_post_click" event. The message data is not read.
 */
package com.evralin.shaihei.ui.feed;

import com.umeng.analytics.MobclickAgent;
import com.xg.webview.bridge.BridgeCallback;
import com.xg.webview.bridge.BridgeHandler;

class PostClickHandler2 implements BridgeHandler {
    final FeedsTimeLineActivity activity;

    PostClickHandler2(FeedsTimeLineActivity fta) {
        activity = fta;
    }

    @Override
    public void handle(String data, BridgeCallback callback) {
        activity.sendFeed();
        MobclickAgent.onEvent(activity.getApplicationContext(), "a2b_post_click");
    }
}
