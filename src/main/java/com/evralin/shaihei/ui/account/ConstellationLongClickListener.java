/*
 * Consumes every long click by returning true, so the platform runs no further long-click handling
 * for that view.
 */
package com.evralin.shaihei.ui.account;

import android.view.View;

class ConstellationLongClickListener implements View.OnLongClickListener {
	
	final ChooseConstellationActivity activity;
	
	ConstellationLongClickListener(ChooseConstellationActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		return true;
	}

}
