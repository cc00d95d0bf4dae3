/*
 * Confirm-button handler for FeedFilterPopup. It turns the checked radio button of each group into
 * its child index, then into the array entry at that index, and reports both entries to the
 * popup's listener before dismissing the popup. If no listener is set, the click does nothing and
 * the popup stays open.
 */
package com.evralin.shaihei.ui;

import android.view.View;

import com.evralin.shaihei.models.FeedFilter;

class FilterConfirmListener implements View.OnClickListener {
    final FeedFilterPopup outer;
    final FeedFilter.Source[] sources;
    final FeedFilter.SexFilter[] sexFilters;

    FilterConfirmListener(FeedFilterPopup feedFilterPopup, FeedFilter.Source[] sources,
            FeedFilter.SexFilter[] sexFilters) {
        outer = feedFilterPopup;
        this.sources = sources;
        this.sexFilters = sexFilters;
    }

    @Override
    public void onClick(View view) {
        if (outer.listener != null) {
            // The checked id is a layout id, not a position. It is resolved to a view and then to
            // that view's child index, and the index matches the array order that initViews used
            // for the labels.
            int sourceCheckId = outer.sourceGroup.getCheckedRadioButtonId();
            View checkedSourceRadio = outer.sourceGroup.findViewById(sourceCheckId);
            int sourceIndex = outer.sourceGroup.indexOfChild(checkedSourceRadio);

            int filterCheckId = outer.sexGroup.getCheckedRadioButtonId();
            View checkedFilterRadio = outer.sexGroup.findViewById(filterCheckId);
            int filterIndex = outer.sexGroup.indexOfChild(checkedFilterRadio);

            outer.listener.onFilterSelected(sources[sourceIndex], sexFilters[filterIndex]);
            // Dismissed only after the listener has been told the new filters.
            outer.popupWindow.dismiss();
        }
    }
}
