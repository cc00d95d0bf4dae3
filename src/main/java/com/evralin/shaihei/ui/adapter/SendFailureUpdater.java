/*
 * UI-thread action after a send completes. It hides the progress text for video messages, logs the
 * status, and shows a short failure toast when the status is FAIL. It always refreshes the adapter
 * so rows rebind with the new status.
 */
package com.evralin.shaihei.ui.adapter;

import android.view.View;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.easemob.util.EMLog;

class SendFailureUpdater implements Runnable {

	final ChatAdapter adapter;

	final EMMessage message;

	final ChatAdapter.MessageViewHolder holder;

	SendFailureUpdater(final ChatAdapter adapter, final EMMessage message,
			final ChatAdapter.MessageViewHolder holder) {
		this.adapter = adapter;
		this.message = message;
		this.holder = holder;
	}

	@Override
	public void run() {
		if (message.getType() == EMMessage.Type.VIDEO) {
			holder.progressText.setVisibility(View.GONE);
		}
		
		EMLog.d("jianren", "message status : " + message.status);
		if (message.status != EMMessage.Status.SUCCESS
				&& message.status == EMMessage.Status.FAIL) {
			Toast.makeText(adapter.activity, "发送失败",
					Toast.LENGTH_SHORT).show();
		}

		adapter.notifyDataSetChanged();
	}
}
