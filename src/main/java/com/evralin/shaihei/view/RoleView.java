/*
 * A vertical compound view inflated from view_role. Its avatar slot is either a loaded oval image
 * or a letter on a coloured circle, and setAvatar switches between them. The title and flag are
 * set separately, and setFlag and setViewTitle only ever make their views visible.
 */
package com.evralin.shaihei.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralin.shaihei.R;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Avatar of a person or role with an optional title below it. A bound role or a person shows its
 * avatar image; an unbound role shows one character of its nickname on a circle of its colour. A
 * small flag at the corner marks the sex (selected = male).
 */
public class RoleView extends LinearLayout {

	private GJImageView imageAvatar;
	private TextView textAvatar;
	private ImageView flagView;
	private TextView titleView;
	/**
	 * Passed to every URL load made by setAvatar. It is null until setOnImageLoadListener is
	 * called, so it must be set before setAvatar to hear that load.
	 */
	private ImageLoadingListener imageLoadListener;

	public RoleView(Context context) {
		super(context);
		initViews();
	}

	public RoleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		setOrientation(VERTICAL);
		inflate(getContext(), R.layout.view_role, this);
		imageAvatar = (GJImageView) findViewById(R.id.role_image_avatar);
		imageAvatar.setOval(true);
		textAvatar = (TextView) findViewById(R.id.role_text_avatar);
		flagView = (ImageView) findViewById(R.id.role_flag);
		titleView = (TextView) findViewById(R.id.role_title);
	}

	/**
	 * avatar is an image URL, or for an unbound role a single character drawn on bgColor.
	 */
	public void setAvatar(String avatar, int bgColor) {
		// Only a string of exactly one character counts as a letter avatar: "A" draws a letter,
		// while "" or any URL goes to the image.
		if (avatar != null && avatar.length() == 1) {
			imageAvatar.setVisibility(GONE);
			textAvatar.setVisibility(VISIBLE);
			textAvatar.setText(avatar);
			// Each call builds a new oval drawable, tinted with bgColor, as the letter's
			// background.
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			circle.setColor(bgColor);
			textAvatar.setBackgroundDrawable(circle);
		} else {
			textAvatar.setVisibility(GONE);
			imageAvatar.setVisibility(VISIBLE);
			// A null avatar is passed on as "", so the image view still gets a load request.
			imageAvatar.loadImageWithListener(avatar == null ? "" : avatar, imageLoadListener);
		}
	}

	public void setImageAvatarStub(int resId) {
		imageAvatar.setStubImage(resId);
	}

	/**
	 * Shows a local resource directly, with no URL load.
	 */
	public void setImageAvatar(int resId) {
		textAvatar.setVisibility(GONE);
		imageAvatar.setVisibility(VISIBLE);
		imageAvatar.setImageResource(resId);
	}

	public ImageView getImageAvatarView() {
		return imageAvatar;
	}

	public void setImgAvatarScaleType(ImageView.ScaleType scaleType) {
		imageAvatar.setScaleType(scaleType);
	}

	public void setViewTitle(int resId) {
		setViewTitle(getContext().getString(resId));
	}

	public void setViewTitle(String title) {
		titleView.setText(title);
		titleView.setVisibility(VISIBLE);
	}

	public void setFlag(boolean flag) {
		flagView.setVisibility(VISIBLE);
		// The selected state, not the visibility, tells the two flag looks apart.
		flagView.setSelected(flag);
	}

	public void setOnImageLoadListener(ImageLoadingListener listener) {
		imageLoadListener = listener;
	}
}
