/*
 * Item click listener that passes the Role at the tapped position to the fragment's
 * onRoleCellClick.
 */
package com.evralin.shaihei.ui.personal;

import android.view.View;
import android.widget.AdapterView;

import com.evralin.shaihei.models.Role;

class RoleItemClickListener implements AdapterView.OnItemClickListener {
	
	final PersonalFragment_ fragment;
	
	RoleItemClickListener(PersonalFragment_ fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The item is cast to Role, so the adapter must hold Role items at every clickable
		// position.
		fragment.onRoleCellClick((Role) adapter.getAdapter().getItem(position));
	}
}
