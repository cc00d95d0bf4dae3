// Stand-in for Tencent XG push's XGPushManager (not served by any registry). No push service is
// reached: registerPush answers on the main looper with a token computed from this device; the
// notification callback is kept; no notification ever comes in.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

public final class XGPushManager {
    private static XGPushNotifactionCallback notifactionCallback;

    private XGPushManager() {
    }

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String token = Integer.toHexString((context.getPackageName() + "/" + device).hashCode());
        // onFail is never called here, while the XG SDK calls it when registration fails.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token, 0);
            }
        });
    }

    public static void setNotifactionCallback(XGPushNotifactionCallback callback) {
        notifactionCallback = callback;
    }
}
