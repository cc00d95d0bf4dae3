/*
 * Moves the ImageViewPager it holds one page forward for each message 0, reading the pager's
 * viewPager and currentPosition fields directly.
 */
package com.evralin.customcomponents;

import android.os.Handler;
import android.os.Message;

/**
 * Runs on the main thread: message 0, sent by the flip timer, turns the pager to the next page.
 */
class PageFlipHandler extends Handler {
    final ImageViewPager pager;

    PageFlipHandler(ImageViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other message codes do nothing, and so does a pager whose viewPager is still null.
        if (msg.what == 0 && pager.viewPager != null) {
            pager.viewPager.setCurrentItem(pager.currentPosition + 1);
        }
    }
}
