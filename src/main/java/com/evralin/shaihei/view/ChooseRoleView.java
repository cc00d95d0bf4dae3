/*
 * Shows a horizontally scrolling row of role avatars that starts with a fixed "add" item. The
 * constructor reads the margin, creates the single horizontal LinearLayout child and puts the add
 * item at index 0. setRoles and addRole then place role items after it. Each click goes to the
 * listener: an untagged view (the add item) calls onAddClick, and a tagged role item is selected
 * alone before onRoleClick is called. Selection is always shown through setSelected and setFlag
 * together.
 */
package com.evralin.shaihei.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Role;

import java.util.ArrayList;

@Deprecated
public class ChooseRoleView extends HorizontalScrollView implements View.OnClickListener {

	/**
	 * Margin in pixels. The add item gets it on both sides, and each role item gets it on its
	 * right only.
	 */
	private int margin;
	private OnRoleChooseListener listener;

	public ChooseRoleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
		setFillViewport(true);
		// Must run before addAddButton, because getChildLayout reads child 0 and would find
		// nothing without it.
		addChildLayout();
		addAddButton();
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ChooseRoleView);
		// Falls back to the choose_role_margin dimension when chooseRoleMargin is not set.
		margin = ta.getDimensionPixelSize(R.styleable.ChooseRoleView_chooseRoleMargin, getContext()
				.getResources().getDimensionPixelSize(R.dimen.choose_role_margin));
		ta.recycle();
	}

	private void addChildLayout() {
		LinearLayout rootLayout = new LinearLayout(getContext());
		rootLayout.setOrientation(LinearLayout.HORIZONTAL);
		rootLayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(rootLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private void addAddButton() {
		RoleView item = new RoleView(getContext());
		item.setImageAvatar(R.drawable.addman);
		item.getImageAvatarView().setScaleType(ImageView.ScaleType.FIT_XY);
		item.setViewTitle(R.string.add_man);
		item.getImageAvatarView().setScaleType(ImageView.ScaleType.CENTER);
		item.setImgAvatarScaleType(ImageView.ScaleType.CENTER_INSIDE);
		item.setOnClickListener(this);
		LinearLayout.LayoutParams layoutParams = getImageLayoutParams();
		// Replaces the right-only margin from getImageLayoutParams, so the add item is padded on
		// both sides.
		layoutParams.setMargins(margin, 0, margin, 0);
		getChildLayout().addView(item, layoutParams);
	}

	private LinearLayout getChildLayout() {
		// The LinearLayout created in addChildLayout is the scroll view's only child, so the cast
		// holds.
		return (LinearLayout) getChildAt(0);
	}

	private LinearLayout.LayoutParams getImageLayoutParams() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, margin, 0);
		return layoutParams;
	}

	public void setRoles(ArrayList<Role> roles, int selectIndex) {
		LinearLayout childLayout = getChildLayout();
		// Index 0 is the add item, so only role items are removed; with 4 children, removeViews(1,
		// 3) leaves the add item.
		if (childLayout.getChildCount() > 1) {
			childLayout.removeViews(1, childLayout.getChildCount() - 1);
		}
		int count = 0;
		for (Role role : roles) {
			RoleView item = createRoleView(role);
			// An out-of-range selectIndex, such as -1 or roles.size(), selects nothing.
			if (selectIndex >= 0 && selectIndex < roles.size() && count == selectIndex) {
				item.setSelected(true);
				item.setFlag(true);
			}
			LinearLayout.LayoutParams layoutParams = getImageLayoutParams();
			getChildLayout().addView(item, layoutParams);
			count++;
		}
	}

	private RoleView createRoleView(Role role) {
		RoleView item = new RoleView(getContext());
		item.setOnClickListener(this);
		// The role tag marks this as a role item; onClick treats a null tag as the add item.
		item.setTag(role);
		item.setAvatar(role.getRoleAvatar(), role.getDefaultColor(getContext()));
		item.setViewTitle(role.getRoleNickname());
		return item;
	}

	public void addRole(Role role, int insertPos, boolean select) {
		RoleView item = createRoleView(role);
		if (select) {
			clearSelection();
			item.setSelected(true);
			item.setFlag(true);
		}
		LinearLayout childLayout = getChildLayout();
		// The offset of one skips the add item. With 3 children, insertPos 0 inserts at index 1,
		// and insertPos 5 appends at the end.
		if (insertPos + 1 < childLayout.getChildCount()) {
			childLayout.addView(item, insertPos + 1);
		} else {
			childLayout.addView(item);
		}
	}

	public void setOnRoleChooseListener(OnRoleChooseListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Without a listener, clicks do nothing and the selection stays as it was.
		if (listener != null) {
			if (v.getTag() == null) {
				listener.onAddClick(v);
			} else {
				// After clearSelection every item is unselected, so the next line always selects
				// the clicked item, even one that was already selected.
				clearSelection();
				RoleView item = (RoleView) v;
				item.setSelected(!item.isSelected());
				item.setFlag(item.isSelected());
				listener.onRoleClick(v);
			}
		}
	}

	private void clearSelection() {
		LinearLayout layout = getChildLayout();
		for (int i = 0; i < layout.getChildCount(); i++) {
			RoleView item = (RoleView) layout.getChildAt(i);
			item.setSelected(false);
			item.setFlag(false);
		}
	}

	/**
	 * Callbacks for clicks on the add item and on a role item; the clicked view is passed so its
	 * Role tag can be read.
	 */
	public interface OnRoleChooseListener {
		void onAddClick(View v);

		void onRoleClick(View v);
	}

}
