/*
 * Click listener that passes every click, with its view, to the avatar fragment's onAvatarClick.
 */
package com.evralin.shaihei.ui.personal;

import android.view.View;

class AvatarCameraClickListener implements View.OnClickListener {
	final PersonalAvatarFragment_ fragment;
	
	AvatarCameraClickListener(PersonalAvatarFragment_ fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.onAvatarClick(view);
	}
}
