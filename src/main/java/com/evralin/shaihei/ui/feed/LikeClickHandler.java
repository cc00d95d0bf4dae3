/*
 * Web-bridge handler for a like tap on the timeline: it logs the event, turns the JSON payload
 * into a feed and toggles that feed's like state.
 */
package com.evralin.shaihei.ui.feed;

import com.xg.webview.bridge.BridgeHandler;
import com.xg.webview.bridge.BridgeCallback;
import com.evralin.shaihei.models.Feed;
import com.evralin.shaihei.util.ShareHelper;

class LikeClickHandler implements BridgeHandler {
	final FeedsTimeLineActivity activity;
	LikeClickHandler(FeedsTimeLineActivity activity) {
		this.activity = activity;
	}
	@Override
	public void handle(String data, BridgeCallback function) {
		ShareHelper.logEvent(activity.getApplicationContext(), "feed_like_click", null, null, "timeline");
		Feed feed = activity.getFeedFromJson(data);
		// A payload that yields no feed is dropped after logging.
		if(feed != null ) 
			feed.toggleLikeState(activity.getApplicationContext(), activity);
	}
}
