/*
 * Handles the result of loading roles for the profile fragment. It shows an error HUD with the
 * reason on failure and refreshes the role adapter on success.
 */
package com.evralin.shaihei.ui.personal;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.models.Role;

import java.util.List;

class RoleListCallback implements OperationCallback {
	
	final PersonalFragment fragment;
	
	RoleListCallback(PersonalFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResultReceived(JRError error, Object result) {
		onRolesLoaded(error, (List<Role>)result);
	}
	
	public void onRolesLoaded(JRError error, List<Role> roles) {
		if(error != null) {
			ProgressHud.showError(fragment.getActivity(), error.getReason(fragment.getActivity()), 3 * 1000);
		}
		else {
			// The loaded list is not used here. The adapter is only told to redraw from the data
			// it already holds.
			fragment.roleAdapter.notifyDataSetChanged();
		}
	}
	
}
