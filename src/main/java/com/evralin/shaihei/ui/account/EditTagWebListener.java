/*
 * A bridge handler bound to an EditTagActivity; its handle method ignores the incoming data and
 * never calls the callback.
 */
package com.evralin.shaihei.ui.account;

import com.xg.webview.bridge.BridgeCallback;
import com.xg.webview.bridge.BridgeHandler;

class EditTagWebListener implements BridgeHandler{
    final EditTagActivity activity;
    EditTagWebListener(EditTagActivity activity){ this.activity = activity; }
    @Override
    public void handle(String data, BridgeCallback callback) {
    }
  }
