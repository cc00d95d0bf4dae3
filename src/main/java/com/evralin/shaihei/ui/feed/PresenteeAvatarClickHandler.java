/*
 * Web-bridge handler that logs an avatar click and opens the personal page for the timeline's
 * presentee, ignoring the payload.
 */
package com.evralin.shaihei.ui.feed;

import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.xg.webview.bridge.BridgeHandler;
import com.xg.webview.bridge.BridgeCallback;
import com.evralin.shaihei.ui.personal.PersonalActivity;

class PresenteeAvatarClickHandler implements BridgeHandler {
	final FeedsTimeLineActivity activity;
	PresenteeAvatarClickHandler(FeedsTimeLineActivity activity) {
		this.activity = activity;
	}
	@Override
	public void handle(String data, BridgeCallback function) {
		MobclickAgent.onEvent(activity.getApplicationContext(), "a2b_avatar_click");
		Intent intent = new Intent(activity, PersonalActivity.class);
		// An unbound presentee gets the timeline's role feeds attached before it goes into the
		// intent, so the opened page has them; a bound one is sent as is.
		if(!activity.presentee.isBound())
			activity.presentee.setAttachedFeeds(activity.roleFeeds.getItems());
		intent.putExtra("presentee", activity.presentee);
		activity.startActivity(intent);
	}
}
