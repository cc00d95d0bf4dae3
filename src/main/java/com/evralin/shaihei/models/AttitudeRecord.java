/*
 * Holds one like or dislike that a user left on a feed, filled from JSON by Gson through the
 * SerializedName keys. The getters expose the sender, time and feed. getMapForWebData flattens
 * these into a five-entry map for the UI.
 */
package com.evralin.shaihei.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * 态度记录。
 */
public class AttitudeRecord {
    /**
     * 态度类型枚举
     */
    public enum Attitude {
        // 喜欢
        Like,
        // 大便
        Shit;
    }

    // 发送者
    @SerializedName("user")
    private Person sender;
    // 态度时间
    @SerializedName("create_time")
    private String date;
    /**
     * Gson fills this from the "feed" key; it can also be replaced later through
     * setAssociatedFeed.
     */
    @SerializedName("feed")
    private Feed associatedFeed;
    @SerializedName("is_like")
    private boolean isLike;
    @SerializedName("scene_id")
    private long sceneId;

    /**
     * 获取态度发送者。
     *
     * @return 态度发送者。
     */
    public Person getSender() {
        return sender;
    }

    /**
     * 获取态度时间。
     *
     * @return 态度时间。
     */
    public String getDate() {
        return date;
    }

    /**
     * 获取feed的图片url。
     *
     * @return feed的图片url。
     */
    public String getFeedImageUrl() {
        // Dereferences the feed directly, so a record with no feed throws here and in
        // getMapForWebData.
        return associatedFeed.getImgUrl();
    }

    /**
     * 获取态度对应的feed。
     *
     * @return 态度对应的feed。
     */
    public Feed getAssociatedFeed() {
        return associatedFeed;
    }

    /**
     * 设置态度对应的feed对象。
     *
     * @param associatedFeed 态度对应的feed对象。
     */
    public void setAssociatedFeed(Feed associatedFeed) {
        this.associatedFeed = associatedFeed;
    }

    /**
     * 获取态度类型。
     *
     * @return 态度类型。
     */
    public Attitude getAttitude() {
        // The server's boolean maps to the enum: true gives Like and false gives Shit.
        return isLike ? Attitude.Like : Attitude.Shit;
    }

    /**
     * 获取map格式方面ui设定的数据格式。
     *
     * @return 包含头像、昵称、时间、态度及feed图片url的map。
     */
    public Map<String, Object> getMapForWebData() {
        // Reads both sender and the feed, so both must be non-null. The keys "avatarUrl",
        // "nickname", "date", "islike" and "feedImageUrl" are what callers look up.
        Map<String, Object> retMap = new HashMap<String, Object>(5);
        retMap.put("avatarUrl", sender.getAvatarUrl());
        retMap.put("nickname", sender.getNickname());
        retMap.put("date", date);
        retMap.put("islike", isLike);
        retMap.put("feedImageUrl", getFeedImageUrl());

        return retMap;
    }
}
