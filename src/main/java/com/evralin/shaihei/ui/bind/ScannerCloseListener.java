/*
 * Dialog button handler that finishes ScannerActivity on any button, without setting a result.
 */
package com.evralin.shaihei.ui.bind;

import android.content.DialogInterface;

class ScannerCloseListener implements DialogInterface.OnClickListener {
    final ScannerActivity activity;

    ScannerCloseListener(ScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
