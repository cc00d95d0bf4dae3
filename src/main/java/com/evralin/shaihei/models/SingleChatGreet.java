/*
 * A Greet for a one-to-one chat, in which the logged-in account's person is the greeter and the
 * given Person is the presenter. getCustomServiceGreet builds such a greet for a fixed
 * customer-service contact, with an avatar from a local resource and status 1.
 */
package com.evralin.shaihei.models;

import android.net.Uri;

import com.easemob.chat.EMConversation;
import com.evralin.shaihei.util.ApiConfig;

public class SingleChatGreet extends Greet {

    public SingleChatGreet(String groupId, Person from) {
        // When no one is logged in, no fields are set and the greet stays blank.
        if (Account.isLogin()) {
            this.mChatType = EMConversation.EMConversationType.Chat;
            this.groupId = groupId;
            setGreeter(Account.currentAccount().getPerson());
            setPresenter(from);
        }
    }

    public static SingleChatGreet getCustomServiceGreet() {
        Person customSerivce = new Person();
        customSerivce.setNickname("小见");
        customSerivce.setPersonId(ApiConfig.getAppName());
        String avatarUrl = Uri.parse("android.resource://com.evralin.shaihei/2130838531").toString();
        customSerivce.setLocalAvatar(avatarUrl);
        // The app name is used both as the contact's person id and as the group id.
        SingleChatGreet greet = new SingleChatGreet(ApiConfig.getAppName(), customSerivce);
        greet.setStatus(1);
        return greet;
    }

}
