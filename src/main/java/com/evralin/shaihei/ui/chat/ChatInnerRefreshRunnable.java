/*
 * Task that reaches the chat activity through a RelationReceiver and redraws the chat header when
 * run.
 */
package com.evralin.shaihei.ui.chat;

class ChatInnerRefreshRunnable implements Runnable{
    final ChatActivity.RelationReceiver wrapper;

    ChatInnerRefreshRunnable(ChatActivity.RelationReceiver wrapper){
        this.wrapper = wrapper;
    }

    @Override
    public void run() {
        wrapper.chatActivity.updateHeader();
    }
}
