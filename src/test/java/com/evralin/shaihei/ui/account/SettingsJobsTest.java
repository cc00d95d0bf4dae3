/*
 * Checks each row of the settings menu, addressed by position, and the logout button. logInAndOpen
 * resets Backend, registers a phone, logs in through Account and waits for its callback before
 * building SettingsActivity_, so every test opens the screen with a logged-in account. tap clicks
 * a row, idles the main looper and returns the activity the row started, or null when it started
 * none.
 */
package com.evralin.shaihei.ui.account;

import static com.evralin.shaihei.testsupport.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evralin.customcomponents.ResourceIds;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.Person;
import com.evralin.shaihei.testsupport.Backend;
import com.evralin.shaihei.ui.AboutUsActivity_;
import com.evralin.shaihei.ui.CommonDocsActivity;
import com.evralin.shaihei.ui.CoverActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Each row of the settings menu and the logout button, logged in through Account. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	private static final String PHONE = "13900000042";
	/**
	 * Rebuilt before every test by logInAndOpen.
	 */
	private SettingsActivity_ settings;


	@Before
	public void logInAndOpen() throws Exception {
		Backend.reset();
		Backend.register(PHONE, "abc123", "xiaohong", "F");
		final AtomicReference<Object> got = new AtomicReference<>();
		// The callback stores the error if there is one and the result otherwise, so the wait ends
		// either way and the isLogin check that follows tells which.
		Account.login(PHONE, "abc123", RuntimeEnvironment.getApplication(), (e, p) -> got.set(e == null ? p : e));
		waitFor(() -> got.get() != null);
		assertTrue(Account.isLogin());
		settings = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
	}

	private Intent tap(int row) {
		((ListView) settings.findViewById(R.id.menu_list)).performItemClick(null, row, row);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(settings).getNextStartedActivity();
	}

	@Test
	public void editProfileOpensOwnInfo() {
		Intent intent = tap(0);
		assertEquals(UserInfoActivity_.class.getName(), intent.getComponent().getClassName());
		assertEquals("xiaohong", ((Person) intent.getSerializableExtra(UserInfoActivity.EXTRA_CURRENT_USER)).getNickname());
	}

	@Test
	public void updateCheckSaysNoUpdate() {
		// The update check starts no activity and reports in a plain toast.
		assertNull(tap(3));
		assertEquals(settings.getString(R.string.no_update_file), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearCacheEmptiesTheImageDiskCache() throws Exception {
		// an avatar shown earlier started the image loader and cached a picture
		settings.getLayoutInflater().inflate(R.layout.user_info_header, null);
		// Saves a 3-byte entry under this URL so the clear has something to remove; the entry is
		// confirmed present before the row is tapped.
		ImageLoader.getInstance().getDiskCache().save("http://127.0.0.1:18090/media/a.jpg", new ByteArrayInputStream(new byte[]{1, 2, 3}), null);
		assertNotNull(ImageLoader.getInstance().getDiskCache().get("http://127.0.0.1:18090/media/a.jpg"));
		tap(5);
		// Clearing asks for confirmation first; the success hud uses the message id from
		// ResourceIds.ViewIds, not R.id.message.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ImageLoader.getInstance().getDiskCache().get("http://127.0.0.1:18090/media/a.jpg"));
		TextView message = (TextView) ShadowToast.getLatestToast().getView().findViewById(ResourceIds.ViewIds.message);
		assertEquals(settings.getString(R.string.success_clean), message.getText().toString());
	}

	@Test
	public void helpShowsTheServersHelpPage() throws Exception {
		Intent intent = tap(2);
		assertEquals(CommonDocsActivity.class.getName(), intent.getComponent().getClassName());
		CommonDocsActivity docs = Robolectric.buildActivity(CommonDocsActivity.class, intent).setup().get();
		WebView web = (WebView) docs.findViewById(R.id.webview);
		// The help URL is BASE with /api/ replaced by /share/, plus help-docs: a BASE ending in
		// /api/ gives a URL ending in /share/help-docs.
		assertEquals(Backend.BASE.replace("/api/", "/share/") + "help-docs", shadowOf(web).getLastLoadedUrl());
		assertEquals(docs.getString(R.string.title_user_guide), docs.getSupportActionBar().getTitle());
		// the page that it loads is the guide
		try (java.util.Scanner page = new java.util.Scanner(new java.net.URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8")) {
			assertTrue(page.useDelimiter("\\A").next().contains(docs.getString(R.string.title_user_guide)));
		}
	}

	@Test
	public void aboutUsShowsTheVersion() {
		Intent intent = tap(4);
		assertEquals(AboutUsActivity_.class.getName(), intent.getComponent().getClassName());
		AboutUsActivity_ about = Robolectric.buildActivity(AboutUsActivity_.class, intent).setup().get();
		// Only checks that the version text contains 1.2.
		assertTrue(((TextView) about.findViewById(R.id.current_version)).getText().toString().contains("1.2"));
	}

	@Test
	public void logoutAfterConfirmGoesToCover() {
		settings.findViewById(R.id.logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Account.isLogin());
		// The cover screen is told through the boolean extra isComeFromLogout that logout opened
		// it, and settings itself finishes.
		Intent cover = shadowOf(settings).getNextStartedActivity();
		assertEquals(CoverActivity.class.getName(), cover.getComponent().getClassName());
		assertTrue(cover.getBooleanExtra("isComeFromLogout", false));
		assertTrue(settings.isFinishing());
	}
}
