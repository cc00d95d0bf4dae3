/*
 * On each tick of its Timer, posts a SendProgressUpdater to the activity's UI thread; while the
 * activity is null a tick does nothing, but the timer keeps running.
 */
package com.evralin.shaihei.ui.adapter;

import com.easemob.chat.EMMessage;

import java.util.Timer;
import java.util.TimerTask;

class SendProgressTimerTask extends TimerTask {

	final ChatAdapter adapter;

	final ChatAdapter.MessageViewHolder holder;

	final EMMessage message;

	final Timer timer;

	SendProgressTimerTask(final ChatAdapter adapter,
			final ChatAdapter.MessageViewHolder holder, final EMMessage message,
			final Timer timer) {
		this.adapter = adapter;
		this.holder = holder;
		this.message = message;
		this.timer = timer;
	}

	@Override
	public void run() {
		if (adapter.activity != null) {
			adapter.activity.runOnUiThread(new SendProgressUpdater(this));
		}
	}
}
