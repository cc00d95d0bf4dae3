/*
 * Shows the settings menu as a list built from a string array and turns each tapped row into an
 * action: opening the profile, password, help or about screens, checking for updates, or clearing
 * the cache. Logout and cache clearing both go through a confirm dialog, and the action itself is
 * carried out by the dialog's listener.
 */
package com.evralin.shaihei.ui.account;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.ui.AboutUsActivity_;
import com.evralin.shaihei.ui.BaseNormalActivity;
import com.evralin.shaihei.ui.CommonDocsActivity;
import com.evralin.shaihei.util.ApiConfig;
import com.evralin.shaihei.util.DialogHelper;
import com.evralin.shaihei.util.UpdateHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_setting)
public class SettingsActivity extends BaseNormalActivity
{

	@ViewById(R.id.menu_list)
	ListView			menuList;

	ArrayAdapter<String>	menuAdapter;

	@AfterViews
	protected void setupMenu()
	{
		// The row order in R.array.setting_menus must match the case numbers in onMenuItemClick; a
		// row beyond index 5 does nothing.
		String[] menus = getResources().getStringArray(R.array.setting_menus);
		menuAdapter = new SettingsMenuAdapter(this, getApplicationContext(), R.layout.list_item_setting_menu, menus);
		menuList.setAdapter(menuAdapter);
	}

	@ItemClick(R.id.menu_list)
	public void onMenuItemClick(int position)
	{
		switch (position)
		{
			case 0:
				Intent intent = new Intent(this, UserInfoActivity_.class);
				// Passes the signed-in account's Person, so UserInfoActivity edits that profile.
				intent.putExtra(UserInfoActivity.EXTRA_CURRENT_USER, Account.currentAccount().getPerson());
				startActivity(intent);
				break;
			case 1:
				startActivity(new Intent(this, ResetPswActivity_.class));
				break;
			case 2:
				Intent i = new Intent(this, CommonDocsActivity.class);
				// The help page URL is the API base from getApiUrlBuilder(false) with "help-docs"
				// appended.
				i.putExtra("urlTOLoad", ApiConfig.getApiUrlBuilder(false).append("help-docs").toString());
				i.putExtra("docType", CommonDocsActivity.DOC_TYPE_USER_GUIDE);
				startActivity(i);
				break;
			case 3:
				checkUpdate();
				break;
			case 4:
				startActivity(new Intent(this, AboutUsActivity_.class));
				break;
			case 5:
				showClearCacheConfirm();
				break;
			default:
				break;
		}
	}

	private void showClearCacheConfirm()
	{
		DialogHelper.showConfirmDialog(this, R.string.clean_cache_confirm, android.R.string.ok, android.R.string.cancel, new SettingsClearCacheDialogListener(this));
	}

	private void checkUpdate()
	{
		com.umeng.update.UmengUpdateAgent.d(false);
		// The progress HUD is shown before the check starts and is handed to
		// SettingsUpdateListener together with this activity.
		ProgressHud pd = ProgressHud.showHud(this, "", true, true, null);
		com.umeng.update.UmengUpdateAgent.a(new SettingsUpdateListener(this, pd));
		com.umeng.update.UmengUpdateAgent.b(this);
		// The indicator is marked as shown as soon as the check is started, whatever its outcome.
		UpdateHelper.markRedDotShown(getApplicationContext());
	}

	public void onLogoutClick(View v)
	{
		// Nothing is logged out here; LogoutDialogListener receives the user's choice from the
		// confirm dialog.
		DialogHelper.showConfirmDialog(this, R.string.confirm_logout, android.R.string.ok, android.R.string.cancel, new LogoutDialogListener(this));
	}

}
