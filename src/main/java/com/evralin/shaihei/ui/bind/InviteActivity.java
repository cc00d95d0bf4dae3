/*
 * Offers ways to invite someone to bind the role from BINDING_ROLE_EXTRA: search by id, scan a QR
 * code, share through WeChat, or pick from the address book. The list has a header view, so item
 * positions 1 to 4 select those ways, and position 0 does nothing. Search and contacts open
 * FindPersonActivity_ and ContactsActivity_ for a result. A scanned id is passed to
 * FindPersonActivity_ as a preset person under the search request code. An OK result from search
 * or contacts is relayed as this activity's own result before it finishes.
 */
package com.evralin.shaihei.ui.bind;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Invitation;
import com.evralin.shaihei.models.Role;
import com.evralin.shaihei.ui.BaseNormalActivity;
import com.evralin.shaihei.util.DialogHelper;
import com.evralin.shaihei.util.ShareHelper;

/**
 * 用户选择邀请别人的方式
 */
public class InviteActivity extends BaseNormalActivity implements AdapterView.OnItemClickListener {
	/**
	 * Key also used when passing the role to child screens, matching the key they read.
	 */
	public static final String BINDING_ROLE_EXTRA = "bindingRole";
	public static final String INVITED_PERSON_ID_EXTRA = "invitedPersonId";
	/**
	 * The three request codes tell onActivityResult which child screen returned.
	 */
	private static final int REQUEST_SEARCH = 123;
	private static final int REQUEST_SCAN = 456;
	private static final int REQUEST_CONTACTS = 778;

	int[] inviteIcons = { R.drawable.search_magnifier, R.drawable.search_code,
			R.drawable.search_weixin, R.drawable.search_contact };
	private Role bindingRole;
	/**
	 * Created by the first WeChat share and shown again on later ones.
	 */
	ProgressHud progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		Intent intent = getIntent();
		this.bindingRole = (Role) intent.getSerializableExtra(BINDING_ROLE_EXTRA);
		initViews();
	}

	protected void initViews() {
		// Clears the root padding of the shared list layout for this screen.
		findViewById(R.id.list_root_view).setPadding(0, 0, 0, 0);
		ListView list = (ListView) findViewById(R.id.list);
		list.setDividerHeight(0);
		String[] inviteWays = getResources().getStringArray(R.array.invite_ways);
		// The header takes position 0, so the first invite way arrives as position 1 in
		// onItemClick.
		list.addHeaderView(getLayoutInflater().inflate(R.layout.header_invite, list, false));
		list.setAdapter(new InviteAdapter(this, getApplicationContext(), R.layout.list_item_invite,
				R.id.text, inviteWays));
		list.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("invite");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("invite");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header and falls to default, doing nothing.
		switch (position) {
			case 1:
				openSearch();
				break;
			case 2:
				openScan();
				break;
			case 3:
				shareWechat();
				break;
			case 4:
				openContacts();
				break;
			default:
				break;
		}
	}

	/**
	 * 根据ShaiHei号搜索
	 */
	private void openSearch() {
		MobclickAgent.onEvent(getApplicationContext(), "invite_search_click");
		Intent intent = new Intent(this, FindPersonActivity_.class);
		intent.putExtra(BINDING_ROLE_EXTRA, bindingRole);
		startActivityForResult(intent, REQUEST_SEARCH);
	}

	/**
	 * 扫描二维码
	 */
	private void openScan() {
		MobclickAgent.onEvent(getApplicationContext(), "invite_scan_click");
		// Probing the camera first shows this activity's alert when it cannot be opened.
		boolean hasCamera = hasCamera();
		if (hasCamera) {
			Intent intent = new Intent(this, ScannerActivity.class);
			startActivityForResult(intent, REQUEST_SCAN);
		} else {
			DialogHelper.showAlert(this, R.string.no_camera_right, android.R.string.ok, null);
		}
	}

	/**
	 * 判断手机是否有相机权限，防止出现没有权限的弹出框
	 */
	public static boolean hasCamera() {
		// Opens the default camera and releases it at once. An exception, such as denied
		// permission or a busy camera, or a null result counts as no camera.
		boolean hasCamera = true;
		Camera mCamera = null;
		try {
			mCamera = Camera.open();// 打开摄像头
			hasCamera = mCamera != null;
		} catch (Exception e) {
			hasCamera = false;
		}
		// Release runs only when the open succeeded, so mCamera is non-null here.
		if (hasCamera) {
			mCamera.release();
		}
		return hasCamera;
	}

	/**
	 * 微信邀请
	 */
	private void shareWechat() {
		MobclickAgent.onEvent(getApplicationContext(), "invite_wechat_click");
		if (progressDialog == null) {
			progressDialog = ProgressHud.showSimpleHud(this, "");
		} else {
			progressDialog.show();
		}
		// No receiver is set, so the invitation is not tied to a person.
		Invitation invitation = new Invitation(bindingRole, null);
		invitation.sendWithWx(this, new InviteSentCallback(this));
	}

	void sendFeedInvite(long toUserId) {
		// The cover is the first attached feed's image URL, or "" when there are no feeds. The
		// phone argument is empty, so the share is not tied to a contact.
		ShareHelper.shareInvite(this, toUserId, bindingRole.getAttachedFeeds() == null
				|| bindingRole.getAttachedFeeds().size() <= 0 ? "" : bindingRole.getAttachedFeeds()
				.get(0).getImgUrl(), "", new InviteShareListener(this));
	}

	/**
	 * 手机通讯录
	 */
	private void openContacts() {
		MobclickAgent.onEvent(getApplicationContext(), "invite_addressbook_click");
		Intent intent = new Intent(this, ContactsActivity_.class);
		intent.putExtra(BINDING_ROLE_EXTRA, bindingRole);
		startActivityForResult(intent, REQUEST_CONTACTS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_SEARCH:
				if (resultCode == RESULT_OK) {
					// Relays the id FindPersonActivity returned, or 0 if it is absent, then
					// closes.
					int invitedPersonId = data.getIntExtra(FindPersonActivity.INVITED_PERSON_ID_EXTRA,
							0);
					Intent intentRes = new Intent();
					intentRes.putExtra(INVITED_PERSON_ID_EXTRA, invitedPersonId);
					setResult(RESULT_OK, intentRes);
					finish();
				}
				break;

			case REQUEST_SCAN:
				if (resultCode == RESULT_OK) {
					// The scanned text is not checked here. FindPersonActivity loads it as a
					// preset person with the search field hidden, and its result comes back under
					// REQUEST_SEARCH.
					String personId = data.getStringExtra(ScannerActivity.PERSON_ID_EXTRA);
					Intent intent = new Intent(this, FindPersonActivity_.class);
					intent.putExtra(FindPersonActivity.SEARCHED_PERSON_ID_EXTRA, personId);
					intent.putExtra(FindPersonActivity.BINDING_ROLE_EXTRA, bindingRole);
					startActivityForResult(intent, REQUEST_SEARCH);
				}
				break;
			case REQUEST_CONTACTS:
				if (resultCode == RESULT_OK) {
					int invitedPersonId = data.getIntExtra(ContactsActivity.INVITED_PERSON_EXTRA, 0);
					// Only a positive id is relayed; otherwise an OK result without extras is
					// returned.
					if (invitedPersonId > 0) {
						Intent intent = new Intent();
						intent.putExtra(INVITED_PERSON_ID_EXTRA, invitedPersonId);
						setResult(RESULT_OK, intent);
					} else {
						setResult(RESULT_OK, new Intent());
					}
					finish();
				}
			default:
				break;
		}
	}
}
