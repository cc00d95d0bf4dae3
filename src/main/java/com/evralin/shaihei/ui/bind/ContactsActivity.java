/*
 * Reads the device address book into a map from valid phone numbers to display names, sends that
 * map with Invitation.getPhonesInfo, and fills the list through showContacts with the PhoneContact
 * entries it is given. Tapping a row's invite button reads the PhoneContact from the view's tag. A
 * registered number goes to directInvite, which sends an Invitation to that account id. Any other
 * number goes to wechatInvite, which sends a WeChat invitation, while inviteWithFeed shares a feed
 * invite for a given phone number. Every invite path reads the role to bind from the
 * BINDING_ROLE_EXTRA intent extra, and both invite paths share one lazily created loading HUD.
 */
package com.evralin.shaihei.ui.bind;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.Invitation;
import com.evralin.shaihei.models.Person;
import com.evralin.shaihei.models.PhoneContact;
import com.evralin.shaihei.models.Role;
import com.evralin.shaihei.ui.BaseNormalActivity;
import com.evralin.shaihei.ui.adapter.InviteContactsAdapter;
import com.evralin.shaihei.util.DialogHelper;
import com.evralin.shaihei.util.ShareHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 通讯录列表，用户可以选择联系人进行邀请(给Ta角色)，若Ta已经注册，直接邀请，否则通过微信发送邀请
 */
