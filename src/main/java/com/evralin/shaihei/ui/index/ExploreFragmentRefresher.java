/*
 * Wraps a single call to showGuide on the given ExploreFragment in a Runnable.
 */
package com.evralin.shaihei.ui.index;

class ExploreFragmentRefresher implements Runnable {
    final ExploreFragment fragment;

    ExploreFragmentRefresher(ExploreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.showGuide();
    }
}
