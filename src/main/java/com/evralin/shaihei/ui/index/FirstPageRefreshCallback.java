/*
 * Once the popular collection finishes reloading, repaints page 0 from memory, whether the load
 * failed or not; applyFilter uses it when the sex changes.
 */
package com.evralin.shaihei.ui.index;

import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;

class FirstPageRefreshCallback implements OperationCallback {
    final ExploreFragment2 fragment;

    FirstPageRefreshCallback(ExploreFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResultReceived(JRError error, Object result) {
        fragment.pagerAdapter.getPage(0).refreshList();
    }
}
