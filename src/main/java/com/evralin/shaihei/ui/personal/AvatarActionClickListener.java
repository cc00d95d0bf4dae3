/*
 * Click listener that passes every click, with its view, to the avatar fragment's onSchoolClick.
 */
package com.evralin.shaihei.ui.personal;

import android.view.View;

class AvatarActionClickListener implements View.OnClickListener {
	final PersonalAvatarFragment_ fragment;
	
	AvatarActionClickListener(PersonalAvatarFragment_ fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.onSchoolClick(view);
	}
}
