/*
 * Task that sets the chat activity's moreView to visible when it runs.
 */
package com.evralin.shaihei.ui.chat;

import android.view.View;

class ChatShowViewRunnable implements Runnable {
    final ChatActivity activity;
    ChatShowViewRunnable(ChatActivity activity){
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.moreView.setVisibility(View.VISIBLE);
    }
}
