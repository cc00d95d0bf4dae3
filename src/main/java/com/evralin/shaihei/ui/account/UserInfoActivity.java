/*
 * Shows a user's profile as a list under an avatar header, opens an editor activity for each
 * editable row, and writes each editor's result back into one shared Person. setupList takes the
 * Person from the intent extra, or from the current account when there is none, and hands the same
 * object to the adapter. onActivityResult applies results to the Person, marks the screen as
 * changed and refreshes the rows. The avatar takes two steps, a pick and then a crop, through an
 * AvatarPicker whose state is saved and restored with the activity. The save menu item sends the
 * Person to person.save, and back asks for confirmation while changes are unsaved.
 */
package com.evralin.shaihei.ui.account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.Person;
import com.evralin.shaihei.models.School;
import com.evralin.shaihei.ui.BaseNormalActivity;
import com.evralin.shaihei.util.AvatarPicker;
import com.evralin.shaihei.util.DialogHelper;
import com.evralin.shaihei.view.GJImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_user_info)
public class UserInfoActivity extends BaseNormalActivity
{

	/**
	 * Key for a Serializable Person extra; when the extra is absent, setupList falls back to the
	 * current account's person.
	 */
	public static final String	EXTRA_CURRENT_USER		= "currentUser";

	/**
	 * Request codes tell onActivityResult which launched activity is returning, so each value must
	 * be distinct from the others.
	 */
	public static final int		REQUEST_NICKNAME		= 123;
	public static final int		REQUEST_SLOGAN			= 111;
	public static final int		REQUEST_FACE_AGE		= 145;

	public static final int		REQUEST_TAGS			= 456;

	public static final int		REQUEST_AVATAR			= 478;
	/**
	 * Used for the crop step that REQUEST_AVATAR starts once a picture has been chosen.
	 */
	public static final int		REQUEST_CROP_AVATAR		= 578;

	public static final int		REQUEST_CONSTELLATION	= 577;
	public static final int		REQUEST_SCHOOL			= 555;
	public static final int		REQUEST_AGE				= 666;

	@ViewById(R.id.info_list)
	ListView					infoList;

	private InfoAdapter			adapter;

	private Person				person;

	/**
	 * Rebuilt in onCreate from the saved bundle, so state written in onSaveInstanceState is read
	 * back after the activity is recreated.
	 */
	private AvatarPicker photoHelper;

	private GJImageView avatarView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before any onSaveInstanceState call, which dereferences photoHelper without a
		// null check.
		photoHelper = AvatarPicker.restore(this, savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		photoHelper.saveState(outState);
	}

