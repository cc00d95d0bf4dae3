/*
 * Click listener that passes every click, with its view, to the avatar fragment's onIdClick.
 */
package com.evralin.shaihei.ui.personal;

import android.view.View;

class AvatarPickClickListener implements View.OnClickListener {
	final PersonalAvatarFragment_ fragment;
	
	AvatarPickClickListener(PersonalAvatarFragment_ fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.onIdClick(view);
	}
}
