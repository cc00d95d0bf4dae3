/*
 * Shows a NumberPicker limited to 1–99, starting at the caller's value or 20, and returns the
 * picked number when the confirm item is pressed. The confirm item is the first item of the base
 * class's menu, made visible and relabelled here. onOptionsItemSelected matches it by
 * R.id.right_btn.
 */
package com.evralin.shaihei.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.NumberPicker;

import com.evralin.shaihei.R;
import com.evralin.shaihei.ui.BaseNormalActivity;

/**
 * Picks a face age on a wheel (the only use, so "isFaceAge" is not read). In: the optional
 * "currentAge"; out: "selectedAge" as a String.
 */
public class ChooseWithWheel extends BaseNormalActivity {

	public static final String EXTRA_CURRENT_AGE = "currentAge";
	public static final String EXTRA_SELECTED_AGE = "selectedAge";

	private static final int MIN_AGE = 1;
	private static final int MAX_AGE = 99;
	private static final int DEFAULT_AGE = 20;

	private NumberPicker wheel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_with_wheel);
		setTitle(R.string.title_face_age);
		wheel = (NumberPicker) findViewById(R.id.wheel);
		wheel.setMinValue(MIN_AGE);
		wheel.setMaxValue(MAX_AGE);
		// Wrapping is off, so scrolling stops at 1 and 99 instead of jumping from 99 back to 1.
		wheel.setWrapSelectorWheel(false);
		// With wrapping already off, an out-of-range value is clamped; for example, 150 shows as
		// 99.
		wheel.setValue(getIntent().getIntExtra(EXTRA_CURRENT_AGE, DEFAULT_AGE));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		MenuItem item = menu.getItem(0);
		item.setVisible(true);
		item.setTitle(R.string.menu_confirm);
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.right_btn) {
			Intent data = new Intent();
			// The age is sent as a String, not an int, so callers must read it with
			// getStringExtra.
			data.putExtra(EXTRA_SELECTED_AGE, String.valueOf(wheel.getValue()));
			setResult(RESULT_OK, data);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
