/*
 * Gson-mapped record of a follow relation with another person. It holds the follow flag and which
 * side this user is on, fan or subscriber. getWithWhom derives that person's subscribed flag from
 * both values.
 */
package com.evralin.shaihei.models;

import com.google.gson.annotations.SerializedName;

public class RelationShip {

    @SerializedName("create_time")
    private String date;

    @SerializedName("user")
    private Person withWhom;

    /**
     * Starts as true whenever no value is set.
     */
    @SerializedName("is_follow")
    private boolean isFriends = true;

    //表明关系，0为我的粉丝；1为我的订阅
    private int relationType;

    public static final int TYPE_FANS = 0;

    public static final int TYPE_SUSCRIPTION = 1;

    /**
     * Changes the returned Person itself. A mutual follow, or a relationType of 1 (subscription),
     * marks it subscribed. Only a one-way fan relation marks it unsubscribed. withWhom must be
     * non-null.
     */
    public Person getWithWhom() {
        if (isFriends()) {
            withWhom.setIsSubscribed(true);
        } else {
            // The literal 0 here is the value of TYPE_FANS.
            if (relationType == 0) {
                withWhom.setIsSubscribed(false);
            } else {
                withWhom.setIsSubscribed(true);
            }
        }
        return withWhom;
    }

    public String getDate() {
        return date;
    }

    public boolean isFriends() {
        return isFriends;
    }

    public void setIsFriends(boolean isFriends) {
        this.isFriends = isFriends;
    }

    public void setIsYourFans(boolean isYourFans) {
        if (isYourFans) {
            relationType = TYPE_FANS;
        } else {
            relationType = TYPE_SUSCRIPTION;
        }
    }

    public int getRelationType() {
        return relationType;
    }
}
