/*
 * Polled on the UI thread by SendProgressTimerTask, it shows the message's send percentage on
 * every tick. On SUCCESS it hides the progress views. On FAIL it also reveals the failure view and
 * shows the send_img_fail toast. Either final status cancels the timer, which ends the polling.
 */
package com.evralin.shaihei.ui.adapter;

import android.view.View;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.evralin.shaihei.R;

class SendProgressUpdater implements Runnable {

	final SendProgressTimerTask task;

	SendProgressUpdater(final SendProgressTimerTask task) {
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

			Toast.makeText(task.adapter.activity, R.string.send_img_fail,
					Toast.LENGTH_SHORT).show();
			task.timer.cancel();
		}
	}
}
