// Stand-in for Tencent XG push's XGPushNotifactionCallback (not served by any registry; the SDK's spelling).
package com.tencent.android.tpush;

public interface XGPushNotifactionCallback {
    void handleNotify(XGNotifaction notifaction);
}
