/*
 * Runnable that, when run, creates a PopularUsersPopup for the owning activity and shows it at the
 * activity's anchor view.
 */
package com.evralin.shaihei.ui.personal;

import com.evralin.shaihei.ui.PopularUsersPopup;

class RelationShipTask implements Runnable {
    final RelationShipActivity activity;

    RelationShipTask(RelationShipActivity owner) {
        this.activity = owner;
    }

    @Override
    public void run() {
        new PopularUsersPopup(activity).show(activity.getAnchorView(), 2);
    }
}
