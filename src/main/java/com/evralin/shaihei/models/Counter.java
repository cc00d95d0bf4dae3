/*
 * Keeps the unread notice counts for the app as one process-wide singleton and refreshes them from
 * the server in a loop. getAllNoticeNumFromWeb requests the counts with this object as the
 * callback. onWebCallFinish copies the parsed Counter into the singleton, broadcasts
 * "noticeNumUpdated" when any count changed, and calls askNoticeNumAgain, whose 30-second
 * CounterTimer calls the fetch again. markSomeNoticeAsRead lowers one count locally, tells the
 * server, and restarts the loop. init must be called first, because fetching does nothing until a
 * context is set.
 */
package com.evralin.shaihei.models;

import android.content.Context;
import android.os.CountDownTimer;

import com.android.volley.Request;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.evralin.shaihei.Web.AutoParseWS;
import com.evralin.shaihei.Web.ShaiHeiWebResult;
import com.evralin.shaihei.models.collectors.Roles;
import com.evralin.shaihei.util.BroadcastHelper;
import com.evralin.xgvolleyex.WebCaller;

import java.io.Serializable;

/**
 * 计数统计。
 */

public class Counter implements WebCaller.WebCallback {
    /**
     * 计数项类型。
     */
    public static enum CountType {
        /**
         * Each key matches the SerializedName of the matching CounterItem field below, and
         * markNoticeAsRead sends it to the server.
         */
        Comment("comment_count"), Recommended("recommend_count"), System(
                "system_count"), Like("like_count"), Shit("unlike_count"), NewFans(
                "follow_count"), BindReqAccepted("bind_count"), Invitation(
                "invite_count"), SubscriptionFeed("following_feed_count"), UnBind(
                "unbind_count");

        String attachedKey;
        

        /**
         * Enum constants exist once per process, so this last-seen count is global state shared by
         * every Counter object.
         */
        private int oldUnreadCount = 0;

        CountType(String key) {
            attachedKey = key;
        }
        
        void setOldUnreadCount(int unreadCount) {
            oldUnreadCount = unreadCount;
        }
        
        int getOldUnreadCount() {
            return oldUnreadCount;
        }
        
        /**
         * One bit per constant, taken from its ordinal: Comment is 1, BindReqAccepted (ordinal 6)
         * is 64 and UnBind (ordinal 9) is 512. Reordering the constants moves these bits.
         */
        public int getChangeFlag() {
            return 1<<this.ordinal();
        }
    }

    /**
     * 计数项。
     */
    public static class CounterItem implements Serializable {
        int count;
        String timeStamp;

        /**
         * 获取计数值。
         *
         * @return 计数值。
         */
        public int getCount() {
            return count;
        }
    }

    // interval in milliseconds between two notice number requests
    private static final int INTERVAL = 30000;

    /**
     * Created eagerly. Gson also builds separate Counter objects when it parses a response, but
     * those are only read by copyValue.
     */
    private static Counter instance = new Counter();

    @SerializedName("comment_count")
    private CounterItem commentCount;

    @SerializedName("unbind_count")
    private CounterItem unBindCount;

    @SerializedName("recommend_count")
    private CounterItem recommendCount;

    @SerializedName("system_count")
    private CounterItem systemNoticeNum;

    @SerializedName("follow_count")
    private CounterItem newFansCount;
    
    @SerializedName("following_feed_count")
    private CounterItem newSubscriptionFeedCount;

    @SerializedName("bind_count")
    private CounterItem newBoundAcceptionCount;

    @SerializedName("invite_count")
    private CounterItem newInvitationCount;

    @SerializedName("unlike_count")
    private CounterItem shitCount;

    @SerializedName("like_count")
    private CounterItem likeCount;

    /**
     * The transient fields are left out of Gson parsing, so a parsed Counter never carries a
     * context, web service, request or timer.
     */
    private transient Context mContext;
    private transient AutoParseWS ws;
    private transient Request counterReq;
    // timer use to refresh notice count
    private transient CountDownTimer timer;
    private int changeRecord = 0;

    // default private
    private Counter() {
    }

