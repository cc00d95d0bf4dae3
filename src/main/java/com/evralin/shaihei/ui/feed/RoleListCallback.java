/*
 * Reports the result of a role-list request to the choose-role fragment; an error shows its reason
 * in a 3-second HUD.
 */
package com.evralin.shaihei.ui.feed;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.models.Role;

import java.util.List;

class RoleListCallback implements OperationCallback {
	final ChooseRoleFragment fragment;
	RoleListCallback(ChooseRoleFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onResultReceived(JRError error, Object result) {
		handleRoles(error, (List<Role>) result);
	}
	public void handleRoles(JRError error, List<Role> roles) {
		if(error != null) {
			ProgressHud.showError(fragment.getActivity(), error.getReason(fragment.getActivity()), 3000);
		} else {
			// The roles argument is not handed to the adapter; the adapter is only told to redraw
			// from the data it already holds.
			fragment.roleAdapter.notifyDataSetChanged();
		}
	}
}
