/*
 * Passes the send result of an agreed message to the caller's callback held by AgreeCallback. On
 * success it also sends a local "relationEstablished" intent carrying the conversation's received
 * target.
 */
package com.evralin.shaihei.models;

import android.content.Intent;

import com.easemob.EMCallBack;
import com.evralin.shaihei.util.BroadcastHelper;

class AgreeSendCallback implements EMCallBack {

    final AgreeCallback agreeCallback;

    AgreeSendCallback(AgreeCallback agreeCallback) {

        this.agreeCallback = agreeCallback;
    }

    @Override
    public void onSuccess() {
        // The caller hears of success before the broadcast goes out.
        agreeCallback.callBack.onSuccess();

        Intent intent = new Intent("relationEstablished");
        intent.putExtra("data", agreeCallback.conversation.getReceivedTarget());
        BroadcastHelper.sendLocalIntent(agreeCallback.context, intent);
    }

    @Override
    public void onError(int i, String s) {
        agreeCallback.callBack.onError(i, s);
    }

    @Override
    public void onProgress(int i, String s) {
        agreeCallback.callBack.onProgress(i, s);
    }
}
