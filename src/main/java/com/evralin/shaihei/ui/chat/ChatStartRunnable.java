/*
 * Task that refreshes the chat activity's message adapter when run; unlike ChatRefreshRunnable it
 * does not select the last message.
 */
package com.evralin.shaihei.ui.chat;

class ChatStartRunnable implements Runnable{
    final ChatActivity activity;
    ChatStartRunnable(ChatActivity activity){
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.messageAdapter.refresh();
    }
}
