/*
 * On each tick of its Timer, posts an ImageProgressUpdater to the adapter's activity UI thread; a
 * tick does nothing while the activity is null.
 */
package com.evralin.shaihei.ui.adapter;

import com.easemob.chat.EMMessage;

import java.util.Timer;
import java.util.TimerTask;

class ImageProgressTimerTask extends TimerTask {

	final ChatAdapter adapter;

	final ChatAdapter.MessageViewHolder holder;

	final EMMessage message;

	/**
	 * Kept so the updater can cancel the polling once the message settles.
	 */
	final Timer timer;

	ImageProgressTimerTask(final ChatAdapter adapter,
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
			adapter.activity.runOnUiThread(new ImageProgressUpdater(this));
		}
	}
}
