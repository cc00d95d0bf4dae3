/*
 * A bridge handler bound to a ChooseConstellationActivity; its handle method ignores the incoming
 * data and never invokes the supplied callback.
 */
package com.evralin.shaihei.ui.account;

import com.xg.webview.bridge.BridgeCallback;
import com.xg.webview.bridge.BridgeHandler;

class ChooseConstellationWebListener implements BridgeHandler{
    final ChooseConstellationActivity activity;
    ChooseConstellationWebListener(ChooseConstellationActivity activity){
      this.activity = activity;
    }
    @Override
    public void handle(String data, BridgeCallback callback) {
    }

  }