    /**
     * 初始化。
     *
     * @param context 可以使用当前进程的application context。
     */
    public void init(Context context) {
        // Always sets the singleton's context, whichever object it is called on.
        instance.mContext = context.getApplicationContext();
    }

    /**
     * 获取计数统计实例单例。
     *
     * @return 计数统计实例单例。
     */
    public static Counter getInstance() {
        return instance;
    }

    /**
     * 获取大便计数。
     *
     * @return 大便计数。
     */
    public int getShitCount() {
        // Each getter returns 0 while its item is still null, which is the case before the first
        // successful fetch.
        return shitCount == null ? 0 : shitCount.count;
    }

    /**
     * 获取喜欢计数。
     *
     * @return 喜欢计数。
     */
    public int getLikeCount() {
        return likeCount == null ? 0 : likeCount.count;
    }

    /**
     * 获取评论计数。
     *
     * @return 评论计数。
     */
    public int getCommentCount() {
        return commentCount == null ? 0 : commentCount.count;
    }

    /**
     * 获取系统消息中未读的计数。
     *
     * @return 系统消息中未读的计数。
     */
    public int getSystemNoticeNum() {
        return systemNoticeNum == null ? 0 : systemNoticeNum.count;
    }

    /**
     * 获取新的推荐计数。
     *
     * @return 新的推荐计数。
     */
    public int getRecommendCount() {
        return recommendCount == null ? 0 : recommendCount.count;
    }

    /**
     * 获取新的粉丝计数。
     *
     * @return 新的粉丝计数。
     */
    public int getNewFansCount() {
        return newFansCount == null ? 0 : newFansCount.count;
    }

    /**
     * 获取新的加入请求的计数。
     *
     * @return 新的加入请求的计数。
     */
    public int getNewInvitationCount() {
        return newInvitationCount == null ? 0 : newInvitationCount.count;
    }

    /**
     * 获取新的加入受理请求的计数。
     *
     * @return 新的新的加入受理请求的计数。
     */
    public int getNewBoundAcceptionCount() {
        return newBoundAcceptionCount == null ? 0
                : newBoundAcceptionCount.count;
    }

    /**
     * 获取新的关注对话信息计数。
     *
     * @return 新的关注对话信息计数。
     */
    public int getNewSubscriptionFeedCount() {
        return newSubscriptionFeedCount == null ? 0
                : newSubscriptionFeedCount.count;
    }

    /**
     * 获取新的解除绑定请求的计数。
     *
     * @return 新的解除绑定请求的计数。
     */
    public int getUnbindCount() {
        return unBindCount == null ? 0 : unBindCount.count;
    }

    /**
     * 将相应的计数项标记为已读。
     *
     * @param type 计数项类型。
     * @param count 要标记的计数值。
     */
    public void markSomeNoticeAsRead(CountType type, int count) {
        // Nothing happens when no item exists yet for the type.
        CounterItem curCounter = getCounterByType(type);
        if (null != curCounter) {
            markNoticeAsRead(curCounter, count, type.attachedKey);
        }
    }

    /**
     * 根据类型获取相应的计数项。如果类型有误，为空。
     *
     * @param type 要查找的计数项类型。
     * @return 如果类型有误，为空；否则为对应的计数项。
     */
    public CounterItem getCounterByType(CountType type) {
        // Every constant has a case, so null comes back only when the matching field has not been
        // filled yet.
        CounterItem retCounter = null;
        switch (type) {
        case Recommended:
            retCounter = recommendCount;
            break;
        case Comment:
            retCounter = commentCount;
            break;
        case NewFans:
            retCounter = newFansCount;
            break;
        case Invitation:
            retCounter = newInvitationCount;
            break;
        case BindReqAccepted:
            retCounter = newBoundAcceptionCount;
            break;
        case System:
            retCounter = systemNoticeNum;
            break;
        case Like:
            retCounter = likeCount;
            break;
        case Shit:
            retCounter = shitCount;
            break;
        case SubscriptionFeed:
            retCounter = newSubscriptionFeedCount;
            break;
        case UnBind:
            retCounter = unBindCount;
            break;
        }
        
        return retCounter;
    }

