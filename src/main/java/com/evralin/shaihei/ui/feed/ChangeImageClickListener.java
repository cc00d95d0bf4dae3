/*
 * Forwards clicks on the change-image view to the fragment's photo-picker handler,
 * onChangePhotoClick.
 */
package com.evralin.shaihei.ui.feed;

import android.view.View;

class ChangeImageClickListener implements View.OnClickListener {
	final SendFeedFragment_ fragment;

	ChangeImageClickListener(SendFeedFragment_ fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.onChangePhotoClick(view);
	}
}
