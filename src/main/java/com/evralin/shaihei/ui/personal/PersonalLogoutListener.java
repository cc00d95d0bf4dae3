/*
 * Dialog button listener that calls the fragment's requestFollow only when the positive button is
 * pressed. Other buttons do nothing.
 */
package com.evralin.shaihei.ui.personal;

import android.content.DialogInterface;

class PersonalLogoutListener implements DialogInterface.OnClickListener {
	
	final PersonalFragment fragment;
	
	PersonalLogoutListener(PersonalFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which == DialogInterface.BUTTON_POSITIVE) {
			fragment.requestFollow();
		}
	}
}
