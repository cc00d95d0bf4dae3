/*
 * Places children in wrapped lines along a main axis chosen by direction, starting a new line when
 * the next child would pass the available main size or when its params ask for one. onMeasure
 * measures each visible child and stores its main and cross offsets in its FlowLayoutParams. It
 * then shifts those offsets for gravity and works out the container size. onLayout later turns the
 * stored offsets into edges for each direction. For vertical directions, width and height are
 * swapped during measurement so that all line logic works in main and cross terms, and layoutChild
 * swaps them back. The generate methods make sure every child carries FlowLayoutParams.
 */
package com.evralin.shaihei.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.evralin.shaihei.R;

import java.util.ArrayList;
import java.util.Iterator;

public class FlowLayout extends ViewGroup {
	public static final int DIRECTION_LEFT_TO_RIGHT = 0;
	public static final int DIRECTION_TOP_TO_BOTTOM = 1;
	public static final int DIRECTION_RIGHT_TO_LEFT = 2;
	public static final int DIRECTION_BOTTOM_TO_TOP = 3;

	private int horizontalSpacing;
	private int verticalSpacing;
	private int gravity;
	private int direction;
	/**
	 * 0 means no limit. A positive value caps how many lines add to the measured cross size,
	 * though children past the cap are still measured and placed.
	 */
	private int maxLines;

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return createDefaultLayoutParams();
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return createLayoutParams(attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return copyLayoutParams(p);
	}

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		readAttributes(context, attrs);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	private boolean isHorizontal() {
		return direction == DIRECTION_LEFT_TO_RIGHT
				|| direction == DIRECTION_RIGHT_TO_LEFT;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Record the mode and maximum size for width and height.
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// An UNSPECIFIED width or height counts as unbounded, so children never wrap for lack of
		// room on that axis.
		int widthSize = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec);
		widthSize -= getPaddingLeft() + getPaddingRight();
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = heightMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(heightMeasureSpec);
		heightSize -= getPaddingTop() + getPaddingBottom();
		// AT_MOST and UNSPECIFIED are both treated as wrap content.
		boolean widthWrapContent = widthMode != MeasureSpec.EXACTLY;
		boolean heightWrapContent = heightMode != MeasureSpec.EXACTLY;

		// Compute the final mode for width and height, which decides the final
		// width and height of this ViewGroup.
		boolean widthWrapFinal = widthWrapContent;
		boolean heightWrapFinal = heightWrapContent;

		boolean isHorizontal = isHorizontal();
		// mainSize and mainWrapContentFinal are flipped when it is vertical
		int mainSize = isHorizontal ? widthSize : heightSize;
		boolean mainWrapContentFinal = isHorizontal ? widthWrapFinal
				: heightWrapFinal;
		int mainMaxSize = 0; // this records the maxSize of the mainSize
		int lineMainSize = 0;
		int lineCrossOffset = 0;
		int lineCrossSize = 0;
		int crossTotal = 0;

