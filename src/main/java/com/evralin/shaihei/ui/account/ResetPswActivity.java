/*
 * Password-reset screen that reuses the phone-verification layout. setupViews hides the agreement
 * controls and relabels the button and password hint. Requesting a code sets codeRequested and
 * asks Account.getVerifyCode for a code. The next-step action refuses until a code has been
 * requested: it shows an error and tracks "fail". After that, it calls Account.changeLoginPsw with
 * a ResetPswResultCallback. trackResetPsw records an outcome string under the "type" key.
 */
package com.evralin.shaihei.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.ui.BaseNormalActivity;
import com.evralin.shaihei.view.CountDownButton;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.fragment_verify_phonenum)
public class ResetPswActivity extends BaseNormalActivity {
	@ViewById(R.id.phone)
    EditText phoneInput;
    @ViewById(R.id.verify_code)
    EditText verifyCodeInput;
    @ViewById(R.id.password)
    EditText passwordInput;
    @ViewById(R.id.get_verify_code)
    CountDownButton getCodeButton;
    @ViewById(R.id.agree)
    CheckBox agreeCheckBox;
    @ViewById(R.id.nextStep)
    Button nextStepButton;
    @ViewById(R.id.show_agreement)
    TextView agreementView;
	/**
	 * Set on the first code request and never cleared here, so it stays true even if that request
	 * fails.
	 */
	private boolean codeRequested = false;
	
    @AfterViews
    protected void setupViews() {
        // hide the agreement CheckBox and TextView
    	agreeCheckBox.setVisibility(View.GONE);
    	// The layout is shared with registration, so these controls must be hidden for the reset
    	// flow.
    	agreementView.setVisibility(View.GONE);
    	nextStepButton.setText(R.string.btn_reset_psw);
    	passwordInput.setHint(R.string.hint_reset_psw);
    }

    @Click(R.id.get_verify_code)
    public void onGetCodeClick(View view) {
    	MobclickAgent.onEvent(this.getApplicationContext(), "resetPsw_verifyCode_click");
    	codeRequested = true;
    	Account.getVerifyCode(phoneInput.getText().toString(), "", this, new ResetPswCodeCallback(this));
    }

    void trackResetPsw(String result) {
        // Holds exactly one entry, the outcome label.
        HashMap<String, String> map = new HashMap<String, String>(1);
        map.put("type", result);
        MobclickAgent.onEvent(getApplicationContext(), "resetPsw_resetPsw_click", map);
    }
    
    @Click(R.id.nextStep)
    public void onNextStepClick(View view) {
    	// This only checks that a request was sent, not that a code arrived or was typed.
    	if (!codeRequested) {
    		ProgressHud.showError(getApplicationContext(), getString(R.string.get_verfity_code_first), 3000);
    		trackResetPsw("fail");
    	} else {
    		// Phone, code and new password go through as typed, with no local validation.
    		Account.changeLoginPsw(phoneInput.getText().toString(), verifyCodeInput.getText().toString(), 
    				passwordInput.getText().toString(), this, new ResetPswResultCallback(this));
    	}
    }
}
