/*
 * Extends FlowLayout with a helper that turns a list of strings into inflated TextView children,
 * one per string, in list order.
 */
package com.evralin.shaihei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import java.util.List;

public class DynamicFlowLayout extends FlowLayout {

	public DynamicFlowLayout(Context context) {
		super(context);
	}

	public DynamicFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DynamicFlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addTags(List<String> data, int tagLayout) {
		// A null or empty list adds nothing.
		if (data == null || data.isEmpty()) { return; }
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (String title : data) {
            // Inflated with attachToRoot false so the parent's layout params apply before addView.
            // The cast requires tagLayout's root element to be a TextView.
            TextView view = (TextView) inflater.inflate(tagLayout, this, false);
            view.setText(title);
            addView(view);
        }
	}
}
