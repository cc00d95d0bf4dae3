/*
 * Click listener that passes every click, with its view, to the avatar fragment's onQrCodeClick.
 */
package com.evralin.shaihei.ui.personal;

import android.view.View;

class AvatarSaveClickListener implements View.OnClickListener {
	final PersonalAvatarFragment_ fragment;
	
	AvatarSaveClickListener(PersonalAvatarFragment_ fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.onQrCodeClick(view);
	}
}
