/*
 * Completes an invite request started from FindPersonActivity: it closes the HUD passed in, then
 * shows the error's reason for three seconds or calls showInviteSuccess.
 */
package com.evralin.shaihei.ui.bind;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;

/**
 * 邀请用户回调
 *
 */
class FindPersonCallback implements OperationCallback {
    final FindPersonActivity activity;
    final ProgressHud dialog;

    FindPersonCallback(FindPersonActivity activity, ProgressHud dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onResultReceived(final JRError error, Object result) {
        // The dialog may be null or already closed; dismissing first keeps the spinner from
        // staying over either outcome.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (error != null) {
            ProgressHud.showError(activity.getApplicationContext(), error.getReason(activity.getApplicationContext()), 3000);
        } else {
            activity.showInviteSuccess();
        }
    }
}
