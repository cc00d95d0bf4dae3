/*
 * Gives a fragment transaction sliding enter and exit animations for both forward navigation and
 * back-stack pops.
 */
package com.evralin.shaihei.util;

import android.support.v4.app.FragmentTransaction;

import com.evralin.shaihei.R;

public class SlideAnimations {
  public static void applySlideAnimations(FragmentTransaction transaction) {
    // The four resources are, in order, the enter, exit, pop-enter and pop-exit animations.
    transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out,
          R.anim.slide_left_in, R.anim.slide_right_out);
  }
}
