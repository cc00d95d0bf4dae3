/*
 * When the greet request succeeds, stores the returned greet on the conversation, then shows the
 * bound hint for the command message; errors are dropped silently.
 */
package com.evralin.shaihei.models;

import com.easemob.chat.EMMessage;

class BoundHintCallback implements OperationCallback<Greet> {

    final Conversation conversation;
    final EMMessage cmdMsg;

    BoundHintCallback(Conversation conversation, EMMessage cmdMsg) {
        this.conversation = conversation;
        this.cmdMsg = cmdMsg;
    }

    @Override
    public void onResultReceived(JRError error, Greet greet) {
        if (error == null) {
            conversation.mGreet = greet;
            conversation.doShowBoundHint(cmdMsg);
        }
    }
}
