/*
 * Web callback for token submission that only logs an error when the request fails.
 */
package com.evralin.shaihei.pushstuffs;

import android.util.Log;

import com.evralin.xgvolleyex.WebCaller;

final class PushTokenLogCallback implements WebCaller.WebCallback {
    @Override
    public void onWebCallFinish(boolean isSuccess, Object result) {
        if (!isSuccess) {
            Log.e("jianren", "submit push token fail for web request failed");
        }
    }
}
