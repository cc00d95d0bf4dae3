/*
 * Handles the reply to creating an invitation in InviteActivity: after closing the activity's
 * progressDialog, a success passes the returned id to sendFeedInvite and an error shows a
 * three-second HUD instead, so the feed invite only follows a created invitation.
 */
package com.evralin.shaihei.ui.bind;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;

class InviteSentCallback implements OperationCallback {
    final InviteActivity activity;

    InviteSentCallback(InviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResultReceived(final JRError error, final Object result) {
        // On an error the result is the Invitation itself, not an id.
        handleInviteId(error, error == null ? (Long)result : null);
    }

    /**
     * On the error path id is null and is not used.
     */
    public void handleInviteId(final JRError error, final Long id) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        if (error == null) {
           activity.sendFeedInvite(id);
        } else {
            ProgressHud.showError(activity.getApplicationContext(), error.getReason(activity.getApplicationContext()), 3000);
        }
    }
}
