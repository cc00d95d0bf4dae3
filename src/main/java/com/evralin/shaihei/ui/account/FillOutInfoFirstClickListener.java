/*
 * Forwards clicks on its view to FillOutInfoFragment_.onPickAvatarClick, passing the clicked view
 * through unchanged.
 */
package com.evralin.shaihei.ui.account;

import android.view.View;

class FillOutInfoFirstClickListener implements View.OnClickListener{
    final FillOutInfoFragment_ fragment;
    FillOutInfoFirstClickListener(FillOutInfoFragment_ fragment){
      this.fragment = fragment;
    }
    @Override
    public void onClick(final View v){
      fragment.onPickAvatarClick(v);
    }
  }
