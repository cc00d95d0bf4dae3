package com.evralin.shaihei.ui.account;

import android.os.Bundle;

import com.evralin.shaihei.R;
import com.evralin.shaihei.ui.BaseNormalActivity;

public class RegisterActivity extends BaseNormalActivity {
	/**
	 * Intent extra keys shared with the screens of this flow.
	 */
	public static final String EXTRA_IS_THIRD_PARTY = "isThirdParty";
	public static final String EXTRA_PERSON = "person";
	// third party login
	public static final String EXTRA_BIND_ID = "bindId";
	public static final String EXTRA_ACCESS_TOKEN = "accessToken";
	public static final String EXTRA_SHARE_MEDIA = "shareMedia";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		// R.id.container must exist in activity_fragment. A new VerifyPhoneNumFragment_ is created
		// only on first creation; a restored one is kept.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new VerifyPhoneNumFragment_()).commit();
		}
	}

}
