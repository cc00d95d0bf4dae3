/*
 * Item click listener for the greeted list that reads the tapped row's Conversation from the
 * adapter and hands it to the activity's onConversationClick.
 */
package com.evralin.shaihei.ui.chat;

import android.view.View;
import android.widget.AdapterView;

import com.evralin.shaihei.models.Conversation;

class GreetedListItemClickListener implements AdapterView.OnItemClickListener{
    final GreetedListActivity_ activity;
    GreetedListItemClickListener(GreetedListActivity_ activity){
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        activity.onConversationClick((Conversation) adapterView.getAdapter().getItem(i));
    }
}
