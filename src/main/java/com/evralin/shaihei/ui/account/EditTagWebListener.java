package com.evralin.shaihei.ui.account;

import com.xg.webview.bridge.JsCallback;
import com.xg.webview.bridge.JsHandler;

/**
 * Bridge handler for calls from the page; incoming data is accepted and ignored.
 */
class EditTagWebListener implements JsHandler{
    final EditTagActivity activity;
    EditTagWebListener(EditTagActivity activity){ this.activity = activity; }
    @Override
    public void handle(String data, JsCallback callback) {
    }
  }
