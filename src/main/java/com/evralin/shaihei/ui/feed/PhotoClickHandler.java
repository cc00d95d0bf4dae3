/*
 * Bridge handler for a photo tap in the timeline web view. It logs "feed_photo_click" with the
 * "timeline" source, then opens the feed detail with the tap's data string, just as a comment tap
 * does.
 */
package com.evralin.shaihei.ui.feed;

import com.xg.webview.bridge.BridgeCallback;
import com.xg.webview.bridge.BridgeHandler;
import com.evralin.shaihei.util.ShareHelper;

/**
 * 点击了图片时的响应类
 */
class PhotoClickHandler implements BridgeHandler {

    final FeedsTimeLineActivity activity;

    PhotoClickHandler(FeedsTimeLineActivity fta) {
        activity = fta;
    }

    @Override
    public void handle(String data, BridgeCallback callback) {
        ShareHelper.logEvent(activity.getApplicationContext(), "feed_photo_click", null, null, "timeline");
        // 进入 feeddetail
        activity.openFeedDetail(data);
    }
}
