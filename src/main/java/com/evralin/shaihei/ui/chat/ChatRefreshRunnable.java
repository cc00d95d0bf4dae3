/*
 * Task that refreshes the chat activity's message adapter and selects the last message when run.
 */
package com.evralin.shaihei.ui.chat;

class ChatRefreshRunnable implements Runnable{

    final ChatActivity activity;

    ChatRefreshRunnable(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.messageAdapter.refreshSelectLast();
    }
}
