/*
 * Shows the splash start button, fading it in, only on the pager's last page when the splash's
 * fromAboutUs flag is false. Every other selection hides it.
 */
package com.evralin.shaihei.ui;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.evralin.customcomponents.ImageViewPager;

class SplashPageListener implements ImageViewPager.OnPagerSelectedListener {
    final Splash splash;
    final ImageViewPager.ImageViewPagerAdapter adapter;

    SplashPageListener(Splash splash, ImageViewPager.ImageViewPagerAdapter adapter) {
        this.splash = splash;
        this.adapter = adapter;
    }

    @Override
    public void onPageSelected(int index) {
        // Example: with 4 pages only index 3 can show the button. GONE rather than INVISIBLE also
        // frees the button's layout space on the other pages.
        if (index == adapter.getItemCount() - 1 && !splash.fromAboutUs) {
            splash.startButton.startAnimation(AnimationUtils.loadAnimation(splash.getApplicationContext(), android.R.anim.fade_in));
            splash.startButton.setVisibility(View.VISIBLE);
        } else {
            splash.startButton.setVisibility(View.GONE);
        }
    }
}
