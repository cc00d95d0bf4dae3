/*
 * Handles the logout confirmation dialog. The positive button records a "confirm" event, logs the
 * account out, opens CoverActivity with the modelMode and isComeFromLogout extras set, and
 * finishes the settings screen. The negative button only records "cancel", and any other button
 * index does nothing.
 */
package com.evralin.shaihei.ui.account;

import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.ui.CoverActivity;

import java.util.HashMap;
import java.util.Map;

class LogoutDialogListener implements DialogInterface.OnClickListener {
	
	final SettingsActivity settingsActivity;
	
	LogoutDialogListener(SettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			trackLogoutClick("confirm");
			
			Account.logout(settingsActivity.getApplicationContext());
			Intent data = new Intent(settingsActivity, CoverActivity.class);
			data.putExtra("modelMode", true);
            data.putExtra("isComeFromLogout", true);
			settingsActivity.startActivity(data);
			
			settingsActivity.finish();
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			trackLogoutClick("cancel");
		}
	}

	/**
	 * Sends the setting_logout_click event with a single type entry holding the given result
	 * string.
	 */
	private void trackLogoutClick(String result) {
		Map<String,String> map = new HashMap<String, String>(1);
    	map.put("type", result);
    	MobclickAgent.onEvent(settingsActivity.getApplicationContext(), "setting_logout_click", map);
	}

}
