/*
 * Handles the skip-verification warning dialog. The positive button records a "confirm" event and
 * ends the flow through the fragment's finishVerification. The negative button records "cancel"
 * and leaves the user on the verification screen.
 */
package com.evralin.shaihei.ui.account;

import android.content.DialogInterface;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

class SkipVerifyDialogListener implements DialogInterface.OnClickListener {
	
	final VerifyIdentityFragment fragment;
	
	SkipVerifyDialogListener(VerifyIdentityFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			trackSkipClick("confirm");
			fragment.finishVerification();
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			trackSkipClick("cancel");
		}
	}

	private void trackSkipClick(String result) {
		Map<String,String> map = new HashMap<String, String>(1);
    	map.put("type", result);
		// Uses the fragment's activity for the context, so this runs only while the fragment is
		// attached.
		MobclickAgent.onEvent(fragment.getActivity().getApplicationContext(), "verrfy_skip_click", map);
	}

}
