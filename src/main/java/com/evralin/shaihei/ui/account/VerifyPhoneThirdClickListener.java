/*
 * Forwards clicks on its view to VerifyPhoneNumFragment_.onGetVerifyCodeClick, passing the clicked
 * view through and holding no other state.
 */
package com.evralin.shaihei.ui.account;

import android.view.View;

class VerifyPhoneThirdClickListener implements View.OnClickListener{
    final VerifyPhoneNumFragment_ fragment;
    VerifyPhoneThirdClickListener(VerifyPhoneNumFragment_ fragment){
      this.fragment  = fragment;
    }
    @Override
    public void onClick(final View v){
      fragment.onGetVerifyCodeClick(v);
    }
  }
