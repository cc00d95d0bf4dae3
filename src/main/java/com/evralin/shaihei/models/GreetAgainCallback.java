/*
 * Completes a repeat greet by applying the outcome to the newest entry in greetMsgs, marking it
 * FAIL or SUCCESS. On success the returned greet content is appended to the conversation's greet,
 * the conversation is added to Conversations, a local "sendNewGreet" broadcast goes out, and the
 * callback is told last.
 */
package com.evralin.shaihei.models;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMMessage;
import com.evralin.shaihei.util.BroadcastHelper;
import com.evralin.shaihei.models.collectors.Conversations;

class GreetAgainCallback implements OperationCallback<Greet> {

    final Conversation conversation;
    final EMCallBack callBack;
    final Context context;

    GreetAgainCallback(Conversation conversation, EMCallBack callBack, Context context) {

        this.conversation = conversation;
        this.callBack = callBack;
        this.context = context;
    }

    @Override
    public void onResultReceived(JRError error, Greet greet) {
        // greetMsgs must be non-empty here, since index size() - 1 is read.
        EMMessage originMsg = conversation.greetMsgs.get(conversation.greetMsgs.size() - 1);
        if (error != null) {
            originMsg.status = EMMessage.Status.FAIL;
            callBack.onError(error.getCode(), error.getReason(context));
        } else {
            originMsg.status = EMMessage.Status.SUCCESS;
            conversation.mGreet.addGreetContent(greet.getContentObj());
            Conversations.getInstance().addConversation(conversation);
            BroadcastHelper.sendLocalBroadcast("sendNewGreet", context);
            callBack.onSuccess();
        }

    }
}
