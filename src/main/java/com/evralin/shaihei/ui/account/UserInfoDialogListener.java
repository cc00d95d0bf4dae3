/*
 * Handles a two-button dialog on the user info screen: the positive button saves through
 * saveUserInfo, and the negative button closes the screen without saving.
 */
package com.evralin.shaihei.ui.account;

import android.content.DialogInterface;

class UserInfoDialogListener implements DialogInterface.OnClickListener {
	
	final UserInfoActivity activity;
	
	UserInfoDialogListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			activity.saveUserInfo();
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			activity.finish();
		}
	}

}
