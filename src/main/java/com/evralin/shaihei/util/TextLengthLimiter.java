/*
 * Trims edited text back to a weighted length limit by cutting characters from the end one at a
 * time, then tells the user the limit in characters.
 */
package com.evralin.shaihei.util;

import android.content.Context;
import android.text.Editable;
import android.widget.EditText;
import android.widget.Toast;

import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Person;

/**
 * Keeps an edit field within a weighted length, counted as Person.calculateLength counts it
 * (non-ASCII counts double). Called from afterTextChanged: the text over the limit is cut from the
 * end and a hint is shown.
 */
public class TextLengthLimiter {

	/**
	 * Same limit as Person.isAllowToRegister applies to a nickname: 8 Chinese characters or 16
	 * letters.
	 */
	public static final int DEFAULT_MAX_LENGTH = 16;

	public static void limitLength(EditText editText, Editable s, Context context) {
		limitLength(editText, s, context, DEFAULT_MAX_LENGTH);
	}

	public static void limitLength(EditText editText, Editable s, Context context, int maxLength) {
		// Text within the limit returns here with no change and no hint.
		if (Person.calculateLength(s) <= maxLength) return;
		int end = s.length();
		// Each step re-measures a prefix one character shorter. Example: with maxLength 16, 18
		// ASCII letters stop at end 16. At worst end reaches 0 and the text is emptied.
		while (end > 0 && Person.calculateLength(s.subSequence(0, end)) > maxLength) {
			end--;
		}
		// The delete calls afterTextChanged again, which then finds the text within the limit.
		s.delete(end, s.length());
		// Puts the cursor at the new end of the text.
		editText.setSelection(s.length());
		// The hint shows maxLength / 2, the limit in double-counted characters: 16 shows 8.
		Toast.makeText(context, context.getString(R.string.text_too_long, maxLength / 2), Toast.LENGTH_SHORT).show();
	}
}
