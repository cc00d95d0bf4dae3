/*
 * Forwards a click on the back identity image button to the owning fragment's onBackImageClick,
 * passing along the clicked view.
 */
package com.evralin.shaihei.ui.account;

import android.view.View;

class BackImageClickListener implements View.OnClickListener {
	
	final VerifyIdentityFragment_ fragment;
	
	BackImageClickListener(VerifyIdentityFragment_ fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.onBackImageClick(view);
	}

}
