/*
 * Loads a bundled HTML page in a bridged WebView, sends it the caller's current constellation
 * through the constellationPageInit handler, and ends with the chosen one as an activity result.
 * The long-click listener, the bridge listener and the JS callback are each given this activity.
 */
package com.evralin.shaihei.ui.account;

import android.content.Intent;
import android.os.Bundle;

import com.xg.webview.XGBridgeWebView;
import com.evralin.shaihei.R;
import com.evralin.shaihei.ui.BaseNormalActivity;

/**
 * Shows the constellation page of the bundled web app. The page is given the current
 * constellation ("currentConstellation") and answers with the one tapped, which is returned under
 * the same key.
 */
public class ChooseConstellationActivity extends BaseNormalActivity {

	public static final String EXTRA_CURRENT_CONSTELLATION = "currentConstellation";

	XGBridgeWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_webview);
		webView = (XGBridgeWebView) findViewById(R.id.webview);
		webView.loadUrl("file:///android_asset/constellation.html");
		webView.setOnLongClickListener(new ConstellationLongClickListener(this));
		webView.initBridge(new ChooseConstellationWebListener(this), this);
		// If the caller passed no constellation, getStringExtra gives null and the page receives
		// null.
		webView.callHandler("constellationPageInit", getIntent().getStringExtra(EXTRA_CURRENT_CONSTELLATION),
				new ChooseConstellationJsCallback(this));
	}

	/**
	 * Package-private, so the bridge helper classes in this package can reach it.
	 */
	void finishWithResult(String constellation) {
		Intent data = new Intent();
		data.putExtra(EXTRA_CURRENT_CONSTELLATION, constellation);
		setResult(RESULT_OK, data);
		finish();
	}
}
