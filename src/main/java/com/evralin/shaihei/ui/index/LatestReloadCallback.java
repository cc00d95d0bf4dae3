/*
 * After the latest collection reloads, repaints page 1 from memory regardless of any error. It
 * reaches the fragment through the sex filter listener that created it.
 */
package com.evralin.shaihei.ui.index;

import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;

class LatestReloadCallback implements OperationCallback {
    final SexFilterSelectionListener listener;

    LatestReloadCallback(SexFilterSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResultReceived(JRError error, Object result) {
        listener.fragment.pagerAdapter.getPage(1).refreshList();
    }
}
