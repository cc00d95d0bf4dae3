/*
 * Hosts a bridged WebView inside a pull-to-refresh wrapper that is built in onCreateView and loads
 * the address the subclass supplies. The long-press and message listeners are both given this
 * fragment, and onBridgeMessage is the hook that subclasses override. setRefreshMode changes the
 * pull directions later.
 */
package com.evralin.shaihei.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.xg.webview.XGBridgeWebView;
import com.xg.webview.bridge.BridgeCallback;
import com.evralin.shaihei.view.XGPullToRefreshWebView;

/**
 * A bridged web page inside a pull-to-refresh container. refreshView and webView are set once onCreateView has run;
 * the subclass gives the page's url, listens for the pulls and answers the page's messages.
 */
public abstract class PullToRefreshWebFragment extends Fragment {

    protected XGPullToRefreshWebView refreshView;
    protected XGBridgeWebView webView;

    /**
     * Read once, during onCreateView, so the value must be ready before the view is created.
     */
    protected abstract String getUrl();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Mode.BOTH allows pulling from both the top and the bottom until a subclass narrows it
        // through setRefreshMode.
        refreshView = new XGPullToRefreshWebView(getActivity(), Mode.BOTH);
        webView = refreshView.getRefreshableView();
        webView.setOnLongClickListener(new WebLongClickListener(this));
        // The bridge is set up before loadUrl, so it already exists when the page starts loading.
        webView.initBridge(new WebMessageListener(this), getActivity());
        webView.loadUrl(getUrl());
        return refreshView;
    }

    protected void setRefreshMode(Mode mode) {
        refreshView.setMode(mode);
    }

    /**
     * By default the page's messages are ignored.
     */
    protected void onBridgeMessage(String data, BridgeCallback callback) {
    }
}
