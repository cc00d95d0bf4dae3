/*
 * XG registration callback. On success it sends the returned token to the server using the
 * manager's application context; failures are ignored.
 */
package com.evralin.shaihei.pushstuffs;

import com.tencent.android.tpush.XGIOperateCallback;

class PushRegisterCallback implements XGIOperateCallback {
    final PushManager manager;

    PushRegisterCallback(PushManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(Object data, int i) {
        PushManager.submitPushToken((String) data, manager.appContext);
    }

    @Override
    public void onFail(Object o, int i, String s) {
        //do nothing
    }
}
