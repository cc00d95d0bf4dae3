/*
 * Hosts a local web page for reporting a feed and connects it to the Accuse model. initViews loads
 * the page and sends it the accuse reasons as JSON through the bridge. The menu's submit button
 * asks the page for the chosen reason. submitAccuse sends the report behind a progress overlay,
 * and onResultReceived closes that overlay.
 */
package com.evralin.shaihei.ui;

import android.view.Menu;
import android.view.MenuItem;

import com.xg.webview.XGBridgeWebView;
import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Accuse;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.xgvolleyex.utils.JsonUtils;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_base_webview)
public class AccuseActivity extends BaseNormalActivity implements OperationCallback {

	/**
	 * Intent extra key holding a serializable Accuse.AccuseType; its value decides which report
	 * submitAccuse sends.
	 */
	public static final String EXTRA_ACCUSE_TYPE = "accuseType";
	public static final String EXTRA_ACCUSED_PERSON_ID = "accusedPersonId";
	/**
	 * Read as a long, so a missing extra arrives as 0.
	 */
	public static final String EXTRA_ACCUSED_FEED_ID = "accusedFeedId";

	@ViewById(R.id.webview)
	XGBridgeWebView webView;

	private ProgressHud loadingDialog;
	private Accuse accuse;

	@AfterViews
	protected void initViews() {
		webView.setFocusable(true);
		webView.loadUrl(getPageUrl());
		webView.setOnLongClickListener(new WebViewLongClickListener(this));
		webView.setOnTouchListener(new WebViewTouchListener(this));
		webView.initBridge(
				new AccuseJsCallback(this), this);

		accuse = new Accuse(getApplicationContext());
		// The reasons go to the page as one JSON string through the bridge handler named
		// accusePageInit.
		String reasonsJson = JsonUtils.toJson(accuse.getAllAccuseReasons());
		webView.callHandler("accusePageInit", reasonsJson);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final boolean ret = super.onCreateOptionsMenu(menu);
		// Reuses the first item of the base activity's menu as the submit button, so that menu
		// must contain at least one item.
		final MenuItem item = menu.getItem(0);
		item.setTitle(R.string.menu_submit_accuse);
		item.setVisible(true);
		return ret;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.right_btn) {
			requestReason();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	private String getPageUrl() {
		return "file:///android_asset/dist/index.html#/accuse";
	}

	private void requestReason() {
		// Asks the page for its current reason with no payload; the page's reply is handled by
		// ReasonResponseCallback.
		webView.callHandler("getReason", null, new ReasonResponseCallback(this));
	}

	void submitAccuse(ArrayList<String> images, String reason) {
		Accuse.AccuseType accuseType = (Accuse.AccuseType) getIntent().getSerializableExtra(EXTRA_ACCUSE_TYPE);

		// The overlay is kept in a field so onResultReceived can dismiss it when the request
		// finishes.
		loadingDialog = ProgressHud.showHud(this, getString(R.string.loading), true, false, null);

		// Only a feed report is sent; any other type leaves the switch without a request.
		switch (accuseType) {
			case AccuseFeed:
				long accusedFeedId = getIntent().getLongExtra(EXTRA_ACCUSED_FEED_ID, 0);
				accuse.accuseFeed(images, accusedFeedId, reason, this);
				break;
			default:
				break;
		}
	}

	@Override
	public void onResultReceived(JRError error, Object result) {
		// On failure the error reason shows for 3000 ms and the screen stays open for another try;
		// on success a message shows and the activity closes.
		loadingDialog.dismiss();
		if (error != null) {
			ProgressHud.showError(getApplicationContext(), error.getReason(getApplicationContext()), 3000);
		} else {
			ProgressHud.showSuccess(getApplicationContext(), getString(R.string.submit_accuse_success), 3000);
			finish();
		}
	}
}
