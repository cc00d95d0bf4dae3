/*
 * Web-bridge handler that starts the timeline's send-feed flow and then logs a post-click event;
 * the bridge payload and callback are not used.
 */
package com.evralin.shaihei.ui.feed;

import com.umeng.analytics.MobclickAgent;
import com.xg.webview.bridge.BridgeHandler;
import com.xg.webview.bridge.BridgeCallback;

class PostClickHandler implements BridgeHandler {
	final FeedsTimeLineActivity activity;
	PostClickHandler(FeedsTimeLineActivity activity) {
		this.activity = activity;
	}
	@Override
	public void handle(String data, BridgeCallback function) {
		activity.sendFeed();
		MobclickAgent.onEvent(activity.getApplicationContext(), "a2b_post_click");
	}
}
