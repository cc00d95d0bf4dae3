/*
 * Forwards a click on the submit button to the owning fragment's onSubmitClick, passing along the
 * clicked view.
 */
package com.evralin.shaihei.ui.account;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {
	
	final VerifyIdentityFragment_ fragment;
	
	SubmitClickListener(VerifyIdentityFragment_ fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.onSubmitClick(view);
	}

}
