/*
 * Restyles the framework's inner SearchView children by looking up their "android:id/..." names at
 * runtime with getIdentifier. The constructor reads the styled attributes once to apply icons,
 * text color and the text plate background. The Drawable setters skip null, so an attribute that
 * is not set keeps the default look. When a child can't be found, every setter except
 * setSearchHintIcon does nothing.
 */
package com.evralin.shaihei.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;

import com.evralin.shaihei.R;

public class SearchViewEx extends SearchView {
	public SearchViewEx(Context context) {
		// Passing a null attribute set means every attribute takes its default.
		this(context, null);
	}

	public SearchViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	private void readAttributes(AttributeSet attrs) {
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SearchViewEX);
		// getDrawable returns null for an attribute that is not set. The color, however, is always
		// applied and falls back to black.
		setMainSearchIcon(ta.getDrawable(R.styleable.SearchViewEX_mainSearchIcon));
		setCloseBtnIcon(ta.getDrawable(R.styleable.SearchViewEX_closeBtnIcon));
		setSearchIconWhenNotIconify(ta.getDrawable(R.styleable.SearchViewEX_searchIconWhenNotIconify));
		setTextColor(ta.getColor(R.styleable.SearchViewEX_searchTextColor, Color.BLACK));
		setTextFieldBg(ta.getDrawable(R.styleable.SearchViewEX_textFieldBg));
		ta.recycle();
	}

	public void setMainSearchIcon(int drawableId) {
		setIconById("android:id/search_button", drawableId);
	}

	public void setMainSearchIcon(Drawable drawable) {
		setIconDrawableById("android:id/search_button", drawable);
	}

	public void setSearchIconWhenNotIconify(int drawableId) {
		setIconById("android:id/search_mag_icon", drawableId);
	}

	public void setSearchIconWhenNotIconify(Drawable drawable) {
		setIconDrawableById("android:id/search_mag_icon", drawable);
	}

	public void setCloseBtnIcon(int drawableId) {
		setIconById("android:id/search_close_btn", drawableId);
	}

	public void setCloseBtnIcon(Drawable drawable) {
		setIconDrawableById("android:id/search_close_btn", drawable);
	}

	private void setIconById(String desId, int drawableId) {
		// The framework ids are resolved by their full "package:type/name" string, so the type and
		// package arguments stay null.
		ImageView button = (ImageView) findViewById(getContext().getResources().getIdentifier(desId, null, null));
		// A missing child leaves the view unchanged and no exception is thrown.
		if (button != null) {
			button.setImageResource(drawableId);
		}
	}

	private void setIconDrawableById(String desId, Drawable drawable) {
		if (drawable != null) {
			ImageView button = (ImageView) findViewById(getContext().getResources().getIdentifier(desId, null, null));
			if (button != null) {
				button.setImageDrawable(drawable);
			}
		}
	}

	public void setSearchHintIcon(int drawableId) {
		// If the text field is missing or is not an EditText, the exception is caught and only
		// logged, and the hint stays as it was.
		try {
			int searchId = getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
			EditText textField = (EditText) findViewById(searchId);
			textField.setHint(buildHintSpan(textField, getContext().getResources().getDrawable(drawableId)));
		} catch (ClassCastException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	private CharSequence buildHintSpan(EditText text, Drawable hintDrawable) {
		SpannableStringBuilder builder = null;
		// Returns null unless the view is iconified by default and a drawable is given, so the
		// field's hint is then cleared.
		if (isIconfiedByDefault() && hintDrawable != null) {
			// Scales the icon to the field's text; a 32 px text size gives a 40 px square.
			int size = (int) (1.25 * text.getTextSize());
			hintDrawable.setBounds(0, 0, size, size);
			// Three spaces, with the image spanning index 1 to 2, so the icon sits on the middle
			// space with one space of padding on each side.
			builder = new SpannableStringBuilder("   ");
			int imageIndex = 1;
			builder.setSpan(new ImageSpan(hintDrawable), imageIndex, imageIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// This is null unless the view is iconified by default and a drawable exists, and in that
		// case the hint is set to null.
		return builder;
	}

	public void setTextFieldBg(int drawableId) {
		View view = findViewById(getContext().getResources().getIdentifier("android:id/search_plate", null, null));
		if (view != null) {
			view.setBackgroundResource(drawableId);
		}
	}

	public void setTextFieldBg(Drawable drawable) {
		if (drawable != null) {
			View view = findViewById(getContext().getResources().getIdentifier("android:id/search_plate", null, null));
			if (view != null) {
				view.setBackgroundDrawable(drawable);
			}
		}
	}

	public void setTextColor(int color) {
		try {
			int searchId = getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
			EditText textField = (EditText) findViewById(searchId);
			if (textField != null) {
				textField.setTextColor(color);
			}
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	public void hideMagnifier() {
		View magnifier = findViewById(getContext().getResources().getIdentifier("android:id/search_mag_icon", null,
				null));
		// After removal the id can no longer be found, so later calls to
		// setSearchIconWhenNotIconify do nothing.
		if (magnifier != null && magnifier.getParent() instanceof ViewGroup) {
			((ViewGroup) magnifier.getParent()).removeView(magnifier);
		}
	}

}
