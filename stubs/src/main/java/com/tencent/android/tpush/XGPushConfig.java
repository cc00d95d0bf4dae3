// Stand-in for Tencent XG push's XGPushConfig (not served by any registry).
package com.tencent.android.tpush;

import android.content.Context;

public final class XGPushConfig {
    private XGPushConfig() {
    }

    public static void enableDebug(Context context, boolean debug) {
    }
}
