/*
 * Shows an about screen: once views are bound, the version label is filled from a format string,
 * and click handlers open the app's store listing or reopen the splash screen marked as launched
 * from here.
 */
package com.evralin.shaihei.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evralin.shaihei.R;
import com.evralin.shaihei.util.ApiConfig;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_about_us)
public class AboutUsActivity extends BaseNormalActivity{


	@ViewById(R.id.current_version)
	TextView currentVersion;


	@AfterViews
	protected void updateVersion() {
		String text = getString(R.string.txt_version_name);
		// The resource string serves as a format pattern, so it needs one placeholder to take the
		// version name looked up for the application context.
		currentVersion.setText(String.format(text, ApiConfig.getVersionName(getApplicationContext())));
	}

	public void onReteClick(View view){
		// The market scheme asks whichever store app handles it to open the listing for this
		// package name.
		Uri uri = Uri.parse("market://details?id="+getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public void onGoSplashClick(View view){
		MobclickAgent.onEvent(getApplicationContext(), "aboutUs_welcome_click");//友盟统计
		Intent intent =new Intent(this,Splash.class);
		intent.putExtra("isFromAboutUs", true);
		startActivity(intent);
	}

	public void onShowWeiboClick(View view){

	}
}