    /**
     * 将相应的计数项在服务器端设置为已读状态。<br>
     * 客户端同时将计数值减少count，最小为0。
     *
     * @param notice 要设置已读的计数项。
     * @param count 减少的计数值。
     * @param key 计数项键值。
     */
    private void markNoticeAsRead(CounterItem notice, int count, String key) {
        // An item already at 0 is skipped entirely: no server call, no broadcast and no timer
        // change.
        if (notice != null && notice.count != 0) {
            // stop the timer and any running count request first
            pauseTimer();

            // The record holds the count before the decrement, for example "comment_count,5". The
            // local count then drops by count and is clamped at 0, so marking 5 on a count of 3
            // leaves 0.
            String mRecord = key + "," + notice.count;
            notice.count -= count;

            if (notice.count < 0)
                notice.count = 0;

            TypeToken<ShaiHeiWebResult<Boolean>> webResultType = new TypeToken<ShaiHeiWebResult<Boolean>>() {
            };
            WebCaller.WebCallback callback = new WebCaller.WebCallback() {
                @Override
                public void onWebCallFinish(boolean isSuccess, Object obj) {
                    // The refresh loop resumes after the server replies, whether or not the call
                    // succeeded.
                    askNoticeNumAgain();
                }
            };

            if (ws == null) {
                ws = new AutoParseWS(mContext);
            }

            ws.markNoticeAsRead(webResultType, mRecord, callback);
            // Listeners are told right away, using the decremented local value, without waiting
            // for the server.
            sendBroadcast();
        }
    }

    /**
     * 发送计数器刷新广播。
     */
    private void sendBroadcast() {
        BroadcastHelper.sendBroadcast("noticeNumUpdated", mContext);
    }

    /**
     * 从服务器端获取所有的有效的通知数量。<br>
     * 如果已有请求在进行中，会先取消该请求。
     */
    public void getAllNoticeNumFromWeb() {
        // Returns quietly until init has set a context.
        if(mContext==null)
            return;
        if (ws == null) {
            ws = new AutoParseWS(mContext);
        }

        // if there is a request going ,just cancel
        if (counterReq != null) {
            counterReq.cancel();
        }
        TypeToken<ShaiHeiWebResult<Counter>> webResultType = new TypeToken<ShaiHeiWebResult<Counter>>() {
        };
        // Keeps the new request so a later call, pauseTimer or releaseCounter can cancel it.
        counterReq = ws.getAllNoticeNum(webResultType, this);
    }

    /**
     * 再次获取通知。<br>
     * 当定时器（timer）已存在时，会取消原有定时器。
     */
    final void askNoticeNumAgain() {
        // Cancelling before start means each call restarts a full 30-second wait rather than
        // adding a second timer.
        if (timer == null)
            timer = new CounterTimer(INTERVAL, INTERVAL);

        timer.cancel();
        timer.start();
    }

    /**
     * 暂停计时器，并取消进行中的请求。
     */
    private void pauseTimer() {
        if (timer != null) {
            timer.cancel();
        }

        if (counterReq != null) {
            counterReq.cancel();
        }
    }

    /**
     * 释放计数器。<br>
     * 停止并清除计时器，取消进行中的请求，并释放web服务对象。
     */
    public void releaseCounter() {
        // Clearing the timer makes the next askNoticeNumAgain create a new one. mContext is kept,
        // so fetching can start again without init.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (ws != null) {
            ws = null;
        }

