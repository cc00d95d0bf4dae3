// Stand-in for Umeng social's SocializeConfig (not served by any registry): the SSO handlers added
// with i(), found by request code with a(int) (the only names the app calls).
package com.umeng.socialize.bean;

import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;

public final class SocializeConfig {
    private static final SparseArray<UMSsoHandler> handlers = new SparseArray<UMSsoHandler>();

    public static synchronized void addHandler(UMSsoHandler handler) {
        handlers.put(handler.getRequestCode(), handler);
    }

    public synchronized UMSsoHandler a(int requestCode) {
        return handlers.get(requestCode);
    }
}
