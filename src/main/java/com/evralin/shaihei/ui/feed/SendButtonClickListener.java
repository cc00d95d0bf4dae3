/*
 * Handles taps on the send button placed in the action bar: it logs the same send event as the
 * menu path, then calls sendFeed.
 */
package com.evralin.shaihei.ui.feed;

import android.view.View;

import com.umeng.analytics.MobclickAgent;

class SendButtonClickListener implements View.OnClickListener {
	final SendFeedFragment fragment;
	SendButtonClickListener(SendFeedFragment f) {
		super();
		fragment = f;
	}
	@Override
	public void onClick(View v) {
		MobclickAgent.onEvent(fragment.getActivity().getApplicationContext(), "sendFeed_send_click");
		fragment.sendFeed();
	}
}
