// Stand-in for Umeng social's QQ SSO handler (not served by any registry).
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        // appId and appKey are ignored here, while the SDK's handler sets up QQ login with them.
        super(5658);
    }
}
