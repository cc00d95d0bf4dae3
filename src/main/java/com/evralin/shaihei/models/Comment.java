/*
 * Models a comment, filled from JSON by Gson or built by the constructor, and runs its web
 * actions. reply checks the content first, then doReply posts a new comment as this comment's
 * sender through AutoParseWS and returns the server's parsed Comment. deleteComment removes this
 * comment by its id and reports a Boolean. Equality and hashing use only commentId, so copies of
 * the same comment match in collections.
 */
package com.evralin.shaihei.models;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.evralin.shaihei.R;
import com.evralin.shaihei.Web.AutoParseWS;
import com.evralin.shaihei.Web.ShaiHeiWebResult;
import com.evralin.xgvolleyex.WebCaller;

import java.io.Serializable;

/**
 * 评论类。
 */
public class Comment implements Serializable {
    // 评论id
    @SerializedName("id")
    private long commentId;
    // 评论内容
    private String content;
    // 评论者
    @SerializedName("user")
    private Person sender;
    // 评论回复人，可以为空
    @SerializedName("commented")
    private Person atWhom;
    // 评论时间
    @SerializedName("create_time")
    private String date;
    //评论属于对应的FeedId
    @SerializedName("feed_id")
    private long feedId;
    // 评论所属的feed
    @SerializedName("feed")
    private Feed accociatedFeed;

    /**
     * 评论类构造函数。
     *
     * @param commentId 评论id。
     * @param commentContent 评论内容。
     * @param commentSender 评论发送者。
     * @param atWhom 评论目标。
     * @param time 评论时间。
     */
    public Comment(long commentId, String commentContent, Person commentSender,
            Person atWhom, String time) {
        // The constructor leaves feedId and the associated feed unset; only Gson parsing or
        // setAccociatedFeed fills them.
        this.commentId = commentId;
        this.content = commentContent;
        this.sender = commentSender;
        this.atWhom = atWhom;
        this.date = time;
    }

    /**
     * 获取评论内容。
     *
     * @return 评论内容。
     */
    public String getContent() {
        return content;
    }

    /**
     * 获取评论发送者。
     *
     * @return 评论发送者对象。
     */
    public Person getSender() {
        return sender;
    }

    /**
     * 获取评论时间。
     *
     * @return 评论时间字符串。
     */
    public String getDate() {
        return date;
    }


    /**
     * 获取评论目标对象。可以为空
     *
     * @return 评论目标对象。可以为空
     */
    public Person getAtWhom() {
        return atWhom;
    }

    /**
     * 获取评论id。
     *
     * @return 评论id。
     */
    public long getCommentId() {
        return commentId;
    }

    /**
     * 设置评论内容。
     *
     * @param content 评论内容。
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 查看该评论是否是对某人的回复。
     *
     * @return 是否是回复。
     *         true 如果该评论有回复对象；
     *         false 如果该评论没有回复对象。
     */
    public boolean isReplyToComment() {
        return atWhom != null;
    }

    /**
     * 回复评论操作。<br>
     * 回复成功后的返回结果中包含评论的具体信息，如果需要更新评论的信息，需要将此处返回的数据进行相关处理。
     *
     * @param content 回复内容。
     * @param feedId 要评论的对话所属的feed id。
     * @param context 当前进程的context。
     * @param callback 回复消息后的回调方法。
     */
    public void reply(String content, long feedId, Context context, OperationCallback<Comment> callback) {
        // Validation order matters: null or empty content gives the empty-content error first, and
        // only non-empty content gets the length check.
        if (TextUtils.isEmpty(content)) {
            callback.onResultReceived(
                    JRError.getLocalFailError(R.string.commend_content_empty), null);
        } else if (content.length() > 500){
            // More than 500 characters is rejected locally with code -6, so content of length 500
            // still passes; nothing is sent to the server in either error case.
            callback.onResultReceived(new JRError(-6, "modelDomain", R.string.too_much_words), null);
        }else {
            doReply(content, feedId, context, callback);
        }
    }

    /**
     * 进行回复操作。
     *
     * @param content 回复内容。
     * @param feedId 要评论的对话所属的feed id。
     * @param context 当前进程的context。
     * @param callback 回复消息后的回调方法。
     */
    private void doReply(String content, long feedId, Context context,
            final OperationCallback<Comment> callback) {
        AutoParseWS ws = new AutoParseWS(context);

        TypeToken<ShaiHeiWebResult<Comment>> webResultType = new TypeToken<ShaiHeiWebResult<Comment>>() {
        };
        // The new comment is posted under sender's account id, so sender must be non-null here.
        ws.addComments(content, 1, sender.getAccountId(), feedId, webResultType,
                new WebCaller.WebCallback() {
                    @Override
                    public void onWebCallFinish(boolean isSuccess, Object obj) {
                        JRError error = null;
                        Comment retComment = null;

                        // Exactly one callback is made: on a failed request it gets the generic
                        // web error and a null comment; otherwise it gets the server's error
                        // description and the parsed Comment.
                        if (!isSuccess) {
                            error = JRError.getWebFailCommonError(R.string.web_req_fail);
                        } else {
                            ShaiHeiWebResult result = (ShaiHeiWebResult) obj;
                            error = result.getErrorDescript();
                            retComment = (Comment) result.getData();
                        }

                        callback.onResultReceived(error, retComment);
                    }
                });
    }

    /**
     * 查看评论者信息是否存在。
     *
     * @return 评论者是否存在。
     *         true 如果评论者存在；
     *         false 如果评论者信息不存在。
     */
    public boolean isCommentHaveSender() {
        return sender != null;
    }

    /**
     * 获取评论所属的feed对象。如果feed不存在，为空。
     *
     * @return 评论所属的feed对象。如果feed不存在，为空。
     */
    public Feed getAccociatedFeed() {
        return accociatedFeed;
    }

    /**
     * 设置评论所属的feed对象。
     *
     * @param accociatedFeed 评论所属的feed对象。
     */
    public void setAccociatedFeed(Feed accociatedFeed) {
        this.accociatedFeed = accociatedFeed;
    }
    public void deleteComment(Context context, final OperationCallback<Boolean> callback) {
        // The application context is passed to the web service, not the caller's context.
        AutoParseWS ws = new AutoParseWS(context.getApplicationContext());
        TypeToken<ShaiHeiWebResult> type = new TypeToken<ShaiHeiWebResult>() {};

        ws.deleteComment(commentId, type, new WebCaller.WebCallback() {

            @Override
            public void onWebCallFinish(boolean isSuccess, Object obj) {
                if (!isSuccess) {
                    callback.onResultReceived(JRError.getWebFailCommonError(R.string.web_req_fail), false);
                } else {
                    ShaiHeiWebResult result = (ShaiHeiWebResult) obj;

                    // Deletion counts as done only when the server returns no error description;
                    // then the callback gets (null, true), and in every other case it gets false.
                    if (result.getErrorDescript() != null) {
                        callback.onResultReceived(result.getErrorDescript(), false);
                    } else {
                        callback.onResultReceived(null, true);
                    }
                }
            }
        });
    }
    @Override
    public boolean equals(Object obj) {
        // Two comments are equal when their ids match, whatever their content, sender or feed.
        return obj instanceof Comment && ((Comment) obj).getCommentId() == commentId;
    }

    @Override
    public int hashCode() {
        // The long id is cut to its low 32 bits; ids that differ only above bit 31 share a hash
        // code, which equals still separates.
        return (int) commentId;
    }

}
