/*
 * Clickable text span in a chat. When the conversation's greet role is not yet bound and the
 * activity exists, a click logs an analytics event and opens InviteActivity for a result, passing
 * the role as the bindingRole extra.
 */
package com.evralin.shaihei.ui.adapter;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.evralin.shaihei.ui.bind.InviteActivity;

class InviteSpan extends ClickableSpan {

	final ChatAdapter adapter;

	InviteSpan(final ChatAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(final View widget) {
		if (adapter.conversation.getGreet().getRole().isBound()) {
			return;
		}

		if (adapter.activity == null) {
			return;
		}

		com.umeng.analytics.MobclickAgent.onEvent(adapter.activity.getApplicationContext(),
				"chat_invite_click");
		final Intent intent = new Intent(adapter.activity, InviteActivity.class);
		intent.putExtra("bindingRole", adapter.conversation
				.getGreet().getRole());
		adapter.activity.startActivityForResult(intent, 17);
	}
}
