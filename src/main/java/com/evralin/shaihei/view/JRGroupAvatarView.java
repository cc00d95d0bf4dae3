/*
 * A horizontal row of three equally weighted avatar children, of which only some are visible at a
 * time: either singleAvatar alone, or one or two RoleViews. showGreet picks the case from the
 * greet's chat type, its role and which side is the current user. Gone children take no space, so
 * the visible ones split the width equally.
 */
package com.evralin.shaihei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.easemob.chat.EMConversation;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.Greet;
import com.evralin.shaihei.models.Person;
import com.evralin.shaihei.models.Role;

/**
 * The avatar of a conversation row: one avatar, or side by side the two people the user chats
 * with (in the order of Conversation.getChatListNickname).
 */
public class JRGroupAvatarView extends LinearLayout {

	private GJImageView singleAvatar;
	private RoleView firstAvatar;
	private RoleView secondAvatar;

	public JRGroupAvatarView(Context context) {
		super(context);
		initViews();
	}

	public JRGroupAvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		setOrientation(HORIZONTAL);
		singleAvatar = new GJImageView(getContext());
		singleAvatar.setStubImage(R.drawable.mandefault);
		firstAvatar = new RoleView(getContext());
		firstAvatar.setImageAvatarStub(R.drawable.mandefault);
		secondAvatar = new RoleView(getContext());
		secondAvatar.setImageAvatarStub(R.drawable.mandefault);
		addView(singleAvatar, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		addView(firstAvatar, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		addView(secondAvatar, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	public void showGreet(Greet greet) {
		Role role = greet.getRole();
		Person presenter = greet.getPresenter();
		// A one-to-one chat, or a greet without a role, shows only the presenter.
		if (greet.getChatType() == EMConversation.EMConversationType.Chat || role == null) {
			showSingleAvatar();
			singleAvatar.loadImage(presenter.getAvatarUrl());
			return;
		}
		// Visibility is set on every call, since an earlier greet may have hidden some of these
		// views.
		singleAvatar.setVisibility(GONE);
		firstAvatar.setVisibility(VISIBLE);
		secondAvatar.setVisibility(VISIBLE);
		// When the current user is the presenter, the view shows the greeter alone if the
		// presenter plays the role, and otherwise the role and then the greeter.
		if (Account.isPersonCurrentUser(presenter)) {
			if (role.isPresenterIsRole()) {
				showPerson(firstAvatar, greet.getGreeter());
				secondAvatar.setVisibility(GONE);
			} else {
				showRole(firstAvatar, role);
				showPerson(secondAvatar, greet.getGreeter());
			}
		} else if (Account.isPersonCurrentUser(greet.getGreeter())) {
			showPerson(firstAvatar, presenter);
			if (role.isPresenterIsRole()) {
				secondAvatar.setVisibility(GONE);
			} else {
				showRole(secondAvatar, role);
			}
		} else {
			// When the current user is neither side, the view shows the presenter, then the
			// greeter.
			showPerson(firstAvatar, presenter);
			showPerson(secondAvatar, greet.getGreeter());
		}
	}

	private void showPerson(RoleView view, Person person) {
		// Colour 0 only matters for a one-character value, which RoleView would draw on a
		// transparent circle.
		view.setAvatar(person.getAvatarUrl(), 0);
	}

	private void showRole(RoleView view, Role role) {
		// RoleView draws a one-character role avatar on this colour; a URL ignores it.
		view.setAvatar(role.getRoleAvatar(), role.getDefaultColor(getContext()));
	}

	public void showSingleAvatar() {
		singleAvatar.setVisibility(VISIBLE);
		firstAvatar.setVisibility(GONE);
		secondAvatar.setVisibility(GONE);
	}

	public ImageView getSingleAvatarView() {
		return singleAvatar;
	}
}
