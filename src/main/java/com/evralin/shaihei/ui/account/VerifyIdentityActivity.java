/*
 * Hosts VerifyIdentityFragment_ in the shared fragment container; back presses do nothing here.
 */
package com.evralin.shaihei.ui.account;

import android.os.Bundle;

import com.evralin.shaihei.R;
import com.evralin.shaihei.ui.BaseNormalActivity;

public class VerifyIdentityActivity extends BaseNormalActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_fragment);
		
		// Adds the fragment only on first creation, because after recreation the fragment manager
		// restores the existing one and adding it again would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new VerifyIdentityFragment_()).commit();
		}
	}
	
	@Override
	public void onBackPressed() {
		// back navigation is disabled on this screen
	}

}
