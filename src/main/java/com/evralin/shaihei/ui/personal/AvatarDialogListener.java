/*
 * Dialog button listener that calls the fragment's toggleFollow only when the positive button is
 * pressed. Any other button does nothing.
 */
package com.evralin.shaihei.ui.personal;

import android.content.DialogInterface;

class AvatarDialogListener implements DialogInterface.OnClickListener {
	
	final PersonalAvatarFragment fragment;
	
	AvatarDialogListener(PersonalAvatarFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which == DialogInterface.BUTTON_POSITIVE) {
			fragment.toggleFollow();
		}
	}
}
