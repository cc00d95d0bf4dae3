package com.evralin.shaihei.ui;

import com.xg.webview.WebViewBridge;

class WebMessageListener implements WebViewBridge.MessageHandler {
    final PullToRefreshWebFragment fragment;

    WebMessageListener(PullToRefreshWebFragment pullToRefreshWebFragment) {
        fragment = pullToRefreshWebFragment;
    }

    @Override
    public void handle(String data, WebViewBridge.MessageCallback callback) {
        // Forwards every bridge message and its reply callback unchanged to the fragment.
        fragment.onBridgeMessage(data, callback);
    }
}
