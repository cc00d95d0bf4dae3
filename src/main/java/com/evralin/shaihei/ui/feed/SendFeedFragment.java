/*
 * Edits and sends one feed. An image URI and a role arrive as arguments; the image is shown at the
 * view's size and the role's name and avatar fill the role bar. The send button posts the text,
 * image and role through Feed.send. The user can swap the image or the role; both come back
 * through onActivityResult and replace imageUri or role before the next send.
 */
package com.evralin.shaihei.ui.feed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.Feed;
import com.evralin.shaihei.models.Role;
import com.evralin.shaihei.util.ImageUtils;
import com.evralin.shaihei.view.RoleView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_seed_feed)
public class SendFeedFragment extends Fragment implements OnTouchListener {
	@ViewById(R.id.feed_img)
	ImageView feedImage; 
	@ViewById(R.id.edit_feed)
	EditText feedEdit;
	@ViewById(R.id.selected_role_name)
	TextView selectedRoleName;
	@ViewById(R.id.selected_role)
	RoleView selectedRoleView;

	private static final String ARG_IMG_URI = "imgUri";
	private static final String ARG_SELECTED_ROLE = "selectedRole";
	private static final int REQUEST_PICK_IMAGE = 1;
	private static final int REQUEST_RESERVED = 2;
	private static final int REQUEST_CHANGE_ROLE = 3;
	/**
	 * Stays null when the argument string was null or empty; otherwise this is the image shown in
	 * feedImage and sent with the feed.
	 */
	Uri imageUri;
	/**
	 * Read from the arguments and replaced by the role chooser; bindRole, sendFeed and
	 * SendFeedCallback all use it.
	 */
	Role role;

	public static SendFeedFragment newInstance(String imgUri, Role role) {
		// Builds the SendFeedFragment_ subclass, which binds the views and attaches click
		// handlers; a plain SendFeedFragment has nothing that assigns its view fields.
		SendFeedFragment_ fragment = new SendFeedFragment_();
		Bundle bundle = new Bundle();
		bundle.putString(ARG_IMG_URI, imgUri);
		bundle.putSerializable(ARG_SELECTED_ROLE, role);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("EditFeed");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("EditFeed");
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		Bundle args = getArguments();
		if(args != null) {
			String uriString = args.getString(ARG_IMG_URI);
			if(!TextUtils.isEmpty(uriString))
				imageUri = Uri.parse(uriString);
			role = (Role) args.getSerializable(ARG_SELECTED_ROLE);
		}
	}

	@AfterViews
	protected void afterViews() {
		// Load the image once the view has been laid out and its size is known
		feedImage.post(new FeedImageLoader(this));
		bindRole();
		feedEdit.setOnTouchListener(this);
	}

	private void bindRole() {
		String selectedRoleNameText;
		// If Account.isUserPresentee(role) holds, the bar shows the bound person's nickname
		// instead of the role's own nickname.
		if(Account.isUserPresentee(role)) {
			selectedRoleNameText = role.getBoundPerson().getNickname();
		} else {
			selectedRoleNameText = role.getRoleNickname();
		}
		selectedRoleName.setText(selectedRoleNameText);
		selectedRoleView.setAvatar(role.getRoleAvatar(), role.getDefaultColor(getActivity()));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an AppCompatActivity or this cast throws; the title is set only when an
		// action bar exists.
		AppCompatActivity acitivty = (AppCompatActivity) activity;
		if(acitivty.getSupportActionBar() != null) 
			acitivty.getSupportActionBar().setTitle(R.string.title_send_feed);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Expects the menu to already hold at least one item; getItem(0) throws on an empty menu.
		MenuItem menuItem = menu.getItem(0);
		menuItem.setVisible(true);

		Button button = new Button(getActivity().getApplicationContext());
		button.setBackgroundResource(R.drawable.send_feed_btn_bg);
		button.setText(R.string.send_page_menu_title);
		button.setTextColor(Color.WHITE);
		button.setClickable(true);
		// A custom action view takes its own clicks instead of going through
		// onOptionsItemSelected, so the button needs a listener that calls sendFeed.
		button.setOnClickListener(new SendButtonClickListener(this));
		menuItem.setActionView(button);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// This is the menu-item path for right_btn; it logs the same event as the button and sends
		// the feed.
		if(item.getItemId() == R.id.right_btn) {
			MobclickAgent.onEvent(getActivity().getApplicationContext(), "sendFeed_send_click");
			sendFeed();
		} else if(item.getItemId() == android.R.id.home) {
			// Home is reported as handled and takes no action here.
			return true;
		} else 
			return super.onOptionsItemSelected(item);

		return true;
	}

	final void sendFeed() {
		// The HUD goes to the callback, which dismisses it when the request answers; the text is
		// sent as typed, even if it is empty.
		ProgressHud dialog = ProgressHud.showSimpleHud(getActivity(), getString(R.string.sending_feed));
		Feed.send(feedEdit.getText().toString(), imageUri, role, getActivity(), new SendFeedCallback(this, dialog));
	}

	@Override
	public void onActivityResult(int requestCode, int result,
			Intent data) {
		if(result == Activity.RESULT_OK) {
			switch(requestCode) {
			case REQUEST_PICK_IMAGE:
				Uri newImgUri = data.getData();
				// A result without a URI keeps the current image and only shows a toast.
				if(newImgUri == null) {
					Toast.makeText(getActivity().getApplicationContext(), R.string.fail_to_get_image, Toast.LENGTH_SHORT).show();
					break;
				}
				this.imageUri = newImgUri;
				// Decoded at once rather than posted, since the view was already laid out when the
				// picker was opened.
				Bitmap bitmap = ImageUtils.decodeSampledBitmap(getActivity(), imageUri, feedImage.getWidth(), feedImage.getHeight());
				feedImage.setImageBitmap(bitmap);
				break;
			case REQUEST_CHANGE_ROLE:
				// The chooser returns the new role under "returnedRole", and the role bar is
				// redrawn to match.
				role = (Role) data.getSerializableExtra("returnedRole");
				bindRole();
				break;
			}
		}
	}

	@Click({R.id.feed_img, R.id.change_image})
	public void onChangePhotoClick(View view) {
		MobclickAgent.onEvent(getActivity().getApplicationContext(), "sendFeed_changePhoto_click");
		Intent intent = new Intent(getActivity(), SelectPictureActivity.class);
		startActivityForResult(intent, REQUEST_PICK_IMAGE);
	}

	@Click(R.id.role_bar)
	public void onChangeRoleClick(View view) {
		Intent intent = new Intent(getActivity(), ChooseRoleActivity.class);
		startActivityForResult(intent, REQUEST_CHANGE_ROLE);
		MobclickAgent.onEvent(getActivity().getApplicationContext(), "sendFeed_changeRoll_click");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Logs only at the start of a touch gesture; returning false lets the EditText still
		// handle the touch for focus and cursor.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
			MobclickAgent.onEvent(getActivity().getApplicationContext(), "sendFeed_text_click");
		return false;
	}

}
