/*
 * Completes the identity upload started by VerifyIdentityFragment. It re-enables submit and
 * dismisses the upload hud, then either shows the error reason for three seconds or calls
 * finishVerification.
 */
package com.evralin.shaihei.ui.account;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;

class VerifyIdentityResultCallback implements OperationCallback {
	
	final VerifyIdentityFragment fragment;
	final ProgressHud progressDialog;
	
	VerifyIdentityResultCallback(VerifyIdentityFragment fragment, ProgressHud progressDialog) {
		this.fragment = fragment;
		this.progressDialog = progressDialog;
	}

	@Override
	public void onResultReceived(JRError error, Object results) {
		fragment.submitButton.setClickable(true);

		progressDialog.dismiss();
		
		if (error != null) {
			// Shows the error only while the fragment is attached, because its activity supplies
			// the context.
			if (fragment.getActivity() != null)
				ProgressHud.showError(fragment.getActivity().getApplicationContext(), error.getReason(fragment.getActivity()), 3000);
		} else {
			fragment.finishVerification();
		}
	}

}