		// Each pair holds one line's params and that line's main-axis size.
		ArrayList<Pair<ArrayList<FlowLayoutParams>, Integer>> lines = new ArrayList<Pair<ArrayList<FlowLayoutParams>, Integer>>();
		ArrayList<FlowLayoutParams> line = new ArrayList<FlowLayoutParams>();

		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE)
				continue;

			FlowLayoutParams params = (FlowLayoutParams) child
					.getLayoutParams();

			int childWidthSpec = makeChildMeasureSpec(params.width, widthSize,
					widthWrapContent);
			int childHeightSpec = makeChildMeasureSpec(params.height,
					heightSize, heightWrapContent);

			child.measure(childWidthSpec, childHeightSpec);

			int childWidth = 0;
			int childHeight = 0;
			if (isHorizontal) {
				childWidth = child.getMeasuredWidth();
				childHeight = child.getMeasuredHeight();
			} else { // flip cross and main when it is vertical
				childWidth = child.getMeasuredHeight();
				childHeight = child.getMeasuredWidth();
			}

			// From here childWidth is the extent along the main axis and childHeight the extent
			// along the cross axis, whatever the direction.
			params.childWidth = childWidth;
			params.childHeight = childHeight;

			int lineMainSizeNext = lineMainSize + childWidth;
			// The first child always takes this branch, which pushes the still empty starting line
			// into lines, so lines begins with an empty entry of size 0.
			if (i == 0 || params.forceNewLine
					|| lineMainSizeNext > mainSize) {
				// It's a new line
				mainMaxSize = Math.max(lineMainSize, mainMaxSize);
				lines.add(new Pair<ArrayList<FlowLayoutParams>, Integer>(line,
						lineMainSize));
				line = new ArrayList<FlowLayoutParams>();
				lineMainSize = childWidth;
				lineCrossOffset = lineCrossOffset + lineCrossSize + ((i == 0) ? 0 : verticalSpacing);
				params.offsetX = 0;
				params.offsetY = lineCrossOffset;
				lineCrossSize = childHeight;
			} else {
				// It's still a whole line
				lineMainSize = lineMainSizeNext;
				// With spacing 10 and a first child 50 wide, a child 30 wide gets offsetX 80 - 30
				// + 10 = 60. lineMainSize then becomes 90, which already counts the gap before the
				// next child.
				params.offsetX = lineMainSize - childWidth + horizontalSpacing;
				lineMainSize += horizontalSpacing;
				params.offsetY = lineCrossOffset;
				lineCrossSize = Math.max(lineCrossSize, childHeight);
			}
			// Because of the empty first entry, lines.size() equals the current line's 1-based
			// number. So with maxLines 2, crossTotal stops growing once a third line begins.
			if (maxLines == 0
					|| (maxLines > 0 && lines.size() <= maxLines)) {
				crossTotal = lineCrossOffset + lineCrossSize;
			}
			line.add(params);
		}
		// The last line is only added after the loop, since each line is pushed when the next one
		// starts.
		lines.add(new Pair<ArrayList<FlowLayoutParams>, Integer>(line,
				lineMainSize));

		mainMaxSize = Math.max(lineMainSize, mainMaxSize);
		// Lines are aligned against the widest line when the main axis wraps content, and
		// otherwise against the full available main size.
		applyGravity(lines, mainWrapContentFinal ? mainMaxSize : mainSize);

		if (isHorizontal) {
			int width = widthWrapFinal ? mainMaxSize : mainSize;
			width += getPaddingLeft() + getPaddingRight();
			int height = heightWrapFinal ? crossTotal : heightSize;
			height += getPaddingTop() + getPaddingBottom();
			setMeasuredDimension(width, height);
		} else {
			int width = widthWrapFinal ? crossTotal : widthSize;
			width += getPaddingLeft() + getPaddingRight();
			int height = heightWrapFinal ? mainMaxSize : heightSize;
			height += getPaddingTop() + getPaddingBottom();
			setMeasuredDimension(width, height);
		}
	}

	/**
	 * A fixed child size is measured exactly. A wrapping parent or a WRAP_CONTENT child gets at
	 * most the available size, and any other negative size in an exact parent gets exactly the
	 * available size.
	 */
	private static int makeChildMeasureSpec(int dimension, int maxSize,
			boolean wrapContent) {
		if (dimension >= 0) {
			return MeasureSpec.makeMeasureSpec(dimension, MeasureSpec.EXACTLY);
		} else if (wrapContent || dimension == LayoutParams.WRAP_CONTENT) {
			return MeasureSpec.makeMeasureSpec(maxSize,
					MeasureSpec.AT_MOST);
		} else {
			return MeasureSpec.makeMeasureSpec(maxSize,
					MeasureSpec.EXACTLY);
		}
	}

	/**
	 * Shifts only offsetX, the main-axis position, of each child, line by line, using the line
	 * sizes recorded in onMeasure; the empty first entry has no children and is unaffected.
	 */
	private void applyGravity(
			ArrayList<Pair<ArrayList<FlowLayoutParams>, Integer>> lines, int maxMainSize) {
		boolean isMainCenter = false;
		boolean isMainReverse = false;
		if (isHorizontal()) {
			// Only an exact CENTER_HORIZONTAL within the horizontal mask sets isMainCenter.
			// The isMainReverse branch below takes priority and spreads leftover space between
			// children.
			isMainCenter = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL;
			isMainReverse = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL;
		} else {
			isMainCenter = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL;
			isMainReverse = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL;
		}
		if (isMainCenter || isMainReverse) {
			@SuppressWarnings("rawtypes")
			Iterator iter = lines.iterator();
			while (iter.hasNext()) {
				@SuppressWarnings("unchecked")
				Pair<ArrayList<FlowLayoutParams>, Integer> pair = (Pair<ArrayList<FlowLayoutParams>, Integer>) iter.next();
				@SuppressWarnings("unchecked")
				ArrayList<FlowLayoutParams> line = (ArrayList<FlowLayoutParams>) pair.first;
				if (isMainReverse) {
					int count = line.size();
					if (count >= 2) {
						// Fill spreads the leftover over the gaps: an available 300, a line of 240
						// and 4 children give gaps of 20, so child i moves 20 * i. Integer
						// division drops any remainder, and a line with one child does not move.
						int gapDivide = (maxMainSize-pair.second)/(count-1);
						for (int i = 1; i < count; i++) {
							line.get(i).offsetX += gapDivide*i;
						}
					}
				} else {
					// Centering shifts every child in the line by half the leftover, e.g. (300 -
					// 240) / 2 = 30.
					int gapDivide = (maxMainSize-pair.second)/2;
					Iterator iterLine = line.iterator();
					while (iterLine.hasNext()) {
						FlowLayoutParams flowLayoutParams = (FlowLayoutParams) iterLine.next();
						flowLayoutParams.offsetX += gapDivide;
					} 
				}
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Width and height for keeping paddings in mind
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE)
				continue;

			layoutChild(child, width, height);
		}
	}

	/**
	 * Turns the main and cross offsets stored during measurement into edges. Vertical directions
	 * swap them back, and the reversed directions mirror against the inner width or height. For
	 * right-to-left, a width of 300, offsetX 60 and childWidth 30 give left 210 and right 240.
	 */
	private void layoutChild(View child, int width, int height) {
		FlowLayoutParams params = (FlowLayoutParams) child.getLayoutParams();
		int left, top, right, bottom;

		switch (direction) {
		case DIRECTION_TOP_TO_BOTTOM:
			left = params.offsetY;
			top = params.offsetX;
			right = params.offsetY + params.childHeight;
			bottom = params.offsetX + params.childWidth;
			break;
		case DIRECTION_RIGHT_TO_LEFT:
			left = width - params.offsetX - params.childWidth;
			top = params.offsetY;
			right = width - params.offsetX;
			bottom = params.offsetY + params.childHeight;
			break;
		case DIRECTION_BOTTOM_TO_TOP:
			left = params.offsetY;
			top = height - params.offsetX - params.childWidth;
			right = params.offsetY + params.childHeight;
			bottom = height - params.offsetX;
			break;
		case DIRECTION_LEFT_TO_RIGHT:
		// Any direction value outside the four constants is laid out as left-to-right.
		default:
			left = params.offsetX;
			top = params.offsetY;
			right = params.offsetX + params.childWidth;
			bottom = params.offsetY + params.childHeight;
			break;
		}
		// Adjust for padding;
		left += getPaddingLeft();
		top += getPaddingTop();
		right += getPaddingLeft();
		bottom += getPaddingTop();

		child.layout(left, top, right, bottom);
	}

	/**
	 * Params of any other type are converted through generateLayoutParams(LayoutParams), where
	 * forceNewLine starts false.
	 */
	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof FlowLayoutParams;
	}

	protected FlowLayoutParams createDefaultLayoutParams() {
		return new FlowLayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}

	public FlowLayoutParams createLayoutParams(AttributeSet attrs) {
		return new FlowLayoutParams(getContext(), attrs);
	}

	protected FlowLayoutParams copyLayoutParams(LayoutParams p) {
		return new FlowLayoutParams(p);
	}

	/**
	 * The defaults are zero spacing, gravity 0, left-to-right and maxLines 0 (unlimited). The
	 * one-argument constructor skips this method, which leaves the same zero values.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.FlowLayout);

		try {
			horizontalSpacing = array.getDimensionPixelSize(R.styleable.FlowLayout_flowHorizontalSpacing, 0);
			verticalSpacing = array.getDimensionPixelSize(R.styleable.FlowLayout_flowVerticalSpacing, 0);
			gravity = array.getInt(R.styleable.FlowLayout_android_gravity, 0);
			direction = array.getInt(R.styleable.FlowLayout_flowDirection,
					DIRECTION_LEFT_TO_RIGHT);
			maxLines = array.getInt(R.styleable.FlowLayout_android_maxLines, 0);
		} finally {
			array.recycle();
		}
	}

	/**
	 * Per-child layout information associated with FlowLayout.
	 */
	public static class FlowLayoutParams extends ViewGroup.MarginLayoutParams {
		/**
		 * Whether this child starts a new line.
		 */
		public boolean forceNewLine;
		/**
		 * onMeasure writes these in main and cross terms, with offsetX along the main axis, and
		 * layoutChild reads them.
		 */
		private int offsetX;
		private int offsetY;
		private int childWidth;
		private int childHeight;

		public FlowLayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			TypedArray a = c.obtainStyledAttributes(attrs,
					R.styleable.FlowLayout_Layout);
			try {
				forceNewLine = a.getBoolean(R.styleable.FlowLayout_Layout_layout_newLine, false);
			} finally {
				a.recycle();
			}
		}

		public FlowLayoutParams(int width, int height) {
			super(width, height);
		}

		public FlowLayoutParams(LayoutParams p) {
			super(p);
		}
	}
}
