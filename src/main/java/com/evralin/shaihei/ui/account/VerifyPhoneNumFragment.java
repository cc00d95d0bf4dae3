/*
 * Collects a phone number, an SMS verification code and, for ordinary sign-up, a password, then
 * checks the code with the server. The get-code button calls Account.getVerifyCode, and
 * SendVerifyCodeCallback starts the button's countdown. The next-step button validates the
 * password and the agreement box, then Account.checkVerifyCode hands its result to
 * VerifyPhoneResultCallback. proceedAfterCodeCheck then either logs in a third-party account
 * already marked verified or replaces this fragment with FillOutInfoFragment. The host intent's
 * isThirdParty extra chooses between the two modes.
 */
package com.evralin.shaihei.ui.account;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.ui.CommonDocsActivity;
import com.evralin.shaihei.util.SlideAnimations;
import com.evralin.shaihei.view.CountDownButton;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.ViewById;

@org.androidannotations.annotations.EFragment(value = R.layout.fragment_verify_phonenum)
public class VerifyPhoneNumFragment extends Fragment {

	@ViewById(value = R.id.phone)
	EditText phoneEditText;

	@ViewById(value = R.id.verify_code)
	EditText verifyCodeEditText;

	@ViewById(value = R.id.password)
	EditText passwordEditText;

	@ViewById(value = R.id.get_verify_code)
	CountDownButton getVerifyCodeButton;

	@ViewById(value = R.id.agree)
	CheckBox agreeCheckBox;

	@ViewById(value = R.id.nextStep)
	Button nextStepButton;
	
	/**
	 * A single hud shared by both requests: it is created on first use, reshown afterwards, and
	 * dismissed in SendVerifyCodeCallback and in proceedAfterCodeCheck.
	 */
	ProgressHud loadingDialog;

