/*
 * Forwards each bridge message and its reply callback from the web view bridge to the owning
 * activity's onBridgeMessage hook.
 */
package com.xg.webview.activity;

import com.xg.webview.bridge.BridgeCallback;
import com.xg.webview.bridge.BridgeHandler;

class ActivityBridgeCallback implements BridgeHandler {

    ActivityBridgeCallback(BaseWebViewActivity activity) {
        this.activity = activity;
    }

    final BaseWebViewActivity activity;

    @Override
    public void handle(String data, BridgeCallback callback) {
        activity.onBridgeMessage(data, callback);
    }
}
