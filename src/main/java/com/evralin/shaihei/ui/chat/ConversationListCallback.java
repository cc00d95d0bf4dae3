/*
 * Receives the result of a conversation-list operation and either shows the error for three
 * seconds or asks the fragment to redraw its conversations.
 */
package com.evralin.shaihei.ui.chat;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.models.Conversation;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;

import java.util.List;

class ConversationListCallback implements OperationCallback{
    final ConversationListFragment fragment;

    ConversationListCallback(ConversationListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onResultReceived(JRError error, Object result) {
        //noinspection unchecked
        handleResult(error, (List<Conversation>) result);
    }

    /**
     * The list cast above is unchecked, so a result that is not a List throws, but its elements
     * are not checked.
     */
    public void handleResult(JRError error, List<Conversation> conversations) {
        if (error != null) {
            ProgressHud.showError(fragment.getActivity(), error.getReason(fragment.getActivity()), 3000);
        } else {
            fragment.refreshConversations();
        }
    }
}
