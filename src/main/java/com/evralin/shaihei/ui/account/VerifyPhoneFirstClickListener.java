/*
 * Forwards clicks on its view to VerifyPhoneNumFragment_.onNextStepClick, passing the clicked view
 * through unchanged.
 */
package com.evralin.shaihei.ui.account;

import android.view.View;

class VerifyPhoneFirstClickListener implements View.OnClickListener{
    final VerifyPhoneNumFragment_ fragment;
    VerifyPhoneFirstClickListener(VerifyPhoneNumFragment_ fragment){
      this.fragment = fragment;
    }
    @Override
    public void onClick(final View v){
      fragment.onNextStepClick(v);
    }
  }
