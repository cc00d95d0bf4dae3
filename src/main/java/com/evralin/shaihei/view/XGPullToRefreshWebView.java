/*
 * Wraps the bridged web view in a vertical pull-to-refresh container. A pull from the top is
 * allowed only while the page is scrolled to its very top. A pull from the bottom is allowed only
 * once the visible area reaches the end of the scaled page content.
 */
package com.evralin.shaihei.view;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.xg.webview.XGBridgeWebView;

/**
 * Pull-to-refresh container around a bridged web view, inflatable from XML. Pulling from the top
 * needs the page scrolled to its top, pulling from the end needs it scrolled to its bottom; the
 * owner's OnRefreshListener2 does the loading.
 */
public class XGPullToRefreshWebView extends PullToRefreshBase<XGBridgeWebView> {

    public XGPullToRefreshWebView(Context context) {
        super(context);
    }

    public XGPullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XGPullToRefreshWebView(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected XGBridgeWebView createRefreshableView(Context context, AttributeSet attrs) {
        // Only the context is passed on, so XML attributes given to this container never reach the
        // web view.
        return new XGBridgeWebView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        XGBridgeWebView webView = getRefreshableView();
        // getContentHeight is in unscaled page units, so it is multiplied by the zoom. For
        // example, 1000 × 1.5 gives 1500, and with an 800 pixel tall view the end is reached at
        // scrollY 700 or more.
        float contentHeight = (float) Math.floor(webView.getContentHeight() * webView.getScale());
        return webView.getScrollY() >= (contentHeight - webView.getHeight());
    }
}
