/*
 * Forwards each bridge message and its reply callback from the web view bridge to the owning
 * fragment's onBridgeMessage hook.
 */
package com.xg.webview.activity;

import com.xg.webview.bridge.BridgeCallback;
import com.xg.webview.bridge.BridgeHandler;

class FragmentBridgeCallback implements BridgeHandler {

    FragmentBridgeCallback(BaseWebViewFragment fragment) {

        this.fragment = fragment;
    }

    final BaseWebViewFragment fragment;

    @Override
    public void handle(String data, BridgeCallback callback) {
        fragment.onBridgeMessage(data, callback);
    }
}
