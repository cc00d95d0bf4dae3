// Stand-in for Umeng social's UMSocialService (not served by any registry). No platform app is
// opened: a(ctx, platform, UMAuthListener) (OAuth) answers with a uid and token derived from the
// platform and this device, a(ctx, platform, UMDataListener) (user info) with a nickname and avatar,
// postShare reports a successful share; openShare shows the share content in a plain dialog. Answers come on the main looper, as the SDK's do.
// a(...) and c() keep the only names the app calls them by.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SocializeConfig config = new SocializeConfig();
    private String shareContent;
    private UMImage shareMedia;

    UMSocialService() {
    }

    public SocializeConfig c() {
        return config;
    }

    /** OAuth: the platform's uid and access token for this device. */
    public void a(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
        final String uid = uid(context, platform);
        // onError and onCancel of the listener are never called in this stub, while the SDK calls
        // them when OAuth fails or the user backs out.
        listener.onStart(platform);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bundle value = new Bundle();
                value.putString("uid", uid);
                value.putString("access_token", hash("token:" + uid));
                listener.onComplete(value, platform);
            }
        });
    }

    /** The platform's user info, under the platform's own keys. */
    public void a(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
        String uid = uid(context, platform);
        final Map<String, Object> info = new HashMap<String, Object>();
        String nickname = "user" + hash(uid).substring(0, 6);
        String avatar = "drawable://" + android.R.drawable.sym_def_app_icon;
        if (platform == SHARE_MEDIA.WEIXIN) {
            info.put("nickname", nickname);
            info.put("headimgurl", avatar);
        } else {
            info.put("screen_name", nickname);
            info.put("profile_image_url", avatar);
            info.put("access_token", hash("token:" + uid));
        }
        listener.onStart();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(200, info);
            }
        });
    }

    public void postShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, 200, new SocializeEntity());
            }
        });
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void setShareMedia(UMImage media) {
        shareMedia = media;
    }

    /** The share board: the content to share, with the platforms to pick from. */
    public void openShare(Activity activity, boolean forceLogin) {
        // forceLogin and the image set with setShareMedia are ignored, and the items have no
        // listener, so picking a platform only closes the dialog, while Umeng's share board shares
        // to the platform picked.
        String[] platforms = {SHARE_MEDIA.WEIXIN.name(), SHARE_MEDIA.QQ.name(), SHARE_MEDIA.SINA.name()};
        new AlertDialog.Builder(activity).setTitle(shareContent).setItems(platforms, null).show();
    }

    private static String uid(Context context, SHARE_MEDIA platform) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return platform.name().toLowerCase() + hash(context.getPackageName() + "/" + device).substring(0, 16);
    }

    private static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
