/*
 * Receives the result of a Umeng update check. Only status 0 is acted on: the response's c field
 * is passed to MainTabActivity.saveChannel. Every other status is ignored.
 */
package com.evralin.shaihei.ui;

/**
 * used to receive update event from umeng API
 */
class UmengUpdateCallback implements com.umeng.update.UmengUpdateListener {
    final MainTabActivity activity;

    UmengUpdateCallback(MainTabActivity mainTabActivity) {
        activity = mainTabActivity;
    }

    @Override
    public void onUpdateReturned(int status, com.umeng.update.UpdateResponse updateInfo) {
        switch (status) {
            case 0:
                activity.saveChannel(updateInfo.c);
                break;
            default:
        }
    }
}