@EActivity(R.layout.activity_list)
public class ContactsActivity extends BaseNormalActivity {
	/**
	 * Key of the serialized Role extra that each invite path reads back from the launching intent.
	 */
	static final String BINDING_ROLE_EXTRA = "bindingRole";
	/**
	 * Key InviteActivity reads as an int from this screen's result; it treats a missing or
	 * non-positive value as no invited person.
	 */
	static final String INVITED_PERSON_EXTRA = "invitedPerson";
	@ViewById(R.id.list)
	ListView listView;
	//通讯录中的手机号和对应的名字
	private Map<String, String> phoneNames;
	private Map<String, Integer> personIds;
	/**
	 * Created by the first invite and shown again on later ones, so repeated taps reuse a single
	 * HUD instead of stacking new ones.
	 */
	ProgressHud loadingDialog;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("phoneBook");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("phoneBook");
	}

	/**
	 * 在页面加载完毕后，初始化通讯录
	 */
	@AfterViews
	protected void initContacts() {
		// Must run first, since it rebuilds phoneNames, which the emptiness check below reads; an
		// empty map covers both no contacts with valid numbers and no read access.
		readPhoneContacts();
		if (!phoneNames.isEmpty()) {
			// The whole number-to-name map goes out in one request, and ContactsCallback receives
			// this activity as its target.
			Invitation.getPhonesInfo(phoneNames, this, new ContactsCallback(this));
		} else {
			DialogHelper.showAlertWithText(this,
					"拿不到通讯录呢，你是没有朋友还是没给小见君权限~~~", "确定", null);
		}

	}

	/**
	 * 在页面中显示通讯录
	 * 
	 */
	void showContacts(List<PhoneContact> contacts) {
		// No dividers and no list background, so rows from InviteContactsAdapter are drawn as they
		// are.
		listView.setDividerHeight(0);
		listView.setBackgroundDrawable(null);
		// onInviteClick expects each clicked view to carry its PhoneContact as the tag.
		InviteContactsAdapter adapter = new InviteContactsAdapter(contacts, this);
		listView.setAdapter(adapter);
	}

	/**
	 * 从通讯录获取对应的手机号，记录号手机号码和对应的名字
	 * 
	 * @return 通讯录中所有的手机号
	 */
	private List<String> readPhoneContacts() {
		ContentResolver resolver = getContentResolver();
		// 获取手机联系人
		Cursor phoneCursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null,
				null, null);
		// Collects every valid number, while phoneNames keeps only numbers whose name has not been
		// seen yet.
		List<String> phones = new ArrayList<String>();
		// Recreated on each read, so a repeated call never keeps entries from an earlier read.
		phoneNames = new HashMap<String, String>();
		// moveToFirst returns false on an empty address book, so the loop never runs and both
		// collections stay empty.
		if (phoneCursor.moveToFirst()) {
			do {
				String contactId = phoneCursor.getString(phoneCursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				String name = phoneCursor.getString(phoneCursor
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				// HAS_PHONE_NUMBER comes back as a string such as "1" or "0", so it is parsed
				// before the comparison.
				int hasPhoneNumber = Integer
						.parseInt(phoneCursor.getString(phoneCursor
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
				if (hasPhoneNumber > 0) {
					// 由id获得电话号码
					Cursor phoneNumbers = resolver.query(Phone.CONTENT_URI, null,
							Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
					// Only the first number row of a contact is read; further numbers of the same
					// contact are ignored.
					if (phoneNumbers.moveToNext()) {
						String phoneNumber = phoneNumbers.getString(phoneNumbers
								.getColumnIndex(Phone.NUMBER));
						// Numbers failing Account.isPhoneValid are left out of both collections.
						if (Account.isPhoneValid(phoneNumber)) {
							phones.add(phoneNumber);
							// Names stay unique in the map: if two contacts named "Mom" have
							// numbers A then B, phones holds A and B but phoneNames is only {A:
							// Mom}. containsValue scans every value, so each check grows with the
							// map.
							if (!phoneNames.containsValue(name)) {
								phoneNames.put(phoneNumber, name);
							}
						}
					}
					// Closed inside the loop, so each per-contact cursor is released before the
					// next contact is queried.
					phoneNumbers.close();
				}
			} while (phoneCursor.moveToNext());
		}
		phoneCursor.close();
		return phones;
	}

	public void onInviteClick(View view) {
		// The cast requires the tag to be a PhoneContact and fails on any other view.
		PhoneContact contact = (PhoneContact) view.getTag();
		// A registered number has an account id to invite directly; otherwise the phone number
		// goes into a WeChat invite.
		if (contact.isPhoneRegistered()) {
			directInvite(contact.getPersonAccountId());
		} else {
			wechatInvite(contact.getPhoneNum());
		}
	}

	private void directInvite(int receiverId) {
		MobclickAgent.onEvent(getApplicationContext(), "addressbook_directInvite_click");
		// Read from the intent again on each tap rather than kept in a field.
		Role bindingRole = (Role) getIntent().getSerializableExtra(BINDING_ROLE_EXTRA);
		// Only the user id is set on the receiver handed to the Invitation.
		Person receiver = new Person();
		receiver.setUserId(receiverId);
		Invitation invitation = new Invitation(bindingRole, receiver);
		if (loadingDialog == null) {
			loadingDialog = ProgressHud.showSimpleHud(this, "");
		} else {
			loadingDialog.show();
		}
		// The request uses the application context, while the callback holds this activity and the
		// receiver id.
		invitation.send(getApplicationContext(), new InviteResultCallback(this, receiverId));
	}

	/**
	 * Package-private, so callback classes in this package can call it. The message fills
	 * success_to_invite with "Ta", and the OK button goes to ConfirmInviteListener with the
	 * receiver id.
	 */
	void showInviteSuccess(int receiverId) {
		DialogHelper.showAlertWithText(
				this,
				String.format(getString(R.string.success_to_invite), "Ta"),
				getString(android.R.string.ok),
				new ConfirmInviteListener(this, receiverId));
	}

	private void wechatInvite(String receiverPhone) {
		MobclickAgent.onEvent(getApplicationContext(), "addressbook_wechatInvite_click");
		Role bindingRole = (Role) getIntent().getSerializableExtra(BINDING_ROLE_EXTRA);

		if (loadingDialog == null) {
			loadingDialog = ProgressHud.showSimpleHud(this, "");
		} else {
			loadingDialog.show();
		}
		// No receiver is set; the phone number travels only in PhoneInviteCallback.
		Invitation invitation = new Invitation(bindingRole, null);
		invitation.sendWithWx(this, new PhoneInviteCallback(this, receiverPhone));
	}

	void inviteWithFeed(long feedId, String phoneNumber) {
		Role bindingRole = (Role) getIntent().getSerializableExtra(BINDING_ROLE_EXTRA);
		// The cover is the first attached feed's image URL, or an empty string when the feed list
		// is null or empty.
		String roleCover = bindingRole.getAttachedFeeds() == null
				|| bindingRole.getAttachedFeeds().size() <= 0 ? "" : bindingRole.getAttachedFeeds()
				.get(0).getImgUrl();
		ShareHelper.shareInvite(this, feedId, roleCover, phoneNumber, new ShareCompleteListener(this));
	}
}
