/*
 * Click listener that forwards clicks on its view, passing the clicked view along, to the
 * fragment's onCommentClick.
 */
package com.evralin.shaihei.ui.chat;

import android.view.View;

class ConversationListFirstClickListener implements View.OnClickListener{
    final ConversationListFragment_ fragment;

    ConversationListFirstClickListener(ConversationListFragment_ fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onCommentClick(view);
    }
}
