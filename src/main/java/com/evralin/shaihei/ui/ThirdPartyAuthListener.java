/*
 * OAuth listener for a third-party sign-in started from CoverActivity. When authorization
 * completes with a non-empty uid, it stores the uid as bindId and the access token on the
 * activity, then calls authorize to continue. A missing uid or an error hides the loading dialog
 * and shows a failure message. A cancel only hides the dialog.
 */
package com.evralin.shaihei.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;

class ThirdPartyAuthListener implements SocializeListeners.UMAuthListener {
    final CoverActivity activity;
    final SHARE_MEDIA platform;

    ThirdPartyAuthListener(CoverActivity coverActivity, SHARE_MEDIA shareMedia) {
        this.activity = coverActivity;
        this.platform = shareMedia;
    }

    @Override
    public void onError(com.umeng.socialize.exception.SocializeException error, SHARE_MEDIA media) {
        if (activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
        ProgressHud.showError(activity.getApplicationContext(),
                activity.getString(R.string.third_party_login_fail),
                3000);
    }

    @Override
    public void onComplete(Bundle value, SHARE_MEDIA media) {
        // A null bundle or an empty uid counts as failure.
        if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
            activity.bindId = value.getString("uid");
            // The token is stored before authorize runs. PlatformInfoListener reads a token from
            // the profile only when this one is empty.
            activity.accessToken = value.getString("access_token");

            activity.authorize(activity, platform);
        } else {
            if (activity.loadingDialog.isShowing()) {
                activity.loadingDialog.dismiss();
            }
            Toast.makeText(activity.getApplicationContext(), R.string.third_party_login_fail,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCancel(SHARE_MEDIA media) {
        // Cancelling shows no message.
        if (activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
    }

    @Override
    public void onStart(SHARE_MEDIA media) {
        Log.d("jianren", "start to do doOauthVerify");
    }
}
