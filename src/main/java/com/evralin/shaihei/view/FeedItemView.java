/*
 * Shows one feed entry: its image, expandable text, relative date and like, shit and comment
 * counts. It uses one of two layouts, depending on whether it is a header. bindFeed fills the
 * views from a Feed and must run before any click, since onClick reads that feed. A click on the
 * like or shit view updates the shown counts at once, then asks the Feed to toggle its state with
 * a callback object, and finally notifies an optional listener that is held weakly.
 */
package com.evralin.shaihei.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralin.shaihei.R;
import com.evralin.shaihei.util.TimeFormatter;
import com.evralin.shaihei.models.Feed;

import java.lang.ref.WeakReference;

public class FeedItemView extends RelativeLayout implements View.OnClickListener {
	
	private GJImageView feedImage;
	private ExpandableTextView feedText;
	private TextView dateView;
	private TextView commentView;
	TextView likeView;
	TextView shitView;
	private TextView numbersView;
	
	Feed feed;
	/**
	 * Picks the layout in initViews and, in bindFeed, whether the action panel is hidden and a
	 * combined count is shown.
	 */
	private boolean isHeader;
	
	public FeedItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FeedItemView);
		isHeader = a.getBoolean(R.styleable.FeedItemView_isHeader, false);
		a.recycle();
		
		initViews();
	}
	
	public FeedItemView(Context context, boolean isHeader) {
		super(context);
		this.isHeader = isHeader;
		initViews();
	}
	
	private void initViews() {
		if (isHeader)
			inflate(getContext(), R.layout.header_feed_detail, this);
		else
			inflate(getContext(), R.layout.explore_feed_view, this);
		
		feedImage = (GJImageView) findViewById(R.id.feed_img); 
		feedImage.setStubImage(R.drawable.imagedefault);
		// A ratio of 1 makes GJImageView measure the image square, with its height equal to its
		// width.
		feedImage.setRatio(1);
		commentView = (TextView) findViewById(R.id.comment);
		likeView = (TextView) findViewById(R.id.like);
		shitView = (TextView) findViewById(R.id.shit);
		feedText = (ExpandableTextView) findViewById(R.id.feed_text);
		dateView = (TextView) findViewById(R.id.date);
		numbersView = (TextView) findViewById(R.id.numbers);
		
		likeView.setOnClickListener(this);
		shitView.setOnClickListener(this);
	}
	
	public void bindFeed(Feed feed) {
		this.feed = feed;
		feedImage.loadImage(feed.getImgUrl());
		likeView.setText(feed.getLikeNum() + "");
		likeView.setSelected(feed.isLike());
		shitView.setText(feed.getShitNum() + "");
		shitView.setSelected(feed.isShit());
		feedText.setText(feed.getContent());
		if (commentView != null) {
			commentView.setText(feed.getCommentNum() + "");
		}
		dateView.setText(TimeFormatter.formatRelativeString(feed.getDate()));
		// Non-header rows hide the action panel and show one total; 3 comments, 2 shits and 5
		// likes show 10.
		if (!isHeader) {
			findViewById(R.id.actions_panel).setVisibility(GONE);
			numbersView.setSelected(false);
			setNewNumbers(feed.getCommentNum() + feed.getShitNum() + feed.getLikeNum());
		}
	}
	
	private void setNewNumbers(int num) {
		if (numbersView != null) {
			numbersView.setText(num + "");
		}
	}
	
	public View getCommentView() {
		return commentView;
	}
	
	public View getNumberView() {
		return numbersView;
	}

	public View getActionPanel() {
		return findViewById(R.id.actions_panel);
	}

	public View getFeedImageView() {
		return feedImage;
	}
	
	/**
	 * Held weakly, so this view does not keep the listener alive; passing null to the setter keeps
	 * the previous listener.
	 */
	private WeakReference<OnComponentClickListener> callbackRef;
	public void setOnComponentClickCallback(OnComponentClickListener listener) {
		if (listener != null)
			callbackRef =new WeakReference<FeedItemView.OnComponentClickListener>(listener);
	}

	public static interface OnComponentClickListener {
		public void onLikeClick(View view);
		public void onShitClick(View view);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.like:
			v.setSelected(!v.isSelected());
			// The new count comes from the feed's stored state, not from the view's selection: a
			// liked feed with 5 likes shows 4, and an unliked one shows 6.
			int likeNum = feed.getLikeNum();
			if (feed.isLike())
				likeNum--;
			else
				likeNum++;
			likeView.setText(likeNum + "");
			setNewNumbers(likeNum + feed.getCommentNum() + feed.getShitNum());
			// The Feed is told to toggle only after the shown numbers have changed, and the
			// listener is told last; the shit branch below follows the same order.
			feed.toggleLikeState(getContext(), new LikeNumCallback(this));
			if (callbackRef != null && callbackRef.get() != null)
				callbackRef.get().onLikeClick(v);
			break;
		case R.id.shit:
			v.setSelected(!v.isSelected());
			int shitNum = feed.getShitNum();
			if (feed.isShit())
				shitNum--;
			else
				shitNum++;
			shitView.setText(shitNum + "");
			setNewNumbers(shitNum + feed.getCommentNum() + feed.getLikeNum());
			feed.toggleShitState(getContext(), new ShitNumCallback(this));
			if (callbackRef != null && callbackRef.get() != null)
				callbackRef.get().onShitClick(v);
			break;
		}
	}
}
