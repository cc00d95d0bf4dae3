/*
 * Bridge handler for a comment tap in the timeline web view. It logs "feed_comment_click" with the
 * "timeline" source, then opens the feed detail, passing the bridge data string unchanged.
 */
package com.evralin.shaihei.ui.feed;

import com.xg.webview.bridge.BridgeCallback;
import com.xg.webview.bridge.BridgeHandler;
import com.evralin.shaihei.util.ShareHelper;

/**
 * 点击了评论时的响应类
 *
 */
class CommentClickHandler implements BridgeHandler {

    final FeedsTimeLineActivity activity;

    CommentClickHandler(FeedsTimeLineActivity fta) {
        activity = fta;
    }

    @Override
    public void handle(String data, BridgeCallback callback) {
        ShareHelper.logEvent(activity.getApplicationContext(), "feed_comment_click", null, null, "timeline");
        // 进入 feeddetail
        activity.openFeedDetail(data);
    }
}
