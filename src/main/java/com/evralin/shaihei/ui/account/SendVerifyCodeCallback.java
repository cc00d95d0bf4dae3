/*
 * Receives the result of a verification-code request made by VerifyPhoneNumFragment and first
 * hides that fragment's loading hud. It then either shows the error's reason for three seconds, or
 * starts the code button's countdown and toasts that the code was sent.
 */
package com.evralin.shaihei.ui.account;

import android.widget.Toast;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;

class SendVerifyCodeCallback implements OperationCallback {
	
	final VerifyPhoneNumFragment fragment;
	
	SendVerifyCodeCallback(VerifyPhoneNumFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResultReceived(JRError error, Object results) {
		handleCodeResult(error, (Double)results);
	}

	public void handleCodeResult(JRError error, Double results) {

		if (fragment.loadingDialog != null && fragment.loadingDialog.isShowing()) {
			fragment.loadingDialog.dismiss();
		}

		if (error != null) {
			if (fragment.getActivity() != null)
				ProgressHud.showError(fragment.getActivity().getApplicationContext(), error.getReason(fragment.getActivity()), 3000);
		} else {
			fragment.getVerifyCodeButton.startCountDown();

			Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.verify_code_sent, Toast.LENGTH_SHORT).show();
			
			// In third-party mode, a numeric result of exactly 1 marks the phone as verified, and
			// proceedAfterCodeCheck then logs in instead of opening the info form.
			if (fragment.isThirdParty && results.doubleValue() == 1) {
				fragment.thirdPartyVerified = true;
			}
		}

	}

}
