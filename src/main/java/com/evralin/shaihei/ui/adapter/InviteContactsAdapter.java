/*
 * Shows phone contacts in a sectioned list, with registered contacts in one group and unregistered
 * ones in another. The split happens once, in the constructor. getSectionCount, getSectionSize and
 * getContact all map section 0 to the registered list when that list is non-empty and otherwise to
 * the unregistered list, so with no registered contacts there is a single section. Section headers
 * are thin black bars, hidden for section 0. Each item row gets a rounded background according to
 * its place in the section, and an invite button whose label depends on registration.
 */
package com.evralin.shaihei.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.evralin.pulltorefreshex.adapter.SectionAdapter;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.PhoneContact;
import com.evralin.shaihei.view.RoleView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class InviteContactsAdapter extends SectionAdapter implements
		View.OnClickListener {

	/**
	 * Held weakly so the adapter does not keep the activity alive.
	 */
	private WeakReference<Activity> activityRef;
	private List<PhoneContact> registeredContacts;
	private List<PhoneContact> unregisteredContacts;

	public InviteContactsAdapter(List<PhoneContact> contacts,
			Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
		// Null contacts give two empty lists, so there is one section of size zero.
		splitContacts(contacts);
	}

	@Override
	protected Object resolveItem(SectionPosition sectionPosition) {
		return getContact(sectionPosition);
	}

	private void splitContacts(List<PhoneContact> contacts) {
		registeredContacts = new ArrayList<PhoneContact>();
		unregisteredContacts = new ArrayList<PhoneContact>();

		// 根据手机号是否已注册，区分成两个分组
		if (null != contacts) {
			for (PhoneContact phoneContact : contacts) {
				if (phoneContact.isPhoneRegistered()) {
					registeredContacts.add(phoneContact);
				} else {
					unregisteredContacts.add(phoneContact);
				}
			}
		}
	}

	@Override
	protected View getSectionView(int section, View view, ViewGroup viewGroup) {
		if (null == view) {
			// A plain View sized to contact_section_height serves as the gap bar; it is built only
			// for a new view, while visibility is set on every call.
			view = new View(viewGroup.getContext());
			view.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					viewGroup.getContext().getResources()
							.getDimensionPixelOffset(R.dimen.contact_section_height)));
			view.setBackgroundResource(R.color.app_main_black);
		}

		// 第一个分组不需要显示分割线
		if (0 == section) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}

		return view;
	}

	@Override
	protected View getItemView(SectionPosition sectionPosition, View view,
			ViewGroup viewGroup) {
		if (null == view) {
			LayoutInflater inflater = (LayoutInflater) viewGroup
					.getContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_item_contact, viewGroup,
					false);

			ContactViewHolder holder = new ContactViewHolder();
			holder.avatarView = (RoleView) view
					.findViewById(R.id.person_avatar);
			holder.nameView = (TextView) view.findViewById(R.id.display_name);
			holder.inviteButton = (Button) view.findViewById(R.id.btn_invite);
			holder.divider = view.findViewById(R.id.line);

			view.setTag(holder);
		}

		// Binding runs on every call, so recycled rows also get the current contact.
		bindContactItem(sectionPosition, view, viewGroup.getContext());

		return view;
	}

	private void bindContactItem(SectionPosition sectionPosition, View view,
			Context context) {
		ContactViewHolder holder = (ContactViewHolder) view.getTag();
		PhoneContact contact = getContact(sectionPosition);

		holder.avatarView.setAvatar(contact.getAvatar(), context
				.getResources().getColor(R.color.app_main_red));
		holder.nameView.setText(contact.getName());

		if (contact.isPhoneRegistered()) {
			holder.inviteButton.setText(R.string.btn_invite_friend);
		} else {
			holder.inviteButton.setText(R.string.btn_invite_with_wx);
		}

		// The bound contact is set as the button's tag on every bind, so a recycled row's button
		// carries the current contact.
		holder.inviteButton.setTag(contact);

		// The last row in its section hides its divider; for example, in a section of 3, position
		// 2 has none.
		if (sectionPosition.getPosition() == getSectionSize(sectionPosition
				.getSection()) - 1) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}

		// A single-row section must be tested first, because its only row is both position 0 and
		// the last one, and it needs fully rounded corners rather than only a top or bottom round.
		if (1 == getSectionSize(sectionPosition.getSection())) {
			view.setBackgroundResource(R.drawable.common_round_angle_bg);
		} else if (0 == sectionPosition.getPosition()) {
			view.setBackgroundResource(R.drawable.common_top_round_bg);
		} else if (sectionPosition.getPosition() == getSectionSize(sectionPosition
				.getSection()) - 1) {
			view.setBackgroundResource(R.drawable.common_bottom_round_bg);
		} else {
			view.setBackgroundResource(R.color.common_white);
		}
	}

	@Override
	protected int getSectionCount() {
		// There are two sections only when at least one contact is registered; otherwise there is
		// one section of unregistered contacts.
		return (registeredContacts.size() > 0 ? 2 : 1);
	}

	@Override
	protected int getSectionSize(int section) {
		// Any section other than 0 or 1 falls through the switch and reports size 0.
		int nSize = 0;
		switch (section) {
		case 0:
			nSize = (registeredContacts.size() > 0 ? registeredContacts.size()
					: unregisteredContacts.size());
			break;
		case 1:
			nSize = unregisteredContacts.size();
			break;
		}
		return nSize;
	}

	@Override
	protected Object getSectionItem(int section) {
		return null;
	}

	protected PhoneContact getContact(SectionPosition sectionPosition) {
		// Uses the same mapping as getSectionSize. For example, with no registered contacts,
		// section 0 position 4 returns the fifth unregistered contact.
		if (sectionPosition.getSection() == 0 && registeredContacts.size() > 0) {
			return registeredContacts.get(sectionPosition.getPosition());
		} else {
			return unregisteredContacts.get(sectionPosition.getPosition());
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		}
	}

	private class ContactViewHolder {
		TextView nameView;
		RoleView avatarView;
		Button inviteButton;
		View divider;
	}
}
