/*
 * Hosts the send-feed flow in one container. Without a recommended role, the user first picks a
 * role in ChooseRoleFragment. A picture is then chosen in SelectPictureActivity, straight away if
 * a role was given. The picked image and the role open SendFeedFragment. recommendedRole carries
 * the role between these steps, and back and home both ask for confirmation before leaving.
 */
package com.evralin.shaihei.ui.feed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.widget.Toast;

import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Role;
import com.evralin.shaihei.ui.BaseNormalActivity;
import com.evralin.shaihei.util.DialogHelper;
import com.evralin.shaihei.util.SlideAnimations;

public class SendFeedActivity extends BaseNormalActivity implements ChooseRoleFragment.OnRoleChosenListener {

	private static final int REQUEST_SELECT_PICTURE = 4;
	public static final String RECOMMENDING_ROLE_KEY = "recommendingRole";
	private Role recommendedRole;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		recommendedRole = (Role) getIntent().getSerializableExtra(RECOMMENDING_ROLE_KEY);
		// Runs only on a fresh start; after recreation the fragment manager restores the page that
		// was showing, so nothing is added again.
		if(savedInstanceState == null && recommendedRole != null) {
			startSelectPicture();
		} else if(savedInstanceState == null) {
			showChooseRole();
		}

	}

	private void startSelectPicture() {
		Intent intent = new Intent(this, SelectPictureActivity.class);
		startActivityForResult(intent, REQUEST_SELECT_PICTURE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			onBackPressed();
			return  false;
		} else 
			return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int result,
			Intent data) {
		if(result == RESULT_OK) {
			switch(requestCode) {
			case REQUEST_SELECT_PICTURE:
				Uri imgUri = data.getData();
				// A missing URI ends the whole flow as cancelled, because there is no image to
				// edit.
				if(imgUri == null) {
					Toast.makeText(getApplicationContext(), R.string.fail_to_get_image, Toast.LENGTH_SHORT).show();
					setResult(RESULT_CANCELED);
					finish();
					return;
				}
				showSendFeed(imgUri, recommendedRole);
				break;
			}
		} else if(result == RESULT_CANCELED) {
			// Cancelled before any page was shown: nothing left to edit
			if(!hasContainerFragment()) {
				// Example: the screen was started with a recommended role and the picker is
				// cancelled; no page exists, so the activity closes. If the role chooser or the
				// editor is already shown, cancelling the picker just returns to it.
				setResult(RESULT_CANCELED);
				finish();
			}
		}


		// Called for every result, so the base class still handles it, including results of
		// requests started by fragments.
		super.onActivityResult(requestCode, result, data);
	}

	private boolean hasContainerFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
		return fragment != null && (fragment instanceof SendFeedFragment || fragment instanceof ChooseRoleFragment);
	}

	private void showChooseRole() {
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		SlideAnimations.applySlideAnimations(trans);
		trans.add(R.id.container, new ChooseRoleFragment());
		// commitAllowingStateLoss lets this run from onActivityResult even after state was saved,
		// at the risk of losing the transaction on restore.
		trans.commitAllowingStateLoss();
	}

	private void showSendFeed(Uri imgUri, Role chooseBOtherRole) {
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		SlideAnimations.applySlideAnimations(trans);
		trans.add(R.id.container, SendFeedFragment.newInstance(imgUri.toString(), chooseBOtherRole));
		trans.commitAllowingStateLoss();
	}

	@Override
	public void onBackPressed() {
		DialogHelper.showConfirmDialog(this, 
				R.string.give_up_edit_confimr, R.string.give_up_edit, R.string.go_on_edit, new ExitConfirmListener(this));
	}

	@Override
	public void onRoleChosen(Role role) {
		this.recommendedRole = role;
		startSelectPicture();
	}

}
