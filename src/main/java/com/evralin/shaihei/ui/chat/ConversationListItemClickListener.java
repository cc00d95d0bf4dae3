/*
 * Item click listener that reads the tapped row's Conversation from the list's adapter and opens
 * it through the fragment's onConversationClick.
 */
package com.evralin.shaihei.ui.chat;

import android.view.View;
import android.widget.AdapterView;

import com.evralin.shaihei.models.Conversation;

class ConversationListItemClickListener implements AdapterView.OnItemClickListener{
    final ConversationListFragment_ fragment;
    ConversationListItemClickListener(ConversationListFragment_ fragment){
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        // The adapter item at position i must be a Conversation, or the cast throws.
        fragment.onConversationClick((Conversation) adapterView.getAdapter().getItem(i));
    }
}
