/*
 * Forwards a tap on a settings list row to SettingsActivity_.onMenuItemClick, passing only the
 * row's position; the view and row id are ignored.
 */
package com.evralin.shaihei.ui.account;

import android.view.View;
import android.widget.AdapterView;

class SettingsItemClickListener implements AdapterView.OnItemClickListener {
	
	final SettingsActivity_ settingsActivity;
	
	SettingsItemClickListener(SettingsActivity_ settingsActivity) {
		this.settingsActivity = settingsActivity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		settingsActivity.onMenuItemClick(position);
	}

}
