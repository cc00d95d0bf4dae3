/*
 * Confirmation listener bound to one comment. On the positive button it asks that comment to
 * delete itself, passing a DeleteCommentCallback that reads this listener's activity and comment
 * to update the list.
 */
package com.evralin.shaihei.ui.feed;

import android.content.DialogInterface;

import com.evralin.shaihei.models.Comment;

class DeleteCommentClickListener implements DialogInterface.OnClickListener {

    final FeedDetailActivity activity;
    final Comment comment;

    DeleteCommentClickListener(FeedDetailActivity fda, Comment comment) {
        activity = fda;
        this.comment = comment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            comment.deleteComment(activity.getApplicationContext(), new DeleteCommentCallback(this));
        }
    }
}
