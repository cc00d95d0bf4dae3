// Stand-in for the Easemob chat SDK: one chat message (who, to whom, what, when, and its state).
// Messages are kept on this machine by EMChatManager; a message travels in intents as a Parcelable.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class EMMessage implements Parcelable {
    public enum Type {
        TXT, IMAGE, VIDEO, LOCATION, VOICE, CMD
    }

    public enum ChatType {
        Chat, GroupChat, ChatRoom
    }

    public enum Status {
        SUCCESS, FAIL, INPROGRESS, CREATE
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public Status status = Status.CREATE;
    public Direct direct;
    /** Percent of the send (or attachment transfer) done. */
    public int progress;
    public boolean isAcked;
    boolean isDelivered;
    boolean listened;

    private String msgId;
    private String from;
    private String to;
    private ChatType chatType = ChatType.Chat;
    private final Type type;
    private MessageBody body;
    private long msgTime;
    final Map<String, String> attributes = new HashMap<>();

    EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
        msgId = UUID.randomUUID().toString();
        msgTime = System.currentTimeMillis();
    }

    /** A message from the logged-in user. */
    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.SEND);
        message.from = EMChatManager.getInstance().getCurrentUser();
        return message;
    }

    public static EMMessage createReceiveMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.RECEIVE);
        message.to = EMChatManager.getInstance().getCurrentUser();
        return message;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /** The receiver: a user name (Chat) or a group id (GroupChat). */
    public void setReceipt(String to) {
        this.to = to;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Type getType() {
        return type;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key, String defaultValue) {
        String value = attributes.get(key);
        return value == null ? defaultValue : value;
    }

    public void setDelivered(boolean delivered) {
        isDelivered = delivered;
    }

    /** For a voice message: whether the receiver has played it. */
    public boolean isListened() {
        return listened;
    }

    /** The same message as its receiver holds it. */
    EMMessage copyForReceiver() {
        EMMessage copy = new EMMessage(type, Direct.RECEIVE);
        copy.msgId = msgId;
        copy.from = from;
        copy.to = to;
        copy.chatType = chatType;
        copy.body = body;
        copy.msgTime = msgTime;
        copy.attributes.putAll(attributes);
        copy.status = Status.SUCCESS;
        copy.progress = 100;
        return copy;
    }

    String bodyJson() {
        try {
            return body == null ? null : body.toJson().toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    void setBodyJson(String json) {
        try {
            body = json == null ? null : MessageBody.fromJson(type, new JSONObject(json));
        } catch (JSONException e) {
            body = null;
        }
    }

    String attributesJson() {
        return new JSONObject(attributes).toString();
    }

    void setAttributesJson(String json) {
        attributes.clear();
        try {
            JSONObject o = new JSONObject(json);
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                attributes.put(key, o.getString(key));
            }
        } catch (JSONException e) {
            // no attributes
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(type.name());
        out.writeString(direct.name());
        out.writeString(status.name());
        out.writeString(chatType.name());
        out.writeString(msgId);
        out.writeString(from);
        out.writeString(to);
        out.writeLong(msgTime);
        out.writeInt(progress);
        out.writeInt(isAcked ? 1 : 0);
        out.writeInt(isDelivered ? 1 : 0);
        out.writeInt(listened ? 1 : 0);
        out.writeString(bodyJson());
        out.writeString(attributesJson());
    }

    public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel in) {
            EMMessage message = new EMMessage(Type.valueOf(in.readString()), Direct.valueOf(in.readString()));
            message.status = Status.valueOf(in.readString());
            message.chatType = ChatType.valueOf(in.readString());
            message.msgId = in.readString();
            message.from = in.readString();
            message.to = in.readString();
            message.msgTime = in.readLong();
            message.progress = in.readInt();
            message.isAcked = in.readInt() != 0;
            message.isDelivered = in.readInt() != 0;
            message.listened = in.readInt() != 0;
            message.setBodyJson(in.readString());
            message.setAttributesJson(in.readString());
            return message;
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };
}
