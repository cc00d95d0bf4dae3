/*
 * Handles the server's reply to a login or bind request made for CoverActivity after a third-party
 * sign-in. It first hides the activity's loading dialog. On success it goes to the main screen. On
 * error code 4007 it shows a bind-phone toast and opens registration for the same platform. Any
 * other error clears the third-party flag and shows the error's reason for 3000 ms.
 */
package com.evralin.shaihei.ui;

import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;

class BindPhoneCallback implements OperationCallback {
    final CoverActivity activity;
    final SHARE_MEDIA platform;

    BindPhoneCallback(CoverActivity coverActivity, SHARE_MEDIA shareMedia) {
        this.activity = coverActivity;
        this.platform = shareMedia;
    }

    @Override
    public void onResultReceived(JRError error, Object result) {
        if (activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
        if (error == null) {
            activity.goToMain();
        } else if (error.getCode() == 4007) {
            Toast.makeText(activity.getApplicationContext(), R.string.bind_phone_num,
                    Toast.LENGTH_SHORT).show();
            // The platform is stored before onRegisterClick(null) runs, so that call already sees
            // it. The cover activity then finishes.
            activity.shareMedia = platform;
            activity.onRegisterClick(null);
            activity.finish();
        } else {
            activity.isThirdParty = false;
            ProgressHud.showError(activity.getApplicationContext(),
                    error.getReason(activity.getApplicationContext()),
                    3000);
        }
    }
}
