/*
 * Keeps two strings in Preferences: the latest download found, and the one whose red dot was
 * already seen. A red dot is due while they differ.
 */
package com.evralin.shaihei.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * Remembers a new version found by the update check until the user has looked at it in the
 * settings; until then the "me" tab and the settings row show a red dot.
 */
public class UpdateHelper {
	private static final String PREF_NEW_DOWNLOAD = "newDownload";
	private static final String PREF_RED_DOT_SHOWN = "newDownloadShown";

	public static void saveNewDownload(Context context, String download) {
		Preferences.putString2(context, PREF_NEW_DOWNLOAD, download);
	}

	public static boolean hasNewDownload(Context context) {
		String download = Preferences.getString2(context, PREF_NEW_DOWNLOAD, "");
		// Example: after saveNewDownload("A") and markRedDotShown the result is false, and a later
		// saveNewDownload("B") makes it true again. An empty or unset download is never new.
		return !TextUtils.isEmpty(download)
				&& !TextUtils.equals(download, Preferences.getString2(context, PREF_RED_DOT_SHOWN, ""));
	}

	public static void markRedDotShown(Context context) {
		// Marks the current download as seen. With none saved it stores "", which hasNewDownload
		// already treats as nothing new.
		Preferences.putString2(context, PREF_RED_DOT_SHOWN, Preferences.getString2(context, PREF_NEW_DOWNLOAD, ""));
	}
}
