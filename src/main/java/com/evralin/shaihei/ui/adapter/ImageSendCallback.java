/*
 * Send callback whose results appear in a ChatAdapter row. Progress for image messages is posted
 * as percentage text, and success posts ImageSendSuccessUpdater. All UI work goes through
 * runOnUiThread and is skipped when the adapter has no activity.
 */
package com.evralin.shaihei.ui.adapter;

import com.easemob.EMCallBack;
import com.easemob.chat.EMMessage;

class ImageSendCallback implements EMCallBack {

	final ChatAdapter adapter;
	final EMMessage message;
	final ChatAdapter.MessageViewHolder holder;

	ImageSendCallback(final ChatAdapter adapter, final EMMessage message,
			final ChatAdapter.MessageViewHolder holder) {
		this.adapter = adapter;
		this.message = message;
		this.holder = holder;
	}

	@Override
	public void onSuccess() {
		if (adapter.activity != null) {
			adapter.activity.runOnUiThread(new ImageSendSuccessUpdater(this));
		}
	}

	@Override
	public void onError(final int code, final String error) {
	}

	@Override
	public void onProgress(final int progress, final String status) {
		// Non-image messages get no progress text.
		if (message.getType() == EMMessage.Type.IMAGE) {
			// 更新进度
			if (adapter.activity != null) {
				adapter.activity
						.runOnUiThread(new ImageProgressTextUpdater(this, progress));
			}
		}
	}
}
