/*
 * Looks up a person by id, shows their avatar and nickname, and sends an invitation to bind the
 * role from BINDING_ROLE_EXTRA. onCreate picks the starting state. With a SEARCHED_PERSON_ID_EXTRA
 * it loads that person and hides the search field. Otherwise it preloads the role's last invited
 * person, if there is one, under a "pk-" id. Typed searches and scan results both pass through
 * search, which checks the text with isValidSearchId before loadPerson. showPerson stores a loaded
 * person in searchedPerson, which onInviteClick and showInviteSuccess then read.
 */
package com.evralin.shaihei.ui.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.Invitation;
import com.evralin.shaihei.models.Person;
import com.evralin.shaihei.models.Role;
import com.evralin.shaihei.ui.BaseNormalActivity;
import com.evralin.shaihei.util.DialogHelper;
import com.evralin.shaihei.view.GJImageView;
import com.evralin.shaihei.view.RoleView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class FindPersonActivity extends BaseNormalActivity implements TextView.OnEditorActionListener {
	static final String BINDING_ROLE_EXTRA = "bindingRole";
	static final String SEARCHED_PERSON_ID_EXTRA = "searchedPersonId";
	/**
	 * InviteActivity reads this key as an int from this screen's result and uses 0 when it is
	 * absent.
	 */
	static final String INVITED_PERSON_ID_EXTRA = "invitedPersonId";
	/**
	 * Request code whose OK result carries scanned text in ScannerActivity.PERSON_ID_EXTRA.
	 */
	private static final int REQUEST_SCAN = 2;

	private Role bindingRole;
	/**
	 * True only when the screen opens with a person id to show; in that mode the action bar stays
	 * visible.
	 */
	private boolean personSearched;

	@ViewById(R.id.search_content)
	EditText searchInput;
	@ViewById(R.id.result_layout)
	View resultLayout;
	@ViewById(R.id.searched_role_avatar)
	RoleView searchedRoleAvatar;
	@ViewById(R.id.searched_role_nickname)
	TextView searchedRoleNickname;
	@ViewById(R.id.blur_bg)
	GJImageView blurBackground;
	/**
	 * Null until showPerson runs; onInviteClick and showInviteSuccess dereference it, so they need
	 * a loaded person.
	 */
	Person searchedPerson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must exist before findViewById on the search field below.
		setContentView(R.layout.activity_find_person);
		Intent intent = getIntent();
		this.bindingRole = (Role) intent.getSerializableExtra(BINDING_ROLE_EXTRA);
		personSearched = false;
		String searchedPersonId = intent.getStringExtra(SEARCHED_PERSON_ID_EXTRA);
		if (!TextUtils.isEmpty(searchedPersonId)) {
			personSearched = true;
			// Used as given, without the digits-only check that typed searches go through.
			loadPerson(searchedPersonId);
			findViewById(R.id.search_field).setVisibility(View.GONE);
		} else {
			// 显示上一次邀请的人
			if (bindingRole.getLastInvitedPersonId() != 0) {
				// Zero means there is no previous invite. The int id gets a "pk-" prefix to form
				// the string passed to Person.getInfo, unlike typed searches, which send bare
				// digits.
				loadPerson("pk-" + bindingRole.getLastInvitedPersonId());
			}
		}
		// Called after personSearched is settled, because the bar is hidden only in search mode.
		hideActionBar();
	}

	@AfterViews
	void initViews() {
		searchInput.setOnEditorActionListener(this);
		// Placeholder avatar shown until a person's own avatar loads.
		searchedRoleAvatar.setImageAvatarStub(R.drawable.mandefault);
	}

	private void hideActionBar() {
		ActionBar ab = getSupportActionBar();
		if (ab != null && !personSearched) {
			ab.hide();
		}
	}

	public void onInviteClick(View view) {
		MobclickAgent.onEvent(getApplicationContext(), "inviteBinding_invite_click");
		Account account = Account.currentAccount();
		// Person ids are compared as strings, so the current user cannot invite themselves.
		if (TextUtils.equals(account.getPerson().getPersonId(), searchedPerson.getPersonId())) {
			DialogHelper.showAlert(this, R.string.not_allow_to_invite_self, android.R.string.ok,
					null);
		} else {
			// A new HUD for each invite is handed to FindPersonCallback along with this activity.
			ProgressHud d = ProgressHud.showSimpleHud(this, "");
			Invitation invitation = new Invitation(bindingRole, searchedPerson);
			invitation.send(getApplicationContext(), new FindPersonCallback(this, d));
		}
	}

	final void showInviteSuccess() {
		// The message fills success_to_invite with the searched person's nickname, and OK goes to
		// PersonSelectedListener.
		DialogHelper.showAlertWithText(
				this,
				String.format(getString(R.string.success_to_invite), searchedPerson.getNickname()),
				getString(android.R.string.ok), new PersonSelectedListener(this));
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the search IME action starts a search. Returning false leaves the editor's default
		// handling in place.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			search();
		}
		return false;
	}

	private void search() {
		MobclickAgent.onEvent(getApplicationContext(), "inviteBinding_search_click");
		// Typed input must be non-empty and digits only. For example, "10086" passes, while "a1"
		// and "" get a toast instead.
		if (!isValidSearchId(searchInput.getText().toString())) {
			Toast.makeText(getApplicationContext(), R.string.illegal_search_content,
					Toast.LENGTH_LONG).show();
			return;
		}
		// Hides the old result while the new lookup runs; showPerson makes the layout visible
		// again.
		resultLayout.setVisibility(View.GONE);
		loadPerson(searchInput.getText().toString());
	}

	private void loadPerson(String personId) {
		// One HUD per lookup, passed to PersonLoadedCallback together with this activity.
		ProgressHud d = ProgressHud.showSimpleHud(this, getString(R.string.loading));
		Person.getInfo(personId, this, new PersonLoadedCallback(this, d));
	}

	void showPerson(Person person) {
		searchedPerson = person;
		resultLayout.setVisibility(View.VISIBLE);
		searchedRoleAvatar.setFlag(person.isMale());
		searchedRoleNickname.setText(person.getNickname());

		// The listener is set before setAvatar so it is in place when the load starts.
		searchedRoleAvatar.setOnImageLoadListener(new AvatarLoadListener(this));

		searchedRoleAvatar.setAvatar(person.getAvatarUrl(), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_SCAN:
					String personId = data.getStringExtra(ScannerActivity.PERSON_ID_EXTRA);
					// The scanned text is put in the field so search validates it like typed
					// input; a non-numeric code gets the toast.
					searchInput.setText(personId);
					search();
					break;
				default:
					break;
			}
		}
	}

	private boolean isValidSearchId(String text) {
		if (TextUtils.isEmpty(text)) {
			return false;
		}
		// "*" also matches an empty string, which the isEmpty check above already rejects.
		Pattern p = Pattern.compile("^[0-9]*$");
		Matcher m = p.matcher(text);
		return m.matches();
	}

	/******************* Click Events **********************/
	public void onSearchClick(View view) {
		search();
	}

	public void onBackClick(View view) {
		onBackPressed();
	}
}
