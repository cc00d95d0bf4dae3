/*
 * Lets the user pick a front and a back identity photo and upload them, or skip this step after a
 * warning dialog. Tapping either image button stores it in selectedImageButton and launches the
 * AvatarPicker's pick intent. onActivityResult then decodes the returned image to the button's
 * size, shows it, and keeps its Uri in the button's tag. Submit reads both tags and passes the
 * Uris to Account.authenticate, whose callback re-enables submit and calls finishVerification on
 * success. finishVerification, which the skip dialog also uses, opens MainTabActivity when the
 * host is RegisterActivity and then finishes the host.
 */
package com.evralin.shaihei.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.ui.MainTabActivity;
import com.evralin.shaihei.util.AvatarPicker;
import com.evralin.shaihei.util.DialogHelper;
import com.evralin.shaihei.util.ImageUtils;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.ViewById;

@org.androidannotations.annotations.EFragment(value = R.layout.fragment_verify_identity)
public class VerifyIdentityFragment extends Fragment {
	/**
	 * onActivityResult matches this request code to recognise picker results; any other code is
	 * ignored.
	 */
	private static final int pickImageRequestCode = 4567;
	
	@ViewById(value = R.id.img1)
	ImageButton frontImageButton;

	@ViewById(value = R.id.img2)
	ImageButton backImageButton;

	@ViewById(value = R.id.submit_verify)
	Button submitButton;
	
	/**
	 * Records which image button the current pick is for. It is set before the picker launches and
	 * read when the result returns, so the image lands on the button that was tapped.
	 */
	ImageButton selectedImageButton = null;
	
	/**
	 * Builds the pick intent, extracts the chosen image Uri and reports whether the image came
	 * from the camera. Its state is carried across recreation through restore in onCreate and
	 * saveState in onSaveInstanceState.
	 */
	AvatarPicker accountController;
	
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart("VerifyIdentity");
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("VerifyIdentity");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without this call onCreateOptionsMenu is never invoked, and the first menu item would
		// not become the skip button.
		setHasOptionsMenu(true);
		
		accountController = AvatarPicker.restore(getActivity(), savedInstanceState);
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		accountController.saveState(outState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The cast assumes the host is an AppCompatActivity. Hiding the up arrow matches the
		// disabled back button in VerifyIdentityActivity.
		ActionBar actionBar = ((AppCompatActivity)activity).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.verify_identity_page_title);
			actionBar.setDisplayHomeAsUpEnabled(false);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Reuses the first item of the menu the host has already inflated, so the host menu must
		// contain at least one item. That item needs the id right_btn for onOptionsItemSelected to
		// react to it.
		MenuItem item = menu.getItem(0);
		item.setVisible(true);
		item.setTitle(R.string.verify_identity_page_right_btn);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.right_btn) {
			showSkipWarning();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showSkipWarning() {
		DialogHelper.showConfirmDialog(getActivity(), R.string.ignore_verify_warning, R.string.ignore, R.string.go_on_verify, new SkipVerifyDialogListener(this));
	}

	@org.androidannotations.annotations.Click(value = R.id.submit_verify)
	public void onSubmitClick(View v) {
		MobclickAgent.onEvent(getActivity().getApplicationContext(), "verrfy_submit_click");
		
		// At least one image is required. If only the front is picked, the back Uri passed on is
		// null, and the reverse also holds. If neither is picked, an error shows for three
		// seconds.
		if (frontImageButton.getTag() != null || backImageButton.getTag() != null) {
			uploadIdentity((Uri) frontImageButton.getTag(), (Uri) backImageButton.getTag());
		} else {
			ProgressHud.showError(getActivity(), getResources().getString(R.string.must_upload_img), 3000);
		}
	}
	
	private void uploadIdentity(Uri frontImageUri, Uri backImageUri) {
		
		// Submit stays unclickable until VerifyIdentityResultCallback re-enables it, which blocks
		// duplicate uploads while the request runs.
		submitButton.setClickable(false);
		
		ProgressHud progressDialog = ProgressHud.showHud(getActivity(), getResources().getString(R.string.uploading), true, false, null);

		Account.currentAccount().authenticate(frontImageUri, backImageUri, getActivity().getApplicationContext(), new VerifyIdentityResultCallback(this, progressDialog));

	}

	/**
	 * Called both after a successful upload and after the skip dialog is confirmed. During
	 * registration it opens the main tabs first; in every case the host activity is finished.
	 */
	final void finishVerification() {
		if (getActivity() instanceof RegisterActivity) {
			Intent intent = new Intent(getActivity(), MainTabActivity.class);
			startActivity(intent);
		} 
		
		getActivity().finish();
	}

	@org.androidannotations.annotations.Click(value = R.id.img1)
	public void onFrontImageClick(View v) {
		selectedImageButton = frontImageButton;
		pickImage();
	}

	private void pickImage() {
		startActivityForResult(accountController.getPickImageIntent(getActivity()), pickImageRequestCode);
	}

	@org.androidannotations.annotations.Click(value = R.id.img2)
	public void onBackImageClick(View v) {
		selectedImageButton = backImageButton;
		pickImage();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Handles only picker results with RESULT_OK, so a cancelled pick leaves the button's
		// image and tag unchanged.
		switch (requestCode) {
		case pickImageRequestCode:
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = accountController.getImageUri(data);
				if (uri == null) {
					Toast.makeText(getActivity(), R.string.fail_to_get_image, Toast.LENGTH_SHORT).show();
				} else {
					// Passes the button's current width and height as the target size for
					// decoding.
					Bitmap bitmap = ImageUtils.decodeSampledBitmap(getActivity(), uri, selectedImageButton.getWidth(), selectedImageButton.getHeight());
					selectedImageButton.setImageBitmap(bitmap);
					// onSubmitClick later uploads the Uri kept in this tag; a second pick for the
					// same button replaces it.
					selectedImageButton.setTag(uri);
					
					// Reports whether the photo came from the camera or the album.
					trackPhotoSource(accountController.isFromCamera());
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void trackPhotoSource(boolean fromCamera) {
        String photoSource = fromCamera ? "takePhoto" : "album";
        Map<String,String> map = new HashMap<String, String>(1);
        map.put("type", photoSource);
        
        // Compares by identity to choose between the front-photo and back-photo events; if neither
        // button is selected, no event is sent.
        if (selectedImageButton == frontImageButton) {
        	MobclickAgent.onEvent(getActivity().getApplicationContext(), "verrfy_picture1_click", map);
        } else if (selectedImageButton == backImageButton) {
        	MobclickAgent.onEvent(getActivity().getApplicationContext(), "verrfy_picture2_click", map);
        }
        
	}

}
