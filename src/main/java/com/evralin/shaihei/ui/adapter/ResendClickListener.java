/*
 * Click listener on a message row's resend control. A click opens a confirm dialog with OK and
 * cancel buttons, and ResendConfirmListener carries this message and holder to the resend, which
 * runs only on OK.
 */
package com.evralin.shaihei.ui.adapter;

import android.view.View;

import com.easemob.chat.EMMessage;
import com.evralin.shaihei.R;
import com.evralin.shaihei.util.DialogHelper;

class ResendClickListener implements View.OnClickListener {

	final ChatAdapter adapter;

	final EMMessage message;

	final ChatAdapter.MessageViewHolder holder;

	ResendClickListener(final ChatAdapter adapter, final EMMessage message,
			final ChatAdapter.MessageViewHolder holder) {
		this.adapter = adapter;
		this.message = message;
		this.holder = holder;
	}

	@Override
	public void onClick(final View v) {
		// resend
		DialogHelper.showConfirmDialog(adapter.activity,
				R.string.resend_msg, android.R.string.ok,
				android.R.string.cancel,
				new ResendConfirmListener(this));
	}
}
