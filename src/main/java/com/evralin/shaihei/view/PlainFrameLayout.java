/*
 * A FrameLayout subclass whose three constructors pass straight to FrameLayout. It adds no layout,
 * measuring or drawing of its own.
 */
package com.evralin.shaihei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlainFrameLayout extends FrameLayout {

	public PlainFrameLayout(Context context) {
		super(context);
	}

	public PlainFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlainFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void init() {
	}

}
