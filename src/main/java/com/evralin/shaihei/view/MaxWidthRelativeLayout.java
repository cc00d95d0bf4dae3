/*
 * Caps its measured width at the max_width attribute. A non-positive maxWidth (the -1 default, or
 * 0 from the constructors that don't read attributes) measures as a plain RelativeLayout. For
 * AT_MOST and UNSPECIFIED specs, the size becomes min(size, maxWidth) and the mode is kept. An
 * EXACTLY spec is passed through unchanged.
 */
package com.evralin.shaihei.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evralin.shaihei.R;

public class MaxWidthRelativeLayout extends RelativeLayout {

	private int maxWidth;

	public MaxWidthRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MaxWidthRelativeLayout);
		maxWidth = ta.getDimensionPixelSize(R.styleable.MaxWidthRelativeLayout_max_width, -1);
		ta.recycle();
	}

	public MaxWidthRelativeLayout(Context context) {
		super(context);
	}

	public MaxWidthRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode;
		// Also true for the one- and three-argument constructors, which never read max_width, so
		// maxWidth stays 0.
		if (maxWidth <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		else {
			widthMode = MeasureSpec.getMode(widthMeasureSpec);
			int size = MeasureSpec.getSize(widthMeasureSpec);
			switch (widthMode) {
			case MeasureSpec.AT_MOST:
				int paddingForMax = computeSidePadding(size);
				int maxSpec = MeasureSpec.makeMeasureSpec(paddingForMax, widthMode);
				widthMeasureSpec = maxSpec;
			// AT_MOST has no break and falls through to this case after its spec is rewritten.
			case MeasureSpec.EXACTLY:	//child could be max width or less than max width
				break;
			case MeasureSpec.UNSPECIFIED:
			default:
				int paddingForMax2 = computeSidePadding(size);
				int maxSpec2 = MeasureSpec.makeMeasureSpec(paddingForMax2, widthMode);
				widthMeasureSpec = maxSpec2;
				break;
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Returns the width capped at maxWidth; e.g. size 1000 and maxWidth 600 give 600, which the
	 * caller uses as the new width size.
	 */
	private int computeSidePadding(int size) {
		int paddingForMax = Math.min(size, maxWidth);
		return paddingForMax;
	}
}
