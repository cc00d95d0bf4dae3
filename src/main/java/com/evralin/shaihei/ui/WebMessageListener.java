/*
 * Bridge handler that passes each message from the web page, together with its reply callback,
 * unchanged to the fragment's onBridgeMessage.
 */
package com.evralin.shaihei.ui;

import com.xg.webview.bridge.BridgeCallback;
import com.xg.webview.bridge.BridgeHandler;

class WebMessageListener implements BridgeHandler {
    final PullToRefreshWebFragment fragment;

    WebMessageListener(PullToRefreshWebFragment pullToRefreshWebFragment) {
        fragment = pullToRefreshWebFragment;
    }

    @Override
    public void handle(String data, BridgeCallback callback) {
        fragment.onBridgeMessage(data, callback);
    }
}
