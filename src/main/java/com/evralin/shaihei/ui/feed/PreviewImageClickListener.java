/*
 * Forwards clicks on its view to the preview fragment's onRetakeClicked handler.
 */
package com.evralin.shaihei.ui.feed;

import android.view.View;

class PreviewImageClickListener implements View.OnClickListener {
	final PreviewFragment_ fragment;

	PreviewImageClickListener(PreviewFragment_ fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.onRetakeClicked(view);
	}
}
