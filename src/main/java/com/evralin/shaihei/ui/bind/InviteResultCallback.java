/*
 * Completes an invite sent from ContactsActivity: it closes the activity's shared loadingDialog,
 * then shows the error reason for three seconds or reports success for the list position index
 * given at construction.
 */
package com.evralin.shaihei.ui.bind;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;

/**
 * Invite callback handler.
 */
class InviteResultCallback implements OperationCallback {
    final ContactsActivity activity;
    final int index;

    InviteResultCallback(ContactsActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onResultReceived(final JRError error, Object result) {
        // loadingDialog is read from the activity when the reply arrives, so whichever dialog it
        // holds then is the one closed.
        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
        if (error != null) {
            ProgressHud.showError(activity.getApplicationContext(), error.getReason(activity.getApplicationContext()), 3000);
        } else {
            activity.showInviteSuccess(index);
        }
    }
}