        if (counterReq != null) {
            counterReq.cancel();
            counterReq = null;
        }
    }

    /**
     * Copy value of Counter(counterObj) to values in Counter(this) <br>
     * 将counterObj的计数值覆盖Counter（this）中的计数值。
     */
    private void copyValue(Counter counterObj) {
        // Replaces the references wholesale, then swaps each null item for an empty CounterItem
        // with count 0. After this, getCounterByType never returns null, which saveLastCounters
        // and isNeedSendBroadcast rely on when they read .count.
        shitCount = counterObj.shitCount;
        commentCount = counterObj.commentCount;
        likeCount = counterObj.likeCount;
        recommendCount = counterObj.recommendCount;
        systemNoticeNum = counterObj.systemNoticeNum;
        newBoundAcceptionCount = counterObj.newBoundAcceptionCount;
        newInvitationCount = counterObj.newInvitationCount;
        newFansCount = counterObj.newFansCount;
        newSubscriptionFeedCount = counterObj.newSubscriptionFeedCount;
        unBindCount = counterObj.unBindCount;

        if (shitCount == null) {
            shitCount = new CounterItem();
        }

        if (commentCount == null) {
            commentCount = new CounterItem();
        }

        if (likeCount == null) {
            likeCount = new CounterItem();
        }

        if (recommendCount == null) {
            recommendCount = new CounterItem();
        }

        if (systemNoticeNum == null) {
            systemNoticeNum = new CounterItem();
        }

        if (newBoundAcceptionCount == null) {
            newBoundAcceptionCount = new CounterItem();
        }

        if (newInvitationCount == null) {
            newInvitationCount = new CounterItem();
        }

        if (newFansCount == null) {
            newFansCount = new CounterItem();
        }

        if (newSubscriptionFeedCount == null) {
            newSubscriptionFeedCount = new CounterItem();
        }

        if (unBindCount == null) {
            unBindCount = new CounterItem();
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onWebCallFinish(boolean isSuccess, Object obj) {
        // Counts are copied only when the request succeeded and the server returned no error
        // description; in every case the next fetch is scheduled at the end.
        if (isSuccess) {
            ShaiHeiWebResult result = (ShaiHeiWebResult) obj;

            if (result.getErrorDescript() == null) {
                copyValue((Counter) result.getData());

                if (isNeedSendBroadcast()) {
                    sendBroadcast();
                    // reload roles when bind or unbind counts changed
                    int changeFlag = getInstance().getChangeRecord();
                    int bindFlag = CountType.BindReqAccepted.getChangeFlag();
                    int unbindFlag = CountType.UnBind.getChangeFlag();
                    // Roles are reloaded only when the bind or unbind counts changed, checked
                    // through bits 64 and 512 of the change record.
                    if((changeFlag&bindFlag)>0 || (changeFlag&unbindFlag)>0) {
                        Roles.getInstance().reloadItems(mContext, null);
                    }
                }

                saveLastCounters();
            }
        }

        askNoticeNumAgain();
    }

    // remember current counts for the next comparison
    private void saveLastCounters() {
        // Stores each type's current count as the baseline for the next isNeedSendBroadcast
        // comparison.
        for (CountType type : CountType.values()) {
            type.setOldUnreadCount(this.getCounterByType(type).count);
        }
    }

    /**
     * check whether current counter info is different from last Counter, if
     * any value has been changed, will return true;
     */
    private boolean isNeedSendBroadcast() {
        // Rebuilds changeRecord from zero on each call. Each changed type adds its own bit once,
        // so if only Comment and UnBind changed the result is 1 + 512 = 513. The stored counts are
        // updated as it goes.
        changeRecord = 0;
        boolean result = false;

        for (CountType type : CountType.values()) {
            int last = type.getOldUnreadCount();
            int current = getCounterByType(type).count;

            if (last != current) {
                result = true;
                changeRecord+=type.getChangeFlag();
            }

            type.oldUnreadCount = current;
        }

        return result;
    }

    /**
     * Adds nine of the ten counts; the subscription-feed count is not part of the sum.
     */
    public int getAllNoticeSum() {
        int sum = 0;
        sum += getCommentCount();
        sum += getLikeCount();
        sum += getRecommendCount();
        sum += getShitCount();
        sum += getSystemNoticeNum();
        sum += getNewBoundAcceptionCount();
        sum += getNewFansCount();
        sum += getNewInvitationCount();
        sum += getUnbindCount();

        return sum;
    }

    public int getChangeRecord() {
        return changeRecord;
    }

    /**
     * timer used to ask the notice counts again.
     * <br>
     * it finishes after 30 seconds, then requests the counts if logged in,
     * otherwise restarts itself.
     */
    class CounterTimer extends CountDownTimer {
        public CounterTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        /**
         * When logged in, the timer starts a fetch whose reply schedules the next wait. When
         * logged out, it just waits another interval and checks again.
         */
        @Override
        public void onFinish() {
            if (Account.isLogin())
                getAllNoticeNumFromWeb();
            else
                askNoticeNumAgain();
        }
    }
}
