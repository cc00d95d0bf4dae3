/*
 * A Runnable that shows a JRError's reason as a short toast. It reads fragment.getActivity() only
 * when it runs, so the fragment must still be attached at that moment or the call fails.
 */
package com.evralin.shaihei.ui.account;

import android.widget.Toast;

import com.evralin.shaihei.models.JRError;

class FillOutInfoErrorToast implements Runnable{
    final FillOutInfoFragment fragment;
    final JRError error;
    FillOutInfoErrorToast(FillOutInfoFragment fragment, JRError error){
      this.fragment = fragment;
      this.error = error;
    }
    @Override
    public void run() {
      Toast.makeText(fragment.getActivity().getApplicationContext(),
                                   error.getReason(fragment.getActivity()),
                                   Toast.LENGTH_SHORT).show();
    }
  }
