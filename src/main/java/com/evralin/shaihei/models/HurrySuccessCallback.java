/*
 * After a successful hurry request, adds a local plain hint message with the
 * chat_hurry_success_hint text to the conversation; nothing happens on error or without a context.
 */
package com.evralin.shaihei.models;

import com.evralin.shaihei.R;

class HurrySuccessCallback implements OperationCallback {

    final Conversation conversation;

    HurrySuccessCallback(Conversation conversation) {

        this.conversation = conversation;
    }

    @Override
    public void onResultReceived(JRError error, Object o) {
        if (conversation.mContext != null && error == null) {
            String info = conversation.mContext.getString(R.string.chat_hurry_success_hint);
            conversation.importPlainHintMsgToHX(info, null);
        }
    }
}
