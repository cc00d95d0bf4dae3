/*
 * TextWatcher attached to one phone field that ignores the before and during callbacks and passes
 * the final Editable, together with that field, to VerifyPhoneNumFragment_.
 */
package com.evralin.shaihei.ui.account;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Text watcher that forwards the phone field's text to the fragment's onPhoneTextChanged once it
 * has changed.
 */
class PhoneTextWatcher implements TextWatcher{
    final VerifyPhoneNumFragment_ fragment;
    final TextView view;
    PhoneTextWatcher(VerifyPhoneNumFragment_ fragment, TextView view){
      this.fragment = fragment;
      this.view = view;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after){
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count){
    }
    @Override
    public void afterTextChanged(Editable s){
      // This runs after every change, including changes made in code, so a handler that sets this
      // field's text again calls back into here.
      fragment.onPhoneTextChanged(s, view);
    }
  }
