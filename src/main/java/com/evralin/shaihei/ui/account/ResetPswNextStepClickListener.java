/*
 * Forwards clicks on its view to ResetPswActivity_.onNextStepClick, passing the clicked view
 * through unchanged.
 */
package com.evralin.shaihei.ui.account;

import android.view.View;

class ResetPswNextStepClickListener implements View.OnClickListener{
    final ResetPswActivity_ activity;
    ResetPswNextStepClickListener(ResetPswActivity_ activity){
      this.activity = activity;
    }
    @Override
    public void onClick(final View v){
      activity.onNextStepClick(v);
    }
  }
