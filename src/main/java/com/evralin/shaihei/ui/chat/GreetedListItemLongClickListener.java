/*
 * Long-press listener for the greeted list that hands the pressed row's Conversation, read from
 * the adapter, to the activity's onConversationLongClick.
 */
package com.evralin.shaihei.ui.chat;

import android.view.View;
import android.widget.AdapterView;

import com.evralin.shaihei.models.Conversation;

class GreetedListItemLongClickListener implements AdapterView.OnItemLongClickListener{
    final GreetedListActivity_ activity;
    GreetedListItemLongClickListener(GreetedListActivity_ activity){
        this.activity = activity;
    }
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        activity.onConversationLongClick((Conversation) adapterView.getAdapter().getItem(i));
        // True marks the long press as handled.
        return true;
    }
}
