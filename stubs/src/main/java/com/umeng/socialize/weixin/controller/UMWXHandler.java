// Stand-in for Umeng social's WeChat handler (not served by any registry).
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    public UMWXHandler(Context context, String appId, String appSecret) {
        // appId and appSecret are ignored here, while the SDK's handler sets up WeChat login with
        // them.
        super(10086);
    }
}
