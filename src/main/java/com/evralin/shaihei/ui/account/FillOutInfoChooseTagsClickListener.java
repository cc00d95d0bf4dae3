/*
 * Forwards clicks on its view to FillOutInfoFragment_.onChooseTagsClick, passing the clicked view
 * through and holding no other state.
 */
package com.evralin.shaihei.ui.account;

import android.view.View;

class FillOutInfoChooseTagsClickListener implements View.OnClickListener{
    final FillOutInfoFragment_ fragment;
    FillOutInfoChooseTagsClickListener(FillOutInfoFragment_ fragment){
      this.fragment = fragment;
    }
    @Override
    public void onClick(final View v){
      fragment.onChooseTagsClick(v);
    }
  }
