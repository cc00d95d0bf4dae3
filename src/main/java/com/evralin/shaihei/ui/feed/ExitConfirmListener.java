/*
 * Answers the give-up-editing dialog: only the positive button finishes the send screen, and it
 * sets no result; any other button leaves editing open.
 */
package com.evralin.shaihei.ui.feed;

import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener {
	final SendFeedActivity activity;
	ExitConfirmListener(SendFeedActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			activity.finish();
		}
	}
}
