/*
 * Passes the source and sex chosen in the filter popup to ExploreFragment2.applyFilter, which
 * updates the popular and latest filters and refreshes the visible page.
 */
package com.evralin.shaihei.ui.index;

import com.evralin.shaihei.models.FeedFilter;
import com.evralin.shaihei.ui.FeedFilterPopup;

class FilterSelectionListener implements FeedFilterPopup.FilterSelectListener {
    final ExploreFragment2 fragment;

    FilterSelectionListener(ExploreFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFilterSelected(final FeedFilter.Source source, final FeedFilter.SexFilter sex) {
        fragment.applyFilter(source, sex);
    }
}
