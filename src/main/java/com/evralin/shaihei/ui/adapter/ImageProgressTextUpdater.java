/*
 * UI-thread action that writes the progress as a percentage into the callback's holder; for
 * example, 42 becomes "42%".
 */
package com.evralin.shaihei.ui.adapter;

class ImageProgressTextUpdater implements Runnable {

	final ImageSendCallback callback;
	final int progress;

	ImageProgressTextUpdater(final ImageSendCallback callback,
			final int progress) {
		this.callback = callback;
		this.progress = progress;
	}

	@Override
	public void run() {
		callback.holder.progressText.setText(progress + "%");
	}
}
