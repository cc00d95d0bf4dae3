// Stand-in for the Easemob chat SDK: the content of a chat message (text, image, voice, ...).
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public abstract class MessageBody {
    MessageBody() {
    }

    /** The body as JSON, for the local store and for parcels. */
    abstract JSONObject toJson() throws JSONException;

    static MessageBody fromJson(EMMessage.Type type, JSONObject o) {
        switch (type) {
            case TXT:
                return new TextMessageBody(o.optString("text"));
            case IMAGE:
                return new ImageMessageBody(new File(o.optString("path")));
            case VOICE:
                return new VoiceMessageBody(new File(o.optString("path")), o.optInt("length"));
            case VIDEO:
                return new VideoMessageBody(new File(o.optString("path")), o.optString("thumb"),
                        o.optInt("length"), o.optLong("size"));
            case LOCATION:
                return new LocationMessageBody(o.optString("address"), o.optDouble("lat"), o.optDouble("lng"));
            case CMD:
                return new CmdMessageBody(o.optString("action"));
            default:
                return null;
        }
    }
}
