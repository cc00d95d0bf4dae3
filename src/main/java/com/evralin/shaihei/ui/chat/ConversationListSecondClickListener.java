/*
 * Click listener that forwards clicks on its view, passing the clicked view along, to the
 * fragment's onLikeClick.
 */
package com.evralin.shaihei.ui.chat;

import android.view.View;

class ConversationListSecondClickListener implements View.OnClickListener{
    final ConversationListFragment_ fragment;

    ConversationListSecondClickListener(ConversationListFragment_ fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onLikeClick(view);
    }
}
