/*
 * Runs on the UI thread after a successful send: it hides the progress views for image messages
 * only, then always refreshes the adapter so every row rebinds.
 */
package com.evralin.shaihei.ui.adapter;

import android.view.View;

import com.easemob.chat.EMMessage;

class ImageSendSuccessUpdater implements Runnable {

	final ImageSendCallback callback;

	ImageSendSuccessUpdater(final ImageSendCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		if (callback.message.getType() == EMMessage.Type.IMAGE) {
			callback.holder.progressView.setVisibility(View.GONE);
			callback.holder.progressText.setVisibility(View.GONE);
		}

		// update ui
		callback.adapter.notifyDataSetChanged();
	}
}
