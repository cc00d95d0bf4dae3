/*
 * Passes the string that comes back through the web view bridge straight to
 * ChooseConstellationActivity.finishWithResult, which decides what happens next.
 */
package com.evralin.shaihei.ui.account;

import com.xg.webview.bridge.BridgeCallback;

class ChooseConstellationJsCallback implements BridgeCallback{
    final ChooseConstellationActivity activity;
    ChooseConstellationJsCallback(ChooseConstellationActivity activity){
      this.activity = activity;
    }
    @Override
    public void onCallback(String constellation) {
      activity.finishWithResult(constellation);
    }
  }
