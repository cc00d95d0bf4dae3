/*
 * Forwards each finished edit of a TextView to ChatActivity_.onInputTextChanged, passing the whole
 * Editable and the view the watcher was built with, so one activity method can serve several
 * inputs.
 */
package com.evralin.shaihei.ui.chat;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Hands each text change of the message input to onInputTextChanged (the @AfterTextChange glue).
 */
class ChatTextWatcher implements TextWatcher {
    final ChatActivity_ activity;
    final TextView view;

    ChatTextWatcher(ChatActivity_ activity, TextView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only this callback forwards, so the activity always sees the text after the change is
        // applied.
        activity.onInputTextChanged(s, view);
    }
}
