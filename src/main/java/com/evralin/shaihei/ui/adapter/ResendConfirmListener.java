/*
 * Dialog button listener that resends its parent's message into its parent's holder only when the
 * positive button is pressed; any other button does nothing here.
 */
package com.evralin.shaihei.ui.adapter;

import android.content.DialogInterface;

class ResendConfirmListener implements DialogInterface.OnClickListener {

	final ResendClickListener parent;

	ResendConfirmListener(final ResendClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			parent.adapter.resendMessage(parent.message, parent.holder);
		}
	}
}
