/*
 * Forwards a click on the front identity image button to the owning fragment's onFrontImageClick,
 * passing along the clicked view.
 */
package com.evralin.shaihei.ui.account;

import android.view.View;

class FrontImageClickListener implements View.OnClickListener {
	
	final VerifyIdentityFragment_ fragment;
	
	FrontImageClickListener(VerifyIdentityFragment_ fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.onFrontImageClick(view);
	}

}
