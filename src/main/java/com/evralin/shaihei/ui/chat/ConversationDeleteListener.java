/*
 * Handles the buttons of a delete-conversation dialog: confirm hides the given conversation in the
 * fragment's collection and redraws the list, while cancel only records an analytics event.
 */
package com.evralin.shaihei.ui.chat;

import android.content.DialogInterface;

import com.umeng.analytics.MobclickAgent;
import com.evralin.shaihei.models.Conversation;

import java.util.HashMap;
import java.util.Map;

class ConversationDeleteListener implements DialogInterface.OnClickListener{
    final ConversationListFragment fragment;
    final Conversation conversation;

    ConversationDeleteListener(ConversationListFragment fragment, Conversation conversation){
        this.fragment = fragment;
        this.conversation = conversation;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Any other button, such as a neutral one, falls through with no action and no event.
        if (i == DialogInterface.BUTTON_POSITIVE) {
            trackClick("confirm");
            ((ConversationListFragment) fragment).conversations.hideConversation(conversation);
            fragment.refreshConversations();
        } else if (i == DialogInterface.BUTTON_NEGATIVE) {
            trackClick("cancel");
        }
    }

    /**
     * Sends the conversation_cell_delete event with a single type property. Because the context
     * comes from getActivity, the fragment has to be attached when a button is pressed.
     */
    private void trackClick(String type) {
        Map<String, String> props = new HashMap<String, String>(1);
        props.put("type", type);
        MobclickAgent.onEvent(fragment.getActivity().getApplicationContext(), "conversation_cell_delete", props);
    }

}
