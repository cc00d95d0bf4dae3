/*
 * Share listener for InviteActivity whose start and completion callbacks both do nothing, so a
 * share started with it gives no feedback here whatever the platform or status.
 */
package com.evralin.shaihei.ui.bind;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

class InviteShareListener implements SocializeListeners.SnsPostListener {
    final InviteActivity activity;

    InviteShareListener(InviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int status, SocializeEntity entity) {
    }
}
