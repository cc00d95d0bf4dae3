/*
 * Common base Activity. onCreate turns on the action bar's up arrow, which onOptionsItemSelected
 * turns into onBackPressed, and onCreateOptionsMenu inflates base_menu for every screen.
 * StatusBarHelper is created lazily, one per activity, and colours the status bar only when
 * applyStatusBar is called.
 */
package com.evralin.shaihei.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evralin.shaihei.R;

/**
 * Base of the app's screens: the theme's action bar with an up button that acts as back, and an
 * options menu whose item 0 (right_btn) starts hidden and untitled; screens and their fragments
 * retitle and show it.
 */
public class BaseNormalActivity extends AppCompatActivity {

	private StatusBarHelper statusBarHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		// A theme without an action bar gives null here, and the screen then simply has no up
		// arrow.
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	public StatusBarHelper getStatusBarHelper() {
		if (statusBarHelper == null) {
			statusBarHelper = new StatusBarHelper(this);
		}
		return statusBarHelper;
	}

	/**
	 * The plain form of findViewById, which the generated screens' HasViews declares.
	 */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	/**
	 * Lets code that expects a getContext method use the activity itself as its Context.
	 */
	public Context getContext() {
		return this;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.base_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning true consumes the up arrow; every other item takes the default path.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Colours the status bar where the platform allows it (API 21 and later).
	 */
	public static class StatusBarHelper {
		final Activity activity;

		StatusBarHelper(Activity activity) {
			this.activity = activity;
		}

		public void applyStatusBar() {
			// Window.setStatusBarColor exists only from API 21, so on older releases the call is
			// skipped and the theme's colour stays.
			if (Build.VERSION.SDK_INT >= 21) {
				activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.status_bar));
			}
		}
	}
}
