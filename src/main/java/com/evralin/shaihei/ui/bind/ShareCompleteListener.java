/*
 * Share listener for ContactsActivity that reports invite success only when a share completes with
 * status 200; other statuses and the start event are ignored.
 */
package com.evralin.shaihei.ui.bind;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

/*package*/ class ShareCompleteListener implements SocializeListeners.SnsPostListener {
    final ContactsActivity activity;

    ShareCompleteListener(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int status, SocializeEntity entity) {
        // Success is reported with index 0 rather than a specific contact's position.
        if (status == 200) {
            activity.showInviteSuccess(0);
        }
    }
}
