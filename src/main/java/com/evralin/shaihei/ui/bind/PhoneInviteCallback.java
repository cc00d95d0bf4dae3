/*
 * Handles the reply to creating a phone invitation in ContactsActivity: it closes the shared
 * loadingDialog, then on success passes the new id and the contact name fixed at construction to
 * inviteWithFeed, and on error shows the reason for three seconds.
 */
package com.evralin.shaihei.ui.bind;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;

class PhoneInviteCallback implements OperationCallback {
    final ContactsActivity activity;
    final String name;

    PhoneInviteCallback(ContactsActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void onResultReceived(final JRError error, Object result) {
        // On an error the result is the Invitation itself, not an id.
        handleIdResult(error, error == null ? (Long) result : null);
    }

    /**
     * The name travels with the callback because the reply carries only the id.
     */
    public void handleIdResult(final JRError error, final Long id) {
        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
        if (error != null) {
            ProgressHud.showError(activity.getApplicationContext(), error.getReason(activity.getApplicationContext()), 3000);
        } else {
            activity.inviteWithFeed(id, name);
        }
    }
}
