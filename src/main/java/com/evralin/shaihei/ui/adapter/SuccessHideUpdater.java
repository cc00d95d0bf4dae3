/*
 * UI-thread action after a successful send: it hides the progress view but keeps its space, then
 * refreshes the whole adapter.
 */
package com.evralin.shaihei.ui.adapter;

import android.view.View;

class SuccessHideUpdater implements Runnable {

	final SendStatusCallback callback;

	SuccessHideUpdater(final SendStatusCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.holder.progressView.setVisibility(View.INVISIBLE);
		callback.adapter.notifyDataSetChanged();
	}
}
