// Stand-in for the Easemob chat SDK: a command message's content (an action name; never shown,
// never kept in a conversation).
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdMessageBody extends MessageBody {
    public String action;

    public CmdMessageBody(String action) {
        this.action = action;
    }

    @Override
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("action", action);
    }
}
