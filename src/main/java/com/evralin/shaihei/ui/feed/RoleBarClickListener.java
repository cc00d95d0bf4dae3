/*
 * Forwards role-bar clicks to the fragment's onChangeRoleClick, which opens the role chooser for a
 * result.
 */
package com.evralin.shaihei.ui.feed;

import android.view.View;

class RoleBarClickListener implements View.OnClickListener {
	final SendFeedFragment_ fragment;

	RoleBarClickListener(SendFeedFragment_ fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.onChangeRoleClick(view);
	}
}
