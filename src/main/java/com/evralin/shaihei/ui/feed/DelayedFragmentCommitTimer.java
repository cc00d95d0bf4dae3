/*
 * Countdown timer that waits for the given delay and then shows the detail activity's emoji
 * fragment in one fragment transaction. Ticks are ignored.
 */
package com.evralin.shaihei.ui.feed;

import android.os.CountDownTimer;

/**
 * 倒计时结束后对表情面板 fragment 执行一次 fragment 事务
 *
 */
class DelayedFragmentCommitTimer extends CountDownTimer {

    final FeedDetailActivity activity;

    DelayedFragmentCommitTimer(FeedDetailActivity fda, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        activity = fda;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // NOOP
    }

    @Override
    public void onFinish() {
        // Runs once, when the countdown reaches zero.
        activity.getSupportFragmentManager().beginTransaction()
                .show(activity.emojiFragment)
                .commit();
    }
}
