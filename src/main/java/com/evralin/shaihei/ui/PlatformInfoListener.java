/*
 * Receives profile information from a third-party platform after authorization. It builds a new
 * Person on CoverActivity with a nickname and an avatar URL, read with WeChat keys or with
 * Sina-style keys. It fills the access token from the profile only when the auth step left it
 * empty. Then it continues with loginAfterAuthorize. When the status is not 200 or the map is
 * null, it hides the loading dialog and shows a failure toast.
 */
package com.evralin.shaihei.ui;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Person;

import java.util.Map;

class PlatformInfoListener implements SocializeListeners.UMDataListener {
    final CoverActivity activity;
    final SHARE_MEDIA platform;

    PlatformInfoListener(CoverActivity coverActivity, SHARE_MEDIA shareMedia) {
        this.activity = coverActivity;
        this.platform = shareMedia;
    }

    @Override
    public void onStart() {
        Log.d("jianren", "start to get platform infomation");
    }

    @Override
    public void onComplete(int status, Map<String, Object> info) {
        // Status 200 with a non-null map is the only case treated as success.
        if (status == 200 && info != null) {
            activity.person = new Person();
            String nickname = null;
            // WEIXIN reads "nickname" and "headimgurl". The SINA branch and the fallback branch
            // read the same keys, "screen_name" and "profile_image_url".
            if (platform == SHARE_MEDIA.WEIXIN) {
                nickname = (String) info.get("nickname");
                activity.person.setLocalAvatar((String) info.get("headimgurl"));
            } else if (platform == SHARE_MEDIA.SINA) {
                nickname = (String) info.get("screen_name");
                activity.person.setLocalAvatar((String) info.get("profile_image_url"));
                // ThirdPartyAuthListener already sets accessToken from the auth bundle. The
                // profile's token is used only when that value is empty.
                if (TextUtils.isEmpty(activity.accessToken)) {
                    activity.accessToken = (String) info.get("access_token");
                }
            } else {
                nickname = (String) info.get("screen_name");
                activity.person.setLocalAvatar((String) info.get("profile_image_url"));
                if (TextUtils.isEmpty(activity.accessToken)) {
                    activity.accessToken = (String) info.get("access_token");
                }

            }

            // A nickname that fails Person.isNicknameLegal is replaced by an empty string.
            if (Person.isNicknameLegal(nickname))
                activity.person.setNickname(nickname);
            else
                activity.person.setNickname("");

            activity.loginAfterAuthorize(platform);
        } else {
            if (activity.loadingDialog.isShowing()) {
                activity.loadingDialog.dismiss();
            }
            Toast.makeText(activity.getApplicationContext(), R.string.third_party_login_fail,
                    Toast.LENGTH_LONG).show();
        }
    }
}
