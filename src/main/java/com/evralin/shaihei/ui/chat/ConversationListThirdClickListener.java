/*
 * Click listener that forwards clicks on its view, passing the clicked view along, to the
 * fragment's onShitClick.
 */
package com.evralin.shaihei.ui.chat;

import android.view.View;

class ConversationListThirdClickListener implements View.OnClickListener{
    final ConversationListFragment_ fragment;

    ConversationListThirdClickListener(ConversationListFragment_ fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onShitClick(view);
    }
}
