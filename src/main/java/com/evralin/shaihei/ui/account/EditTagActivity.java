/*
 * Loads a bundled tag page into a bridged WebView, builds a TagDataForView from the caller's tags,
 * and fetches the backend tag list through EditTagLoadCallback. The menu's save item asks the page
 * for its current selection. The fields are package-private and are shared with the callbacks that
 * receive this activity.
 */
package com.evralin.shaihei.ui.account;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.xg.webview.XGBridgeWebView;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.PublicData;
import com.evralin.shaihei.models.TagDataForView;
import com.evralin.shaihei.ui.BaseNormalActivity;

import java.util.ArrayList;

/**
 * Edits tags on the tag page of the bundled web app: the page gets the backend's tag list with
 * the current tags ("currentTags"), and on save answers with the chosen ones, which
 * EditTagSaveHandler returns under the same key.
 */
public class EditTagActivity extends BaseNormalActivity {

	public static final String EXTRA_CURRENT_TAGS = "currentTags";

	/**
	 * Built in onCreate before the tag request starts, so the load callback always finds it set.
	 */
	TagDataForView tagData;
	XGBridgeWebView webView;
	ArrayList<String> ownTags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_webview);
		webView = (XGBridgeWebView) findViewById(R.id.webview);
		webView.loadUrl("file:///android_asset/edit_tag.html");
		webView.initBridge(new EditTagWebListener(this), this);

		// The extra may be null (a role's first tags); TagDataForView then keeps its empty list.
		ownTags = getIntent().getStringArrayListExtra(EXTRA_CURRENT_TAGS);
		tagData = new TagDataForView();
		tagData.setOwnTags(ownTags);
		PublicData.getInstance().getTagList(getApplicationContext(), new EditTagLoadCallback(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		// The base class's first menu item is reused as the save button and matched below by
		// R.id.right_btn.
		MenuItem item = menu.getItem(0);
		item.setVisible(true);
		item.setTitle(R.string.menu_save);
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.right_btn) {
			// No data is sent to the page, and the screen stays open here; EditTagSaveHandler gets
			// the page's answer later.
			webView.callHandler("getSelectedTags", null, new EditTagSaveHandler(this));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
