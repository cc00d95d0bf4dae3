/*
 * Handles the result of a follow-related operation on the profile fragment. It shows the error
 * reason as a short toast on failure and rebinds the follow state on success.
 */
package com.evralin.shaihei.ui.personal;

import android.widget.Toast;

import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;

class ProfileUpdateCallback implements OperationCallback {
	
	final PersonalFragment fragment;
	
	ProfileUpdateCallback(PersonalFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResultReceived(JRError error, Object arg1) {
		// The button is made clickable again before the outcome is checked, so it is never left
		// disabled.
		fragment.followButton.setClickable(true);
		if(error != null) {
			// The toast is skipped when the fragment has no activity to supply a context.
			if(fragment.getActivity() != null) Toast.makeText(fragment.getActivity().getApplicationContext(), error.getReason(fragment.getActivity()), Toast.LENGTH_SHORT).show();
		}
		else {
			fragment.bindFollowState();
		}
	}
	
}
