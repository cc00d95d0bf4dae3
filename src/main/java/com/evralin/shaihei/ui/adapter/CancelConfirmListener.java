/*
 * Dialog button listener for cancelling a sent invitation. Only the positive button acts: it calls
 * cancel on the invitation with the adapter as its OperationCallback, and the adapter's
 * onResultReceived passes the result on to handleResult.
 */
package com.evralin.shaihei.ui.adapter;

import android.content.DialogInterface;

import com.evralin.shaihei.models.Invitation;

class CancelConfirmListener implements DialogInterface.OnClickListener{
    final InvitationListAdapter adapter;
    final Invitation invitation;

    CancelConfirmListener(InvitationListAdapter adapter,Invitation invitation){
        this.adapter=adapter;
        this.invitation=invitation;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            invitation.cancel(adapter.getContext(), adapter);
        }
    }
}
