/*
 * Forwards clicks on the feed image itself to onChangePhotoClick, so tapping the picture also
 * opens the picker.
 */
package com.evralin.shaihei.ui.feed;

import android.view.View;

class FeedImageClickListener implements View.OnClickListener {
	final SendFeedFragment_ fragment;

	FeedImageClickListener(SendFeedFragment_ fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.onChangePhotoClick(view);
	}
}
