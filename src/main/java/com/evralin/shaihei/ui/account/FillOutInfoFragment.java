/*
 * Collects the profile for a new account and registers it. initViews wires the nickname length
 * check and the sex listener, then fills in a third-party account's nickname, sex and avatar from
 * the activity's intent. The avatar, school and tags buttons each start a screen for a result, and
 * onActivityResult stores the answers in fields that onNextClick reads. onNextClick refuses to go
 * on until a sex is chosen, builds a Person and calls Account.register or
 * Account.registerWithThirdParty. handleRegisterResult receives the outcome: an error is shown as
 * a toast, while no error replaces this fragment with VerifyIdentityFragment_.
 */
package com.evralin.shaihei.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.Person;
import com.evralin.shaihei.models.School;
import com.evralin.shaihei.util.AvatarPicker;
import com.evralin.shaihei.util.SlideAnimations;
import com.evralin.shaihei.util.TextLengthLimiter;
import com.evralin.shaihei.view.GJImageView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

/**
 * Second register step: avatar, nickname, sex, school and tags. FillOutInfoFragment_ binds the
 * views and clicks, then calls initViews. Registering goes on to identity verification.
 */
public class FillOutInfoFragment extends Fragment implements TextWatcher,
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Keys of the arguments set in newInstance. onNextClick reads them back, and the password is
	 * used only on the non-third-party path.
	 */
	private static final String ARG_PHONE = "phone";
	private static final String ARG_PASSWORD = "password";
	private static final String ARG_VERIFY_CODE = "verifyCode";

	/**
	 * onActivityResult tells the four results apart by these codes, so each value must stay
	 * different from the other three.
	 */
	private static final int REQUEST_AVATAR = 478;
	private static final int REQUEST_CROP_AVATAR = 578;
	private static final int REQUEST_CHOOSE_SCHOOL = 1234;
	private static final int REQUEST_EDIT_TAGS = 23456;

	/**
	 * These views are assigned by FillOutInfoFragment_ before initViews runs.
	 */
	TextView tagsView;
	TextView schoolView;
	EditText nicknameEdit;
	GJImageView avatarView;
	RadioGroup sexGroup;

	/**
	 * The local avatar file: the cropped pick, or the third-party avatar written by
	 * FillOutInfoImageLoadListener.
	 */
	Uri avatarUri;

	/**
	 * This field is never null after onCreate, because restore returns a fresh picker when there
	 * is no saved state. onPickAvatarClick replaces it for each pick, so the crop step reads the
	 * files of the latest pick.
	 */
	private AvatarPicker avatarPicker;
	/**
	 * This flag is set by onCheckedChanged, either from a tap or from the check that initViews
	 * makes for a third-party person. onNextClick refuses to go on while it is false.
	 */
	private boolean sexSelected = false;
	/**
	 * This stays null until the school chooser returns, and is handed to Person as it is.
	 */
	private School school;
	private ArrayList<String> selectedTags;

	/**
	 * The phone, password and verify code become this fragment's arguments.
	 */
	public static Fragment newInstance(String phone, String password, String verifyCode) {
		return FillOutInfoFragment_.builder().arg(ARG_PHONE, phone).arg(ARG_PASSWORD, password)
				.arg(ARG_VERIFY_CODE, verifyCode).build();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restoring here lets a crop or camera result that arrives after the screen was recreated
		// still find its file.
		avatarPicker = AvatarPicker.restore(getActivity(), savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera and crop Uris are stored so that restore in onCreate can bring them back.
		avatarPicker.saveState(outState);
	}

	protected void initViews() {
		// Both listeners are attached before the prefill below, so the prefilled nickname is
		// length-limited and the prefilled sex counts as chosen.
		nicknameEdit.addTextChangedListener(this);
		sexGroup.setOnCheckedChangeListener(this);
		// A third-party user starts with the nickname, sex and avatar of that account.
		Person person = (Person) getActivity().getIntent().getSerializableExtra(RegisterActivity.EXTRA_PERSON);
		// The person is null for an ordinary phone registration, and then every field starts
		// empty.
		if (person != null) {
			nicknameEdit.setText(person.getNickname());
			sexGroup.check(person.isMale() ? R.id.male : R.id.female);
			avatarView.loadImageWithListener(person.getAvatarUrl(), new FillOutInfoImageLoadListener(this));
		}
	}

	public void onPickAvatarClick(View v) {
		// A fresh picker per pick, so the camera and crop files of an earlier pick are dropped.
		avatarPicker = new AvatarPicker();
		// createPickIntent passes withCamera as true, so the user gets a chooser that offers both
		// the album and the camera.
		startActivityForResult(avatarPicker.createPickIntent(getActivity()), REQUEST_AVATAR);
	}

	public void onChooseSchoolClick(View v) {
		Intent intent = new Intent(getActivity(), ChooseSchoolActivity.class);
		startActivityForResult(intent, REQUEST_CHOOSE_SCHOOL);
	}

	public void onChooseTagsClick(View v) {
		Intent intent = new Intent(getActivity(), EditTagActivity.class);
		// selectedTags is null until the tag editor first returns a result.
		intent.putStringArrayListExtra("currentTags", selectedTags);
		startActivityForResult(intent, REQUEST_EDIT_TAGS);
	}

	public void onNextClick(View v) {
		// Sex is the only field that is checked; the nickname, school, tags and avatar may be
		// empty or null.
		if (!sexSelected) {
			ProgressHud.showError(getActivity().getApplicationContext(), getString(R.string.must_choose_sex), 3000);
			return;
		}
		Person person = new Person();
		person.setNickname(nicknameEdit.getText().toString());
		// Sex is kept as the group's selected flag: true for female, see onCheckedChanged.
		person.setSex(sexGroup.isSelected());
		person.setSchool(school);
		person.setTags(selectedTags);
		// avatarUri is null when nothing was cropped and no third-party avatar was stored, and
		// then no local avatar is set.
		if (avatarUri != null) person.setLocalAvatar(avatarUri.toString());

		String phone = getArguments().getString(ARG_PHONE);
		String verifyCode = getArguments().getString(ARG_VERIFY_CODE);
		// The hud is shown before the asynchronous call and is passed to the callback together
		// with this fragment.
		ProgressHud hud = ProgressHud.showHud(getActivity(), getString(R.string.loading), true, false, null);
		Intent data = getActivity().getIntent();
		// This flag from RegisterActivity's intent picks the path. The third-party path sends the
		// bind id, access token and share media instead of a password.
		if (data.getBooleanExtra(RegisterActivity.EXTRA_IS_THIRD_PARTY, false)) {
			Account.registerWithThirdParty(phone, verifyCode, person,
					data.getStringExtra(RegisterActivity.EXTRA_BIND_ID),
					data.getStringExtra(RegisterActivity.EXTRA_ACCESS_TOKEN),
					(SHARE_MEDIA) data.getSerializableExtra(RegisterActivity.EXTRA_SHARE_MEDIA),
					getActivity(), new FillOutInfoSubmitCallback(this, hud));
		} else {
			Account.register(phone, verifyCode, getArguments().getString(ARG_PASSWORD), person,
					getActivity(), new FillOutInfoSaveCallback(this, hud));
		}
	}

	/**
	 * The result may arrive on the chat login's worker thread, so the error toast is run on the UI
	 * thread.
	 */
	void handleRegisterResult(JRError error) {
		if (error != null) {
			getActivity().runOnUiThread(new FillOutInfoErrorToast(this, error));
		} else {
			// With no error, registration moves on to identity verification.
			showVerifyIdentity();
		}
	}

	void showVerifyIdentity() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		SlideAnimations.applySlideAnimations(transaction);
		// Replacing the fragment removes this one from R.id.container.
		transaction.replace(R.id.container, new VerifyIdentityFragment_());
		transaction.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result keeps the previous choice.
		if (resultCode != Activity.RESULT_OK) return;
		switch (requestCode) {
			case REQUEST_AVATAR:
				// getResultUri takes an album result's data Uri. When the data is null it uses the
				// camera file instead. Either source is then cropped to a 640 x 640 square.
				Uri uri = avatarPicker.getResultUri(data);
				startActivityForResult(avatarPicker.createCropIntent(uri, 640, 640), REQUEST_CROP_AVATAR);
				break;
			case REQUEST_CROP_AVATAR:
				// The crop writes to the file that createCropIntent chose, so the returned intent
				// is not read.
				avatarUri = avatarPicker.getCropUri();
				avatarView.loadImage(avatarUri.toString());
				break;
			case REQUEST_CHOOSE_SCHOOL:
				// The key names here must match the ones the chooser and the tag editor put into
				// their results. "currentTags" is also the key that onChooseTagsClick sends.
				school = (School) data.getSerializableExtra("selectedSchool");
				schoolView.setText(school.getName());
				break;
			case REQUEST_EDIT_TAGS:
				selectedTags = data.getStringArrayListExtra("currentTags");
				// For example, ["a","b"] is shown as "a,b".
				tagsView.setText(TextUtils.join(",", selectedTags));
				break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The limit is applied to the nickname field after every edit.
		TextLengthLimiter.limitLength(nicknameEdit, s, getActivity());
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any check counts as a choice, including the one made by the prefill in initViews.
		sexSelected = true;
		// The selected flag is true for female and false for male, and onNextClick reads it.
		group.setSelected(checkedId == R.id.female);
	}
}
