/*
 * Applies a sex chosen in the picker to both the popular and latest filters and refreshes the
 * visible page. It also reloads the latest collection so that LatestReloadCallback repaints page
 * 1.
 */
package com.evralin.shaihei.ui.index;

import com.evralin.shaihei.models.FeedFilter;
import com.evralin.shaihei.ui.ItemPickerPopup;

class SexFilterSelectionListener implements ItemPickerPopup.ItemSelectListener<FeedFilter.SexFilter> {
    final ExploreFragment2 fragment;

    SexFilterSelectionListener(ExploreFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(FeedFilter.SexFilter item) {

        fragment.popularFeeds.filter.setSexFilter(item);
        fragment.latestFeeds.filter.setSexFilter(item);
        // Uses ExploreFragment2's package-visible fields directly, so this class has to stay in
        // the same package.
        int pos = fragment.pager.getCurrentItem();
        fragment.pagerAdapter.getPage(pos).startRefreshing();
        fragment.latestFeeds.reloadItems(fragment.getActivity(), new LatestReloadCallback(this));
    }
}
