/*
 * Wraps an optional EMCallBack around a conversation send, forwarding success, error and progress
 * only when a callback was given, so null is allowed.
 */
package com.evralin.shaihei.models;

import com.easemob.EMCallBack;
import com.easemob.chat.EMConversation;

class ConversationSendCallback implements EMCallBack {

    final Conversation conversation;
    final EMCallBack callBack;

    ConversationSendCallback(Conversation conversation, EMCallBack callBack) {
        this.conversation = conversation;
        this.callBack = callBack;
    }

    @Override
    public void onSuccess() {
        // For every conversation type but one-to-one Chat, a successful send is counted and may
        // show the invite hint, before the caller hears of the success.
        if (conversation.mConversationChatType != EMConversation.EMConversationType.Chat) {
            conversation.recordSendIMNum();
            conversation.tryToShowInviteHint();
        }
        if (callBack != null) {
            callBack.onSuccess();
        }

    }

    @Override
    public void onError(int i, String s) {
        if (callBack != null) {
            callBack.onError(i, s);
        }

    }

    @Override
    public void onProgress(int i, String s) {
        if (callBack != null) {
            callBack.onProgress(i, s);
        }

    }
}
