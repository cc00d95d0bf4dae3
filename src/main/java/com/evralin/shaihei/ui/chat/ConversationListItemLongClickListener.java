/*
 * Long-press listener that passes the pressed row's Conversation, read from the adapter, to the
 * fragment's onConversationLongClick.
 */
package com.evralin.shaihei.ui.chat;

import android.view.View;
import android.widget.AdapterView;

import com.evralin.shaihei.models.Conversation;

class ConversationListItemLongClickListener implements AdapterView.OnItemLongClickListener{
    final ConversationListFragment_ fragment;
    ConversationListItemLongClickListener(ConversationListFragment_ fragment){
        this.fragment = fragment;
    }
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        fragment.onConversationLongClick((Conversation)adapterView.getAdapter().getItem(i));
        // Returning true marks the long press as handled.
        return true;
    }
}
