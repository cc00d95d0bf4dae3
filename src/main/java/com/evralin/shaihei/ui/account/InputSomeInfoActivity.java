/*
 * Edits either a nickname or a slogan in one text field, chosen by the EXTRA_INPUT_TYPE extra,
 * which defaults to the name. onCreate fills the field from EXTRA_ORIGINAL and registers the
 * activity as its text watcher. setupInputField then sets the hint, the length filter, the layout
 * and the title for the chosen type. afterTextChanged hands each edit to TextLengthLimiter with a
 * per-type bound. The confirm menu item returns the text with RESULT_OK only when it is non-empty
 * and changed; otherwise the activity just finishes.
 */
package com.evralin.shaihei.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evralin.shaihei.R;
import com.evralin.shaihei.ui.BaseNormalActivity;
import com.evralin.shaihei.util.TextLengthLimiter;

public class InputSomeInfoActivity extends BaseNormalActivity implements TextWatcher {

	/**
	 * The same key carries the incoming text and the edited text sent back to the caller.
	 */
	public static final String EXTRA_ORIGINAL = "original";
	public static final String EXTRA_INPUT_TYPE = "inputType";
	// input type
	public static final int TYPE_NAME = 0;
	/**
	 * setupInputField treats every value other than TYPE_NAME as a slogan.
	 */
	public static final int TYPE_SLOGAN = 1;
	private static final int NAME_MAX_LENGTH = 30;
	/**
	 * Besides the LengthFilter cap, this also sets the limiter bound in afterTextChanged: 50 * 2 -
	 * 6 = 94.
	 */
	private static final int SLOGAN_MAX_LENGTH = 50;
	private EditText inputField;
	private TextView hintView;
	private String originalText;
	private TextView sloganHintView;
	private int inputType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_some_info);

		inputField = (EditText) findViewById(R.id.edit_field);
		hintView = (TextView) findViewById(R.id.input_hint);
		originalText = getIntent().getStringExtra(EXTRA_ORIGINAL);
		sloganHintView = (TextView) findViewById(R.id.slogan_hint_view);
		// A null or empty extra leaves the field blank. The text is set before the watcher is
		// added, so this first fill does not run afterTextChanged.
		if (!TextUtils.isEmpty(originalText))
			inputField.setText(originalText);
		inputField.addTextChangedListener(this);

		setupInputField();
	}

	private void setupInputField() {
		inputType = getIntent().getIntExtra(EXTRA_INPUT_TYPE, TYPE_NAME);
		// setFilters replaces any existing filters with this single LengthFilter.
		InputFilter[] inputFilters = new InputFilter[1];
		if (inputType == TYPE_NAME) {
			hintView.setText(R.string.input_name_hint);
			inputFilters[0] = new LengthFilter(NAME_MAX_LENGTH);
			sloganHintView.setVisibility(View.GONE);
		} else {
			hintView.setText(R.string.input_slogan_hint);
			inputFilters[0] = new LengthFilter(SLOGAN_MAX_LENGTH);
			inputField.setMinHeight(getResources().getDimensionPixelSize(
					R.dimen.input_field_mint_height));
			inputField.setHint(R.string.slogan_placeholder);
			// this is a multi lines editor
			inputField.setGravity(Gravity.TOP);
			sloganHintView.setVisibility(View.VISIBLE);
		}
		inputField.setFilters(inputFilters);

		// setupTitle reads inputType, so it must run after inputType is assigned above.
		setupTitle();
	}

	private void setupTitle() {
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			if (inputType == TYPE_NAME) {
				ab.setTitle(R.string.title_nickname);
			} else {
				ab.setTitle(R.string.title_slogan);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);

		// Relies on the superclass menu having an item at index 0.
		MenuItem item = menu.getItem(0);
		item.setVisible(true);
		item.setTitle(R.string.menu_confirm);

		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		if (item.getItemId() == R.id.right_btn) {
			// not empty and modified
			String updated = inputField.getText().toString();
			// With originalText "Tom", submitting "Tom" or "" sets no result, so the caller sees a
			// cancel; "Tim" returns RESULT_OK with "Tim".
			if (!TextUtils.isEmpty(updated)
					&& !TextUtils.equals(updated, originalText)) {
				Intent data = new Intent();
				data.putExtra(EXTRA_ORIGINAL, inputField.getText().toString());
				setResult(Activity.RESULT_OK, data);
			}
			// The activity finishes whether or not a result was set.
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// An inputType other than 0 or 1 gets the slogan layout in setup but no limiter here.
		if (inputType == TYPE_NAME) {
			TextLengthLimiter.limitLength(inputField, s, this);
		} else if (inputType == TYPE_SLOGAN) {
			// Name mode uses the limiter's shorter overload, while slogan mode passes an explicit
			// bound of 94.
			TextLengthLimiter.limitLength(inputField, s, this, SLOGAN_MAX_LENGTH
					 * 2 - 6);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// not used
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// not used
	}

}
