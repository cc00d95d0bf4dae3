/*
 * Forwards clicks on its view to VerifyPhoneNumFragment_.onAgreementClick, passing the clicked
 * view through and holding no other state.
 */
package com.evralin.shaihei.ui.account;

import android.view.View;

class VerifyPhoneSecondClickListener implements View.OnClickListener{
    final VerifyPhoneNumFragment_ fragment;
    VerifyPhoneSecondClickListener(VerifyPhoneNumFragment_ fragment){
      this.fragment = fragment;
    }
    @Override
    public void onClick(final View v){
      fragment.onAgreementClick(v);
    }
  }
