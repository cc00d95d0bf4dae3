/*
 * Click listener that forwards clicks on its view, passing the clicked view along, to the
 * fragment's onInviteClick.
 */
package com.evralin.shaihei.ui.chat;

import android.view.View;

class ConversationListFourthClickListener implements View.OnClickListener{
    final ConversationListFragment_ fragment;

    ConversationListFourthClickListener(ConversationListFragment_ fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onInviteClick(view);
    }
}
