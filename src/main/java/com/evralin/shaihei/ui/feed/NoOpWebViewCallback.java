package com.evralin.shaihei.ui.feed;

import com.xg.webview.JsBridge;

/**
 * 忽略收到的消息, 不做任何处理
 *
 */
class NoOpWebViewCallback implements JsBridge.MessageHandler {

    final FeedsTimeLineActivity activity;

    NoOpWebViewCallback(FeedsTimeLineActivity fta) {
        activity = fta;
    }

    /**
     * No reply goes back through callback, so the page gets no response.
     */
    @Override
    public void handle(String data, JsBridge.ResponseCallback callback) {
    }
}
