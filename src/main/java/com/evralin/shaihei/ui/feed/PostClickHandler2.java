package com.evralin.shaihei.ui.feed;

import com.umeng.analytics.MobclickAgent;
import com.xg.webview.JsBridge;

class PostClickHandler2 implements JsBridge.MessageHandler {
    final FeedsTimeLineActivity activity;

    PostClickHandler2(FeedsTimeLineActivity fta) {
        activity = fta;
    }

    @Override
    public void handle(String data, JsBridge.ResponseCallback callback) {
        // The data argument is ignored and no response is sent back. The event is logged after
        // sendFeed.
        activity.sendFeed();
        MobclickAgent.onEvent(activity.getApplicationContext(), "a2b_post_click");
    }
}
