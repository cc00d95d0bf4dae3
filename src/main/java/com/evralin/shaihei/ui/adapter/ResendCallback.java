/*
 * Send callback for a resent message. Success and error both call updateSendStatus with the same
 * message and holder, so the row is redrawn from the message's final status; progress reports are
 * ignored.
 */
package com.evralin.shaihei.ui.adapter;

import com.easemob.EMCallBack;
import com.easemob.chat.EMMessage;

class ResendCallback implements EMCallBack {

	final ChatAdapter adapter;

	final EMMessage message;

	final ChatAdapter.MessageViewHolder holder;

	ResendCallback(final ChatAdapter adapter, final EMMessage message,
			final ChatAdapter.MessageViewHolder holder) {
		this.adapter = adapter;
		this.message = message;
		this.holder = holder;
	}

	@Override
	public void onSuccess() {
		adapter.updateSendStatus(message, holder);
	}

	@Override
	public void onProgress(final int i, final String s) {

	}

	@Override
	public void onError(final int i, final String s) {
		adapter.updateSendStatus(message, holder);
	}
}
