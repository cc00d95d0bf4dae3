/*
 * Send callback that manages only the row's progress view, on the UI thread and only while the
 * adapter has an activity. Success hides the view and refreshes the adapter, error only hides it,
 * and progress reports are ignored.
 */
package com.evralin.shaihei.ui.adapter;

import com.easemob.EMCallBack;

class SendStatusCallback implements EMCallBack {

	final ChatAdapter adapter;

	final ChatAdapter.MessageViewHolder holder;

	SendStatusCallback(final ChatAdapter adapter,
			final ChatAdapter.MessageViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onSuccess() {
		if (adapter.activity != null) {
			adapter.activity.runOnUiThread(new SuccessHideUpdater(this));
		}
	}

	@Override
	public void onProgress(final int progress, final String status) {
	}

	@Override
	public void onError(final int code, final String error) {
		if (adapter.activity != null) {
			adapter.activity.runOnUiThread(new ErrorHideUpdater(this));
		}
	}
}
