/*
 * Wraps AlertDialog.Builder. The resource-id variants resolve the message and button texts through
 * the activity and pass them to the text variants, which build and show the dialog at once.
 */
package com.evralin.shaihei.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.evralin.shaihei.R;

/**
 * Plain alert and confirm dialogs. A null listener just closes the dialog.
 */
public class DialogHelper {

	public static void showConfirmDialog(Activity activity, int message, int positive, int negative,
			DialogInterface.OnClickListener listener) {
		showConfirmDialogWithText(activity, activity.getString(message), activity.getString(positive),
				activity.getString(negative), listener);
	}

	public static void showConfirmDialogWithText(Activity activity, String message, String positive,
			String negative, DialogInterface.OnClickListener listener) {
		// The same listener receives both buttons and tells them apart by the which argument,
		// BUTTON_POSITIVE or BUTTON_NEGATIVE.
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(positive, listener)
				.setNegativeButton(negative, listener)
				.show();
	}

	public static void showAlert(Activity activity, int message, int positive,
			DialogInterface.OnClickListener listener) {
		showAlertWithText(activity, activity.getString(message), activity.getString(positive), listener);
	}

	public static void showAlertWithText(Activity activity, String message, String positive,
			DialogInterface.OnClickListener listener) {
		// A single button, so any listener runs only for that button.
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(positive, listener)
				.show();
	}

	/**
	 * Shown while the identity verification is still under review.
	 */
	public static void showAuthenticationRequired(Activity activity) {
		showAlert(activity, R.string.authentication_in_review, android.R.string.ok, null);
	}
}