	@AfterViews
	protected void setupList()
	{
		// Passing infoList with attachToRoot false gives the header list layout params without
		// attaching it; addHeaderView attaches it below.
		View header = getLayoutInflater().inflate(R.layout.user_info_header, infoList, false);
		avatarView = (GJImageView) header.findViewById(R.id.user_avatar);
		person = (Person) getIntent().getSerializableExtra(EXTRA_CURRENT_USER);
		if (person == null)
		{
			person = Account.currentAccount().getPerson();
		}
		avatarView.loadImage(person.getAvatarUrl());

		// The header is added before setAdapter because older platform versions reject headers
		// added after an adapter is set.
		infoList.addHeaderView(header);
		// The adapter holds the same Person reference, so setters called in onActivityResult show
		// up after notifyDataSetChanged.
		adapter = new InfoAdapter(getApplicationContext(), person);
		infoList.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean result = super.onCreateOptionsMenu(menu);
		// Assumes the base class's menu has at least one item; the first item is made visible and
		// relabelled as the save button.
		MenuItem item = menu.getItem(0);
		item.setVisible(true);
		item.setTitle(R.string.menu_save);
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		switch (item.getItemId())
		{
			case R.id.right_btn:
				com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "userInfo_save_click");
				saveUserInfo();
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	final void saveUserInfo()
	{
		ProgressHud pd = ProgressHud.showSimpleHud(this, getString(R.string.saving));
		// The progress hud and this activity both go to the callback, which receives the outcome
		// of the save.
		person.save(getApplicationContext(), new UserInfoResultCallback(this, pd));
	}

	/**
	 * Set by every RESULT_OK result, even one that returns the old value; nothing in this class
	 * resets it.
	 */
	private boolean infoChanged;

	@Override
	public void onBackPressed()
	{
		if (infoChanged)
		{
			// While changes are unsaved, back shows a confirmation dialog instead of finishing at
			// once.
			DialogHelper.showConfirmDialog(this, R.string.user_info_changed, android.R.string.ok, android.R.string.cancel, new UserInfoDialogListener(this));
		} else
		{
			finish();
		}
	}

	// Positions are offset by one because the list has a header view
	@ItemClick(R.id.info_list)
	public void onInfoItemClick(int position)
	{
		// These stay at their defaults for every row except 1 and 6, the only rows that reach the
		// shared launch below.
		String original = null;
		int inputType = 0;
		int requestCode = 0;
		switch (position)
		{
			case 1:
				com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "userInfo_nickname_click");
				original = person.getNickname();
				requestCode = REQUEST_NICKNAME;
				break;
			case 2:
				com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "userInfo_sex_click");
				showSexUnchangeable();
				break;
			case 3:
				com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "userInfo_school_click");
				chooseSchool();
				break;
			case 4:
				com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "userInfo_faceAge_click");
				showFaceAgePicker();
				break;
			case 5:
				com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "userInfoConstellationClick");
				Intent ccAct = new Intent(this, ChooseConstellationActivity.class);
				ccAct.putExtra("currentConstellation", person.getConstellation());
				startActivityForResult(ccAct, REQUEST_CONSTELLATION);
				break;
			case 6:
				com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "userInfo_slogon_click");
				original = person.getSlogan();
				requestCode = REQUEST_SLOGAN;
				// The slogan row passes input type 1 and the nickname row keeps 0, so the editor
				// can tell the two apart.
				inputType = 1;
				break;
			case 7:
				com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "userInfo_tag_click");
				Intent tagIntent = new Intent(this, EditTagActivity.class);
				// The cast requires getTagList to return an ArrayList; any other List type throws
				// ClassCastException here.
				tagIntent.putStringArrayListExtra("currentTags", (ArrayList<String>) person.getTagList());
				startActivityForResult(tagIntent, REQUEST_TAGS);
				break;
			default:
				break;
		}

		// Both free-text rows share a single editor activity and differ only in original text,
		// inputType and request code.
		if (position == 1 || position == 6)
		{
			Intent intent = new Intent(this, InputSomeInfoActivity.class);
			intent.putExtra("original", original);
			intent.putExtra("inputType", inputType);
			startActivityForResult(intent, requestCode);
		}
	}

	private void showFaceAgePicker()
	{
		Intent chooseAge = new Intent(this, ChooseWithWheel.class);
		chooseAge.putExtra("isFaceAge", true);
		// The current value is passed only when it is all digits: "25" goes as 25, while "" or
		// "25+" sends no extra. The isEmpty check is needed because isDigitsOnly returns true for
		// an empty string, and parseInt would then throw.
		if (!TextUtils.isEmpty(person.getFaceAge()) && TextUtils.isDigitsOnly(person.getFaceAge())) chooseAge.putExtra("currentAge", Integer.parseInt(person.getFaceAge()));
		// The picker is started with REQUEST_AGE, so its answer comes back under that code and is
		// read from "selectedAge".
		startActivityForResult(chooseAge, REQUEST_AGE);
	}

	/**
	 * Takes a View so it can act as a click handler; the picker intent comes from photoHelper,
	 * which later resolves the result URI.
	 */
	public void onChangeAvatarClick(View v)
	{
		Intent i = photoHelper.createPickIntent(this);
		startActivityForResult(i, REQUEST_AVATAR);
	}

	private void showSexUnchangeable()
	{
		ProgressHud.showError(getApplicationContext(), getString(R.string.not_allow_to_change_sext), 3000);
	}

	private void chooseSchool()
	{
		// The school can be changed only while the account is UnAuthenticated; bindView shows the
		// forward arrow under the same condition.
		if (Account.currentAccount().getState() == Account.AccountState.UnAuthenticated)
		{
			Intent intent = new Intent(this, ChooseSchoolActivity.class);
			startActivityForResult(intent, REQUEST_SCHOOL);
		} else
		{
			DialogHelper.showAlert(this, R.string.not_allow_to_change_school, android.R.string.ok, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			// Any successful return counts as a change, whatever the request code.
			infoChanged = true;
			switch (requestCode)
			{
				case REQUEST_AGE:
					String age = data.getStringExtra("selectedAge");
					person.setFaceAge(age);
					break;
				case REQUEST_SCHOOL:
					School school = (School) data.getSerializableExtra("selectedSchool");
					person.setSchool(school);
					break;
				case REQUEST_CONSTELLATION:
					String constel = data.getStringExtra("currentConstellation");
					person.setConstellation(constel);
					break;
				case REQUEST_FACE_AGE:
					String faceAge = data.getStringExtra("original");
					person.setFaceAge(faceAge);
					break;
				case REQUEST_AVATAR:
					Uri uri = photoHelper.getResultUri(data);
					// Asks the cropper for a 640 by 640 image built from the picked URI.
					Intent cropIntent = photoHelper.createCropIntent(uri, 640, 640);
					startActivityForResult(cropIntent, REQUEST_CROP_AVATAR);
					// Records whether the picture came from the camera or the album, once the crop
					// has been started.
					trackAvatarClick();
					break;
				case REQUEST_CROP_AVATAR:
					Uri cropUri = photoHelper.getCropUri();
					// The cropped image URI comes from photoHelper rather than from data, and it
					// is stored as a local avatar path on the Person.
					person.setLocalAvatar(cropUri.toString());
					avatarView.loadImage(person.getAvatarUrl());
					com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "photoEdit_confirm_click");
					break;
				case REQUEST_NICKNAME:
					String nickname = data.getStringExtra("original");
					person.setNickname(nickname);
					break;
				case REQUEST_SLOGAN:
					String slogan = data.getStringExtra("original");
					person.setSlogan(slogan);
					break;
				case REQUEST_TAGS:
					ArrayList<String> tags = data.getStringArrayListExtra("currentTags");
					person.setTags(tags);
					break;
				default:
					break;
			}
			// Avatar results update the header image directly and leave the rows alone, so the
			// list is not refreshed for them.
			if (requestCode != REQUEST_AVATAR && requestCode != REQUEST_CROP_AVATAR) adapter.notifyDataSetChanged();
		} else if (resultCode == RESULT_CANCELED)
		{
			// Only a cancelled crop is tracked; other cancelled editors leave the Person and
			// infoChanged as they were.
			switch (requestCode)
			{
				case REQUEST_CROP_AVATAR:
					com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "photoEdit_cancel_click");
					break;
				default:
					break;
			}
		}

	}

	private void trackAvatarClick()
	{
		String clickType = photoHelper.isFromCamera() ? "takePhoto" : "album";
		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put("type", clickType);
		com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "userInfo_avatar_click", params);
	}

	/**
	 * Static, so it keeps no reference to the activity; it is built with the application context.
	 * The row count comes from the info_names array, and bindView fills content only for rows 0 to
	 * 6.
	 */
	static class InfoAdapter extends BaseAdapter
	{

		String[]		labels;
		LayoutInflater	inflater;
		Person			person;

		InfoAdapter(Context context, Person p)
		{
			labels = context.getResources().getStringArray(R.array.info_names);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			person = p;
		}

		@Override
		public int getCount()
		{
			return labels.length;
		}

		@Override
		public Object getItem(int position)
		{
			// Row data is read straight from person by position, so getItem and getItemId are not
			// relied on.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Inflates and caches a ViewHolder only for a new row; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.list_item_user_info, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.info_name);
				holder.contentView = (TextView) convertView.findViewById(R.id.info_content);

				convertView.setTag(holder);
			}

			bindView(position, convertView);

			return convertView;
		}

		private void bindView(int position, View convertView)
		{
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.nameView.setText(labels[position]);
			switch (position)
			{
				case 0:
					holder.contentView.setText(person.getNickname());
					// Every case sets the trailing drawable explicitly, because a recycled row
					// could otherwise keep another row's arrow or lack one.
					holder.contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.forward, 0);
					break;
				case 1:
					if (person.isMale())
					{
						holder.contentView.setText(R.string.male);
					} else
					{
						holder.contentView.setText(R.string.female);
					}
					// Sex is not editable, so this row never shows the arrow; a tap on it only
					// shows a message.
					holder.contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					break;
				case 2:
					holder.contentView.setText(person.getSchoolName());
					// This must match chooseSchool's condition so the arrow appears only when a
					// tap can open the school chooser.
					if (Account.currentAccount().getState() == Account.AccountState.UnAuthenticated)
					{
						holder.contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.forward, 0);
					} else
					{
						holder.contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					}
					break;
				case 3:
					holder.contentView.setText(person.getFaceAge());
					holder.contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.forward, 0);
					break;
				case 4:
					holder.contentView.setText(person.getConstellation());
					holder.contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.forward, 0);
					break;
				case 5:
					holder.contentView.setText(person.getSlogan());
					holder.contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.forward, 0);
					break;
				case 6:
					// Tags are shown as one readable string taken from the Person rather than as
					// separate items.
					holder.contentView.setText(person.getReadableTagString());
					holder.contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.forward, 0);
					break;
				default:
					break;
			}
		}

		class ViewHolder
		{
			TextView	nameView;
			TextView	contentView;
		}

	}

}
