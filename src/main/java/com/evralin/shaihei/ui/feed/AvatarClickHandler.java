/*
 * Web-bridge handler that logs an avatar-click event and opens the personal page for the
 * timeline's presenter; the bridge data and callback are ignored, so every call has the same
 * effect.
 */
package com.evralin.shaihei.ui.feed;

import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.xg.webview.bridge.BridgeHandler;
import com.xg.webview.bridge.BridgeCallback;
import com.evralin.shaihei.ui.personal.PersonalActivity;

class AvatarClickHandler implements BridgeHandler {
	final FeedsTimeLineActivity activity;
	AvatarClickHandler(FeedsTimeLineActivity activity) {
		this.activity = activity;
	}
	@Override
	public void handle(String data, BridgeCallback function) {
		MobclickAgent.onEvent(activity.getApplicationContext(), "a2b_avatar_click");
		Intent intent = new Intent(activity, PersonalActivity.class);
		intent.putExtra("presenter", activity.presenter);
		activity.startActivity(intent);
	}
}
