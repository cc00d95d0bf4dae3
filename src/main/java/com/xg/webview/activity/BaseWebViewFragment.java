/*
 * Fragment form of the bridged web view base. It inflates the layout once, wires the bridge and
 * listeners, loads the subclass's URL, and returns the same view on later onCreateView calls.
 * Bridge messages are ignored unless a subclass overrides onBridgeMessage.
 */
package com.xg.webview.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xg.webview.XGBridgeWebView;
import com.xg.webview.bridge.BridgeCallback;
import com.evralin.shaihei.R;

public abstract class BaseWebViewFragment extends Fragment {

    protected View rootView;
    protected XGBridgeWebView webView;

    protected abstract String getUrl();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built only once, so the loaded page survives when the fragment's view
        // is re-created. Before reuse it is detached from any earlier parent, because a view can
        // have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_base_webview, container, false);
            webView = (XGBridgeWebView) rootView.findViewById(R.id.webview);
            initWebView();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    protected void initWebView() {
        webView.loadUrl(getUrl());
        webView.setOnLongClickListener(new FragmentLongClickListener(this));
        webView.initBridge(new FragmentBridgeCallback(this), getActivity());

        webView.setOnTouchListener(new FragmentTouchListener(this));
    }

    protected void onBridgeMessage(Object data, BridgeCallback callback) {

    }

}
