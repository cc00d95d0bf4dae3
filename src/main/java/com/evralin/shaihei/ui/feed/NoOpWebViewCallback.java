/*
 * Bridge handler that ignores the data of every message and never invokes the callback.
 */
package com.evralin.shaihei.ui.feed;

import com.xg.webview.bridge.BridgeCallback;
import com.xg.webview.bridge.BridgeHandler;

/**
 * 忽略收到的消息, 不做任何处理
 *
 */
class NoOpWebViewCallback implements BridgeHandler {

    final FeedsTimeLineActivity activity;

    NoOpWebViewCallback(FeedsTimeLineActivity fta) {
        activity = fta;
    }

    @Override
    public void handle(String data, BridgeCallback callback) {
    }
}
