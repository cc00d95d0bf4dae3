/*
 * Countdown that shows the chat screen's emoji fragment, through a fragment transaction, once its
 * time runs out; ticks along the way do nothing.
 */
package com.evralin.shaihei.ui.chat;

import android.os.CountDownTimer;

class ChatCountDownTimer extends CountDownTimer{
    final ChatActivity activity;
    ChatCountDownTimer(ChatActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        activity.getSupportFragmentManager().beginTransaction().show(((ChatActivity) activity).emojiconsFragment).commit();
    }
}
