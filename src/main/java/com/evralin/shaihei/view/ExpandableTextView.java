/*
 * Shows a text view and a toggle view from an inflated layout, clamping long text to
 * maxCollapsedLines (6) and expanding or collapsing it when either view is clicked. setText looks
 * up the child views on first use and flags a remeasure. The next onMeasure then measures the text
 * at full length and shows the toggle only if the text runs past the limit. That remeasure runs
 * once per setText call.
 */
package com.evralin.shaihei.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralin.shaihei.R;

public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

	private boolean needsRemeasure = false;
	private boolean collapsed = true;
	private Drawable expandDrawable;
	private Drawable collapseDrawable;
	private int maxCollapsedLines = 6;
	TextView contentView;
	TextView expandButton;
	
	public ExpandableTextView(Context context) {
		super(context);
		inflateLayout();
	}
	
	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		inflateLayout();
	}
	
	public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateLayout();
	}
	
	void inflateLayout() {
		inflate(getContext(), R.layout.expandable_textview, this);
	}
	
	@Override
	public void onClick(View v) {
		// The toggle is only visible when the last remeasure found more lines than
		// maxCollapsedLines, so clicks on short text do nothing.
		if (expandButton.getVisibility() == View.VISIBLE) {
			collapsed = !collapsed;
			expandButton.setText(collapsed ? R.string.btn_show_all : R.string.btn_collasp);
			contentView.setMaxLines(collapsed ? maxCollapsedLines : Integer.MAX_VALUE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (needsRemeasure && getVisibility() != View.GONE) {
			needsRemeasure = false;
			expandButton.setVisibility(View.GONE);
			// Measuring with no line limit first makes getLineCount report the full length of the
			// text.
			contentView.setMaxLines(Integer.MAX_VALUE);
			contentView.setLineSpacing(0, 1.2f);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// With 10 lines and the limit 6, collapsed text is clamped to 6 and the toggle is
			// shown, then the layout is measured again so its height reflects both changes.
			if (contentView.getLineCount() > maxCollapsedLines) {
				if (collapsed)
					contentView.setMaxLines(maxCollapsedLines);
				expandButton.setVisibility(View.VISIBLE);
				
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		} else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	private void findViews() {
		contentView = (TextView) findViewById(R.id.expandable_text);
		contentView.setOnClickListener(this);
		expandButton = (TextView) findViewById(R.id.expand_collapse);
		expandButton.setOnClickListener(this);
	}
	
	public void setText(String text) {
		if(text == null) return;
		needsRemeasure = true;
		if(contentView==null)findViews();
		text = text.trim();
		contentView.setText(text);
		// Text that is empty after trimming hides the whole view.
		setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
	}
	
	public CharSequence getText() {
		// Before the first setText the child views are not looked up, so an empty string is
		// returned.
		return contentView == null ? "" : contentView.getText();
	}
}
