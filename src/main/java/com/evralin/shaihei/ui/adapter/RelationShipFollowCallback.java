/*
 * Finishes a follow request started from a RelationShipListAdapter row. It first dismisses the
 * adapter's shared progress HUD if it is showing. On error it shows the error reason through
 * ProgressHud. On success it marks the item at the stored position as friends and refreshes the
 * list so the row's icon changes.
 */
package com.evralin.shaihei.ui.adapter;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;

class RelationShipFollowCallback implements OperationCallback {

    final RelationShipListAdapter adapter;
    final int position;

    RelationShipFollowCallback(RelationShipListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onResultReceived(JRError error, Object object) {
        if (adapter.progressHud != null && adapter.progressHud.isShowing()) {
            adapter.progressHud.dismiss();
        }
        if (error != null) {
            final String errorText = error.getReason(adapter.getContext());
            ProgressHud.showError(adapter.getContext(), errorText, 3000);
        } else {
            adapter.getItem(position).setIsFriends(true);
            adapter.notifyDataSetChanged();
        }
    }
}
