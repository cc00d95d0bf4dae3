package com.evralin.shaihei.ui.account;

import com.xg.webview.bridge.JsCallback;

/**
 * Receives the constellation chosen in the web page and finishes the activity with it.
 */
class ChooseConstellationJsCallback implements JsCallback{
    final ChooseConstellationActivity activity;
    ChooseConstellationJsCallback(ChooseConstellationActivity activity){
      this.activity = activity;
    }
    @Override
    public void onCallback(String constellation) {
      activity.finishWithResult(constellation);
    }
  }
