/*
 * Completes a user-info save request. It hides the progress hud if it is still showing, then
 * either shows the error reason for three seconds or shows a success message and finishes
 * UserInfoActivity.
 */
package com.evralin.shaihei.ui.account;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.models.Person;

class UserInfoResultCallback implements OperationCallback {
	
	final UserInfoActivity activity;
	
	final ProgressHud progressDialog;

	UserInfoResultCallback(UserInfoActivity activity, ProgressHud progressDialog) {
		this.activity = activity;
		this.progressDialog = progressDialog;
	}

	@Override
	public void onResultReceived(JRError error, Object results) {
		// The result object is cast to Person, so the operation must deliver a Person or null.
		handleResult(error, (Person)results);
	}

	public void handleResult(JRError error, Person person) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (error != null) {
			ProgressHud.showError(activity.getApplicationContext(), error.getReason(activity.getApplicationContext()), 3000);
		} else {
			ProgressHud.showSuccess(activity.getApplicationContext(), activity.getString(R.string.success), 3000);
			activity.finish();
		}

	}

}
