/*
 * Entry screen offering account login, registration and third-party sign-in. A third-party button
 * makes sure the shared social service exists, shows a progress HUD and starts authentication with
 * a listener object. authorize and loginAfterAuthorize continue that flow with further listeners,
 * and the latter marks the flow as third-party so registration can carry the person, token, bind
 * id and platform. A receiver registered in onCreate and removed in onDestroy closes the screen
 * when an ordinary login completes.
 */
package com.evralin.shaihei.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.Person;
import com.evralin.shaihei.ui.account.LoginActivity_;
import com.evralin.shaihei.ui.account.RegisterActivity;
import com.evralin.shaihei.util.BroadcastHelper;

import java.util.HashMap;
import java.util.Map;

public class CoverActivity extends BaseNormalActivity{

	/**
	 * Extra key; when true, back presses are ignored, so the screen cannot be left with the back
	 * key.
	 */
	public final static String EXTRA_MODEL_MODE="modelMode";
	/**
	 * Extra key whose value is forwarded to the login screen as its isOnlyFinish flag.
	 */
	public final static String EXTRA_IS_FROM_LOGOUT="isComeFromLogout";



	private UMSocialService socialService;

	private BroadcastReceiver loginStateReceiver;

	/**
	 * Third-party state that onRegisterClick forwards, and only when isThirdParty is true.
	 */
	Person person;
	ProgressHud loadingDialog;
	boolean isThirdParty=false;
	String  accessToken;
	String  bindId;
	SHARE_MEDIA shareMedia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cover);
		ActionBar actionBar= getSupportActionBar();
		if(actionBar!=null){
			actionBar.hide();
		}

		loginStateReceiver = new LoginStateReceiver();
		// Registered under the action name loginStateChanged; the matching unregisterReceiver call
		// in onDestroy must stay paired with it.
		BroadcastHelper.registerReceiver("loginStateChanged", this, loginStateReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastHelper.unregisterReceiver(this, loginStateReceiver);
	}

	private void initSocialService(){
		// Created lazily and reused, so every login button and onActivityResult share one service
		// instance.
		if(socialService==null){
			socialService = UMServiceFactory.getUMSocialService("com.umeng.login");
		}
	}

	private void trackThirdPartyLogin(String type){
		Map<String, String> map = new HashMap<String, String>(1);
		map.put("type", type);
		MobclickAgent.onEvent(getApplicationContext(), "cover_thirdParty_click", map);
	}

	public void onWeiXinClick(View view) {
		initSocialService();
		UMWXHandler weixinHandler = new UMWXHandler(this,"YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
		weixinHandler.i();
		loginWithPlatform(SHARE_MEDIA.WEIXIN);
		trackThirdPartyLogin("Wechat");
	}

	public void onQQClick(View view) {
		initSocialService();
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,"YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
		qqSsoHandler.i();
		loginWithPlatform(SHARE_MEDIA.QQ);
		trackThirdPartyLogin("QQ");
	}

	public void onWeiboClick(View view) {
		initSocialService();
		loginWithPlatform(SHARE_MEDIA.SINA);
		trackThirdPartyLogin("Weibo");
	}

	void loginWithPlatform(final SHARE_MEDIA media){

		// The HUD is kept in a field so it stays reachable after this call returns.
		loadingDialog = ProgressHud.showHud(this, getString(R.string.logining),true, true,null);
		socialService.a(this, media, new ThirdPartyAuthListener(this, media));
	}

	void authorize(Context context,final SHARE_MEDIA platform){
		socialService.a(context, platform, new PlatformInfoListener(this, platform));
	}

	void loginAfterAuthorize(SHARE_MEDIA platform){
		// Set before the login call so LoginStateReceiver ignores the resulting broadcast and this
		// screen stays open for a possible registration step.
		isThirdParty=true;
		Account.loginWithThirdParty(getApplicationContext(), platform, bindId, accessToken, new BindPhoneCallback(this, platform));
	}

	final void goToMain(){
		Intent intent = new Intent(this,MainTabActivity.class);
		// CLEAR_TOP removes activities above an existing main tab instance, and finish drops this
		// screen from the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(intent);
		finish();
	}

	public void onLoginClick(View view) {
		MobclickAgent.onEvent(getApplicationContext(), "cover_login_click");//友盟统计
		Intent intent = new Intent(getApplicationContext(), LoginActivity_.class);
		intent.putExtra("isOnlyFinish", getIntent().getBooleanExtra(EXTRA_IS_FROM_LOGOUT, false));
		startActivity(intent);
	}

	public void onRegisterClick(View view) {
		MobclickAgent.onEvent(getApplicationContext(), "cover_registe_click");//友盟统计
		Intent intent = new Intent(this,RegisterActivity.class);
		intent.putExtra("isThirdParty", isThirdParty);
		if(isThirdParty){
			intent.putExtra("person", person);
			intent.putExtra("accessToken", accessToken);
			intent.putExtra("bindId", bindId);
			intent.putExtra("shareMedia", shareMedia);
		}
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// In modal mode the override swallows the back press instead of closing the screen.
		boolean isModelMode= getIntent().getBooleanExtra(EXTRA_MODEL_MODE, false);
		if(!isModelMode){
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are forwarded. The SSO handler is looked up by request code and
		// may be null when no handler matches that code.
		if(resultCode==RESULT_OK){
			initSocialService();
			UMSsoHandler ssoHandler = socialService.c().a(requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}

	class LoginStateReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes only after an ordinary login; during a third-party flow the screen stays
			// open.
			if(Account.isLogin()&&!isThirdParty){
				finish();
			}
		}
	}
}
