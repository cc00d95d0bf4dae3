/*
 * Forwards clicks on its view to the preview fragment's onUsePhotoClicked handler.
 */
package com.evralin.shaihei.ui.feed;

import android.view.View;

class PreviewRoleBarClickListener implements View.OnClickListener {
	final PreviewFragment_ fragment;

	PreviewRoleBarClickListener(PreviewFragment_ fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.onUsePhotoClicked(view);
	}
}
