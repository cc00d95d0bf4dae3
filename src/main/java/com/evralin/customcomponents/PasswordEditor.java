/*
 * Builds a row of one-character EditText fields for entering a fixed-length code, created on the
 * first measure pass once the row height is known. Every field reports text changes here. After
 * each change, focus moves to the first empty field, and once all fields are full the joined text
 * goes to the completion listener. Delete clears the last filled field wherever focus is. Taps on
 * later fields send the keyboard back to the first empty field. Children are read by index
 * 0..inputCount-1, so reads such as getInputTextString assume measuring has already added the
 * fields.
 */
package com.evralin.customcomponents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * @brief A view that holds a number of single-character EditText fields used to enter a password.
 */
public class PasswordEditor extends LinearLayout implements TextWatcher, View.OnKeyListener,
        View.OnTouchListener {

    private int fieldBackground = ResourceIds.DrawableIds.password_field_bg;
    private int textColor = 0xFF000000;
    private int maxLength = 1;
    private int defaultBackground = ResourceIds.DrawableIds.pay_editor_bg;
    /**
     * Set only while clearAll runs, so afterTextChanged neither fires completion nor moves focus
     * during the reset.
     */
    private boolean clearing = false;
    private boolean initialized = false;
    private boolean fieldSquare = true;
    
    /**
     * Field count from XML; the default 0 means no fields and no square sizing.
     */
    private int inputCount;
    private int inputType;

    private OnInputCompleteListener completeListener;

    public PasswordEditor(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Falls back to pay_editor_bg only when the layout gives no android:background.
        setDefaultBg(attrs);
        
        TypedArray a = context.obtainStyledAttributes(attrs,
        		ResourceIds.StyleableIds.PasswordEditor);
        
        inputCount = a.getInt(ResourceIds.StyleableIds.PasswordEditor_input_count, 0);
        inputType = a.getInt(ResourceIds.StyleableIds.PasswordEditor_input_type, 
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        fieldSquare = a.getBoolean(ResourceIds.StyleableIds.PasswordEditor_edit_field_square, true);
        
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Square mode makes the row height one field's width: 600 px wide with 6 fields gives
        // height 100, and each weight-1 field is then 100 x 100. The zero check avoids dividing by
        // zero.
        if (inputCount != 0 && fieldSquare) {
            int w = getMeasuredWidth() / inputCount;
            setMeasuredDimension(getMeasuredWidth(), w);
        }

        // Fields are added here, not in the constructor, because createField sizes each child with
        // getMeasuredHeight, which is only valid after the lines above.
        if (!initialized) {
            initialized = true;

            addFields(inputCount);
        }
    }

    private void setDefaultBg(AttributeSet attrs) {
    	// Returns -1 when the android-namespace background attribute is absent.
    	int bgId = attrs.getAttributeResourceValue(
    			"http://schemas.android.com/apk/res/android", "background", -1);
        if (bgId == -1) {
            setBackgroundResource(defaultBackground);
        }
    }

    private void addFields(int count) {
        for (int i = 0; i < count; i++) {
            addView(createField(i));
        }
    }

    private EditText createField(int index) {
        EditText editText = new EditText(getContext());
        // Resource 0 leaves the first field with no background; later fields get
        // password_field_bg.
        if (index == 0) {
            editText.setBackgroundResource(0);
        } else {
            editText.setBackgroundResource(fieldBackground);
        }
        // Zero width with weight 1 splits the row equally; the height is fixed at the value
        // measured when the field is created.
        editText.setLayoutParams(new LayoutParams(0, getMeasuredHeight(), 1));
        editText.setInputType(inputType);
        editText.setTextColor(textColor);
        editText.addTextChangedListener(this);
        editText.setGravity(Gravity.CENTER);
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        editText.setCursorVisible(false);
        editText.setOnKeyListener(this);
        // Only fields after the first get the touch listener, so touching the first field works
        // normally.
        if (index == 0) {
            editText.requestFocus();
        } else {
            editText.setOnTouchListener(this);
        }

        return editText;
    }

    public String getInputTextString() {
        StringBuilder sb = new StringBuilder("");
        // Joins the fields in order, and empty fields add nothing, so 1, 2, empty, 4 yields "124".
        for (int i = 0; i < inputCount; i++) {
            View v = getChildAt(i);
            EditText editText = (EditText) v;
            sb.append(editText.getText().toString());
        }
        return sb.toString();
    }
    
    @Override
    public void afterTextChanged(Editable s) {
    	if (!clearing) {
    		// findFirstEmptyIndex also focuses the first empty field, which is how focus moves
    		// forward after each character and back after a delete.
    		if (findFirstEmptyIndex() == inputCount){//该次输入成功
    			if (completeListener != null) {
    				completeListener.onInputComplete(getInputTextString());
    			}
    		}		
		}
    }

    /**
     * Returns the index of the first empty field after focusing it, or inputCount with focus
     * unchanged when every field is full.
     */
    private int findFirstEmptyIndex() {
        int index;
        for (index = 0; index < inputCount; index++) {
            EditText textView = (EditText) getChildAt(index);
            if (textView.getText().length() == 0) {
                textView.requestFocus();
                break;
            }
        }
        return index;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /*
     * @see android.view.View.OnKeyListener#onKey(android.view.View, int, android.view.KeyEvent)
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean retValue = false;

        // Consuming the DEL key down keeps the focused field, usually empty, from handling it
        // itself; only the down event acts, so one press clears one character.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            clearLastField();
            retValue = true;
        }

        return retValue;
    }

    private void clearLastField() {
        // Scans from the end, so with fields 1, 2, 3, empty the "3" is cleared; the resulting text
        // change then moves focus to that field.
        for (int i = inputCount - 1; i >= 0; i--) {
            EditText field = (EditText) getChildAt(i);
            if (field.length() > 0) {
                field.setText("");
                break;
            }
        }
    }

    public void clearAll() {
    	clearing = true;
    	for (int i = 0; i < inputCount; i++) {
			EditText editText = (EditText) getChildAt(i);
			editText.setText("");
			if (i == 0) {
				// Focus is set by hand because the clearing flag stops afterTextChanged from
				// moving it.
				editText.requestFocus();
			}
		}
    	clearing = false;
    }
    
    public interface OnInputCompleteListener {
    	public void onInputComplete(String inputTextString);
    }
    
    public void setOnInputCompleteListener(OnInputCompleteListener listener) {
    	this.completeListener = listener;
    }

    /* An attempt to keep the focus on the first un-entered field after a user tries to tap in
       another field to change focus. */
    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.clearFocus();

            // When all fields are full, index equals the child count and is moved to the last
            // field: with 4 full fields, 4 becomes 3.
            int index = findFirstEmptyIndex();
            if (index == getChildCount()) {
                index--;
            }
            (((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)))
                    .showSoftInput(getChildAt(index), 0);
        }
        // Returning true consumes every touch, so a tap never focuses the touched field itself.
        return true;
    }
}
