package com.evralin.shaihei.ui.personal;

import android.view.View;

class PersonalRefreshClickListener implements View.OnClickListener {
	final PersonalFragment fragment;
	
	PersonalRefreshClickListener(PersonalFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		// The action view replaces the menu item, so its click opens settings itself.
		fragment.openSettings();
	}
}
