/*
 * Clickable text span that, while the adapter has an activity, logs a reinvite analytics event and
 * asks the conversation to invite its last person again.
 */
package com.evralin.shaihei.ui.adapter;

import android.text.style.ClickableSpan;
import android.view.View;

class ReinviteSpan extends ClickableSpan {

	final ChatAdapter adapter;

	ReinviteSpan(final ChatAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(final View widget) {
		if (adapter.activity == null) {
			return;
		}

		com.umeng.analytics.MobclickAgent.onEvent(adapter.activity.getApplicationContext(),
				"chat_reinvite_click");
		adapter.conversation.inviteLastPersonAgain();
	}
}
