/*
 * Completes a send-feed request: the sending HUD is dismissed, failures are shown, and on success
 * the host activity returns RESULT_OK and finishes.
 */
package com.evralin.shaihei.ui.feed;

import android.app.Activity;
import android.content.Intent;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.ui.bind.InviteActivity;
import com.evralin.shaihei.util.DialogHelper;

class SendFeedCallback implements OperationCallback {
	final SendFeedFragment fragment;
	final ProgressHud progressDialog;

	SendFeedCallback(SendFeedFragment fragment, ProgressHud progressDialog) {
		this.fragment = fragment;
		this.progressDialog = progressDialog;
	}

	@Override
	public void onResultReceived(JRError error, Object result) {
		progressDialog.dismiss();
		if(error != null) {
			// Codes -6 and -7 get a modal alert with an OK button that must be dismissed; any
			// other error shows a 3-second error HUD.
			if(error.getCode() == -6 || error.getCode() == -7)
				DialogHelper.showAlertWithText(fragment.getActivity(), error.getReason(fragment.getActivity()), fragment.getString(android.R.string.ok), null);
			else 
				ProgressHud.showError(fragment.getActivity(), error.getReason(fragment.getActivity()), 3000); 
		}else {
			ProgressHud.showSuccess(fragment.getActivity(), fragment.getResources().getString(R.string.send_success), 3000);
			// With a bound role the screen simply closes.
			if(fragment.role.isBound()) {
				fragment.getActivity().setResult(Activity.RESULT_OK);
				fragment.getActivity().finish();
			} else {
				// Role not bound to anyone yet: offer to invite its owner
				Intent intent = new Intent(fragment.getActivity(), InviteActivity.class);
				// The role goes to InviteActivity under "bindingRole"; the invite screen is
				// started before this activity finishes, so it appears once the send screen
				// closes.
				intent.putExtra("bindingRole", fragment.role);
				fragment.startActivity(intent);
				fragment.getActivity().setResult(Activity.RESULT_OK);
				fragment.getActivity().finish();
			}
		}
	}
}
