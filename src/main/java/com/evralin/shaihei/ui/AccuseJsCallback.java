/*
 * Bridge handler bound to an AccuseActivity. handle never calls the BridgeCallback, so the page
 * gets no reply.
 */
package com.evralin.shaihei.ui;

import com.xg.webview.bridge.BridgeCallback;
import com.xg.webview.bridge.BridgeHandler;

/**
 * The accuse page's default bridge handler: its calls that name no handler of their own are ignored.
 */
class AccuseJsCallback implements BridgeHandler {
    final AccuseActivity activity;

    AccuseJsCallback(AccuseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handle(String data, BridgeCallback callback) {
    }
}
