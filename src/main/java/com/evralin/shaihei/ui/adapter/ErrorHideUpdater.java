/*
 * Runs on the UI thread after a send error and hides its callback's progress view.
 */
package com.evralin.shaihei.ui.adapter;

import android.view.View;

class ErrorHideUpdater implements Runnable {

	final SendStatusCallback callback;

	ErrorHideUpdater(final SendStatusCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.holder.progressView.setVisibility(View.INVISIBLE);
	}

}
