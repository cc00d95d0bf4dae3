/*
 * Long-click listener for the timeline. It returns true, which marks every long click as consumed,
 * so no further long-click handling runs.
 */
package com.evralin.shaihei.ui.feed;

import android.view.View;

class ConsumeLongClickListener implements View.OnLongClickListener {

    final FeedsTimeLineActivity activity;

    ConsumeLongClickListener(FeedsTimeLineActivity fta) {
        activity = fta;
    }

    @Override
    public boolean onLongClick(View view) {
        return true;
    }
}
