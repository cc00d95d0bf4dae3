package com.evralin.shaihei.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.evralin.shaihei.R;
import com.evralin.shaihei.testsupport.Backend;
import com.evralin.shaihei.ui.CommonDocsActivity;
import com.evralin.shaihei.ui.CoverActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings driven from its screen: help, check update, log out.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	@Before
	public void setUp() {
		Backend.reset();
	}

	@Test
	public void settingsMenuHelpUpdateAndLogout() {
		SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
		ListView menu = (ListView) settings.findViewById(R.id.menu_list);
		menu.performItemClick(null, 2, 2);
		Intent help = shadowOf(settings).getNextStartedActivity();
		assertEquals(CommonDocsActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(CommonDocsActivity.DOC_TYPE_USER_GUIDE, help.getIntExtra("docType", 0));

		menu.performItemClick(null, 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(settings.getString(R.string.no_update_file), ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(CoverActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing());
	}
}
