/*
 * Sets up a bridged web view for subclasses. onCreate sets the shared layout, and initWebView
 * finds the web view, attaches the long-click, bridge and touch handlers, and loads the URL from
 * getUrl. Bridge messages arrive in onBridgeMessage, which ignores them unless a subclass
 * overrides it.
 */
package com.xg.webview.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.xg.webview.XGBridgeWebView;
import com.xg.webview.bridge.BridgeCallback;
import com.evralin.shaihei.R;

public abstract class BaseWebViewActivity extends AppCompatActivity {

    protected XGBridgeWebView webView;

    protected abstract String getUrl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_webview);
        initWebView();
    }

    private void initWebView() {
        webView = (XGBridgeWebView) findViewById(R.id.webview);
        webView.setOnLongClickListener(new ActivityLongClickListener(this));
        webView.initBridge(new ActivityBridgeCallback(this), this);
        webView.loadUrl(getUrl());
        webView.setOnTouchListener(new ActivityTouchListener(this));

    }

    protected void onBridgeMessage(Object arg, BridgeCallback callback) {

    }



}
