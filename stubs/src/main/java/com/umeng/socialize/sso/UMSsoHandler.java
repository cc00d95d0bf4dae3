// Stand-in for Umeng social's UMSsoHandler (not served by any registry). i() adds the handler to
// the social SDK (the only name the app calls it by).
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
    private final int requestCode;

    protected UMSsoHandler(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void i() {
        SocializeConfig.addHandler(this);
    }

    /** The stand-in opens no platform app, so there is no answer to read. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
