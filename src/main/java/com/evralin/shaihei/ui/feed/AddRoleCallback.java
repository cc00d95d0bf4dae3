/*
 * Closes the add-role screen once a role-creation request answers. The progress HUD is always
 * hidden. A failure shows its reason and leaves the screen open, and a success hands the new role
 * back to the caller.
 */
package com.evralin.shaihei.ui.feed;

import android.app.Activity;
import android.content.Intent;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.models.Role;

class AddRoleCallback implements OperationCallback {
	final AddRoleActivity activity;
	final ProgressHud progressDialog;

	AddRoleCallback(AddRoleActivity activity, ProgressHud progressDialog) {
		this.activity = activity;
		this.progressDialog = progressDialog;
	}

	@Override
	public void onResultReceived(JRError error, Object result) {
		handleResult(error, (Role) result);
	}

	public void handleResult(JRError error, Role role) {
		// Dismissed first so the HUD goes away on both success and failure.
		progressDialog.dismiss();
		if(error != null) {
			ProgressHud.showError(activity.getApplicationContext(), error.getReason(activity.getApplicationContext()), 3000);
		} else {	
			Intent resultData = new Intent();
			resultData.putExtra("createdRole", role);
			activity.setResult(Activity.RESULT_OK, resultData);
			activity.finish();
		}
	}
}
