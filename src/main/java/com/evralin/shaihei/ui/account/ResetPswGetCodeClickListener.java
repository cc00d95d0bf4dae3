/*
 * Forwards clicks on its view to ResetPswActivity_.onGetCodeClick, passing the clicked view
 * through unchanged.
 */
package com.evralin.shaihei.ui.account;

import android.view.View;

class ResetPswGetCodeClickListener implements View.OnClickListener{
    final ResetPswActivity_ activity;
    ResetPswGetCodeClickListener(ResetPswActivity_ activity){
      this.activity = activity;
    }
    @Override
    public void onClick(final View v){
      activity.onGetCodeClick(v);
    }
  }
