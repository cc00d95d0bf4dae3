package com.evralin.shaihei.ui.personal;

import android.view.View;

class PersonalRefreshClickListener implements View.OnClickListener {
	final PersonalFragment fragment;
	
	PersonalRefreshClickListener(PersonalFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		// Each click starts a new profile fetch; repeated clicks are not merged.
		fragment.fetchProfile();
	}
}
