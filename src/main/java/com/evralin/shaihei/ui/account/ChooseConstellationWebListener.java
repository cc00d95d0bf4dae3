package com.evralin.shaihei.ui.account;

import com.xg.webview.bridge.JsCallback;
import com.xg.webview.bridge.JsHandler;

/**
 * Bridge handler for calls from the page; it accepts the data and does nothing with it.
 */
class ChooseConstellationWebListener implements JsHandler{
    final ChooseConstellationActivity activity;
    ChooseConstellationWebListener(ChooseConstellationActivity activity){
      this.activity = activity;
    }
    @Override
    public void handle(String data, JsCallback callback) {
    }

  }
