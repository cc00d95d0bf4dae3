/*
 * Forwards a tap on a user info list row to UserInfoActivity_.onInfoItemClick, passing only the
 * row's position.
 */
package com.evralin.shaihei.ui.account;

import android.view.View;
import android.widget.AdapterView;

class UserInfoItemClickListener implements AdapterView.OnItemClickListener {
	
	final UserInfoActivity_ activity;
	
	UserInfoItemClickListener(UserInfoActivity_ activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.onInfoItemClick(position);
	}
	
}