	/**
	 * Set from the host intent in setupViews. It selects the oauth_register code type, hides the
	 * password field and skips password validation.
	 */
	boolean isThirdParty;
	/**
	 * SendVerifyCodeCallback sets this when the code request returns 1 in third-party mode.
	 * Together with isThirdParty, it makes proceedAfterCodeCheck log in instead of opening the
	 * info form.
	 */
	boolean thirdPartyVerified;

	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart("VerifyPhoneNum");
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("VerifyPhoneNum");
	}
	
	@org.androidannotations.annotations.AfterViews
	protected void setupViews() {
		// Read on every view setup; a missing extra means ordinary registration.
		isThirdParty = getActivity().getIntent().getBooleanExtra("isThirdParty", false);

		if (isThirdParty) {
			passwordEditText.setVisibility(View.GONE);

			nextStepButton.setText(R.string.btn_bind);

		}
	}

	@org.androidannotations.annotations.Click(value = R.id.get_verify_code)
	public void onGetVerifyCodeClick(View v) {
		MobclickAgent.onEvent(getActivity().getApplicationContext(), "registe_verifyCode_click");
		
		final String verificationType = isThirdParty ? "oauth_register" : "register";
		
		// Reusing the existing hud keeps repeated taps from stacking new ones.
		if (loadingDialog == null) {
			loadingDialog = ProgressHud.showSimpleHud(getActivity(), getString(R.string.loading));
		} else {
			loadingDialog.show();
		}
		// Sends the phone text as entered, with no format check at this point.
		Account.getVerifyCode(phoneEditText.getText().toString(), verificationType, getActivity(), new SendVerifyCodeCallback(this));
	}
	
	void trackRegisterClick(String result) {
		Map<String,String> map = new HashMap<String, String>(1);
    	map.put("type", result);
		MobclickAgent.onEvent(getActivity().getApplicationContext(), "registe_registe_click", map);
	}

	@org.androidannotations.annotations.Click(value = R.id.nextStep)
	public void onNextStepClick(View v) {
		String password = passwordEditText.getText().toString();
		// In third-party mode the password field is hidden and not validated; for example, an
		// empty password passes when isThirdParty is true.
		if (!isThirdParty && !Account.isPasswordValid(password)) {
			ProgressHud.showError(getActivity().getApplicationContext(), getResources().getString(R.string.invalid_psw), 3000);
			trackRegisterClick("fail");
			return;
		}
		// Each failed check shows an error for three seconds, records a fail event and returns
		// before any request is made.
		if (!agreeCheckBox.isChecked()) {
			ProgressHud.showError(getActivity().getApplicationContext(), getResources().getString(R.string.must_agree_agreement), 3000);
			trackRegisterClick("fail");
			return;
		}
		
		if (loadingDialog == null) {
			loadingDialog = ProgressHud.showSimpleHud(getActivity(), getString(R.string.loading));
		} else {
			loadingDialog.show();
		}
		Account.checkVerifyCode(phoneEditText.getText().toString(), verifyCodeEditText.getText().toString(), getActivity(), new VerifyPhoneResultCallback(this));

	}
	
	void proceedAfterCodeCheck() {
		// For example, third-party mode with a code request that returned 1 logs in directly.
		// Third-party mode without that result, and ordinary registration, both continue to the
		// info form.
		boolean isBindingThirdPartyAccount = isThirdParty && thirdPartyVerified;
		if (isBindingThirdPartyAccount) {
			loginWithThirdParty();
		} else {
			// Dismisses the hud only on the form path; on the login path it is left showing here.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			goToFillOutInfo();
		}
	}

	private void loginWithThirdParty() {
		Intent data = getActivity().getIntent();

		// Reads bindId, accessToken and shareMedia from the host intent; shareMedia is cast from a
		// Serializable extra.
		String bindId = data.getStringExtra("bindId");
		String accessToken = data.getStringExtra("accessToken");
		com.umeng.socialize.bean.SHARE_MEDIA shareMedia = (com.umeng.socialize.bean.SHARE_MEDIA) data.getSerializableExtra("shareMedia");

		Account.loginWithAnotherThirdParty(getActivity(), shareMedia, bindId, accessToken, phoneEditText.getText().toString(), new VerifyPhoneDoneCallback(this));

	}

	public void goToFillOutInfo() {
		FragmentTransaction transition = getFragmentManager().beginTransaction();

		SlideAnimations.applySlideAnimations(transition);

		// Passes the phone, password and code to FillOutInfoFragment.
		transition.replace(R.id.container, FillOutInfoFragment.newInstance(phoneEditText.getText().toString(), passwordEditText.getText().toString(), verifyCodeEditText.getText().toString()));

		// Adding the transaction to the back stack lets back return to this fragment.
		transition.addToBackStack((String) null);
		transition.commit();
	}

	@org.androidannotations.annotations.AfterTextChange(value = R.id.phone)
	public void onPhoneTextChanged(Editable s, TextView textView) {
		// The code button is red and clickable only while the phone field has text; when the field
		// is empty, the button turns grey and is disabled.
		if (s.length() > 0) {
			getVerifyCodeButton.setBackgroundResource(R.drawable.account_red_btn_bg);
			getVerifyCodeButton.setClickable(true);

		} else {
			getVerifyCodeButton.setBackgroundResource(R.drawable.account_gray_btn_bg);
			getVerifyCodeButton.setClickable(false);
		}
	}

	@org.androidannotations.annotations.Click(value = R.id.show_agreement)
	public void onAgreementClick(View v) {
		MobclickAgent.onEvent(getActivity().getApplicationContext(), "registe_agreement_click");
		
		Intent data = new Intent(getActivity(), CommonDocsActivity.class);
		// Loads the agreement page from the app's bundled assets; docType is passed through to
		// CommonDocsActivity.
		data.putExtra("urlTOLoad", "file:///android_asset/agreement.htm");
		data.putExtra("docType", 2);
		startActivity(data);

	}

}
