/*
 * Polled on the UI thread by ImageProgressTimerTask, it shows the message's current send
 * percentage. When the status becomes SUCCESS or FAIL, it hides the progress views, shows the
 * failure view on FAIL only, and cancels the timer so the polling stops.
 */
package com.evralin.shaihei.ui.adapter;

import android.view.View;

import com.easemob.chat.EMMessage;

class ImageProgressUpdater implements Runnable {

	final ImageProgressTimerTask task;

	ImageProgressUpdater(final ImageProgressTimerTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.holder.progressView.setVisibility(View.VISIBLE);
		task.holder.progressText.setVisibility(View.VISIBLE);
		task.holder.progressText.setText(task.message.progress + "%");
		if (task.message.status == EMMessage.Status.SUCCESS) {
			// file send success
			task.holder.progressView.setVisibility(View.GONE);
			task.holder.progressText.setVisibility(View.GONE);
			task.timer.cancel();

		} else if (task.message.status == EMMessage.Status.FAIL) {

			// file send fail
			task.holder.progressView.setVisibility(View.GONE);
			task.holder.progressText.setVisibility(View.GONE);
			task.holder.failureView.setVisibility(View.VISIBLE);
			task.timer.cancel();
		}
	}
}
