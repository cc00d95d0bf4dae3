/*
 * Finishes an agree request for a pending greet message. On error the message is marked FAIL and
 * the error goes to the caller's callback. On success the result's greet and EM conversation
 * replace this conversation's ones, and the message moves from greetMsgs into that EM
 * conversation. The message is then sent with an AgreeSendCallback, which completes the caller's
 * callback.
 */
package com.evralin.shaihei.models;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMMessage;
import com.evralin.shaihei.models.collectors.Conversations;

class AgreeCallback implements OperationCallback<Conversation> {
    final String msgId;
    final EMCallBack callBack;
    final Context context;
    final Conversation conversation;

    AgreeCallback(Conversation conversation, String msgId, EMCallBack callBack, Context context) {
        this.conversation = conversation;
        this.msgId = msgId;
        this.callBack = callBack;
        this.context = context;
    }

    @Override
    public void onResultReceived(JRError error, Conversation result) {
        // If msgId is no longer among greetMsgs, nothing is done and callBack is never called.
        EMMessage originMsg = conversation.findMessagetFromGreetMsgs(msgId);
        if (originMsg != null) {
            if (error != null) {
                originMsg.status = EMMessage.Status.FAIL;
                callBack.onError(error.getCode(), error.getReason(context));
            } else {

                conversation.mGreet = result.getGreet();
                conversation.emConversation = result.getEmConversation();
                originMsg.setReceipt(conversation.getReceivedTarget());
                conversation.emConversation.addMessage(originMsg);
                conversation.greetMsgs.remove(originMsg);
                // A registered conversation for the same greet id may be another object, so it is
                // given the same EM conversation and greet to stay in step.
                Conversation oldConversation = Conversations.getInstance().getConversationByGreetId(conversation.mGreet.getGreetId());
                if (oldConversation != null) {
                    oldConversation.setEmConversation(conversation.emConversation);
                    oldConversation.setGreet(conversation.mGreet);
                }
                conversation.sendIMMsg(originMsg, new AgreeSendCallback(this));
            }
        }
    }
}
