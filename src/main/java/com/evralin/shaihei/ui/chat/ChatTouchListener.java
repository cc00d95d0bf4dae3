/*
 * Touch handler for the chat screen that closes the keyboard, the emoji panel and the more panel
 * on any touch.
 */
package com.evralin.shaihei.ui.chat;

import android.view.MotionEvent;
import android.view.View;

class ChatTouchListener implements View.OnTouchListener {

    final ChatActivity activity;

    ChatTouchListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        activity.hideKeyboard();
        activity.hideEmojiPanel();
        activity.moreView.setVisibility(View.GONE);
        activity.moreView.setSelected(false);
        // False leaves the event unconsumed, so the touched view still handles it as usual.
        return false;
    }
}
