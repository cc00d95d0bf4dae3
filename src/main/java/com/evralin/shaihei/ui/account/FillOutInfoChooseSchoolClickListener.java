/*
 * Forwards clicks on its view to FillOutInfoFragment_.onChooseSchoolClick, passing the clicked
 * view through and holding no other state.
 */
package com.evralin.shaihei.ui.account;

import android.view.View;

class FillOutInfoChooseSchoolClickListener implements View.OnClickListener{
    final FillOutInfoFragment_ fragment;
    FillOutInfoChooseSchoolClickListener(FillOutInfoFragment_ fragment){
      this.fragment  = fragment;
    }
    @Override
    public void onClick(final View v){
      fragment.onChooseSchoolClick(v);
    }
  }
