/*
 * Handles the buttons of a delete dialog on the greeted list: confirm hides the conversation in
 * the shared Conversations instance and refreshes the activity's list, while cancel only logs an
 * analytics event.
 */
package com.evralin.shaihei.ui.chat;

import android.content.DialogInterface;

import com.umeng.analytics.MobclickAgent;
import com.evralin.shaihei.models.Conversation;
import com.evralin.shaihei.models.collectors.Conversations;

import java.util.HashMap;
import java.util.Map;

class GreetedDeleteDialogListener implements DialogInterface.OnClickListener{

    final GreetedListActivity activity;
    final Conversation conversation;

    GreetedDeleteDialogListener(GreetedListActivity activity, Conversation conversation){
        this.activity = activity;
        this.conversation = conversation;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // A neutral or any other button does nothing.
        if (i == DialogInterface.BUTTON_POSITIVE) {
            trackClick("confirm");
            Conversations.getInstance().hideConversation(conversation);
            activity.refreshList();
        } else if (i == DialogInterface.BUTTON_NEGATIVE) {
            trackClick("cancel");
        }
    }

    /**
     * Builds a one-entry property map, so confirm and cancel are reported under the same
     * conversation_cell_delete event and told apart by type.
     */
    private void trackClick(String type) {
        Map<String, String> props = new HashMap<String, String>(1);
        props.put("type", type);
        MobclickAgent.onEvent(activity.getApplicationContext(), "conversation_cell_delete", props);
    }


}
