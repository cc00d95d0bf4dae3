/*
 * Dialog listener for unbinding. The positive button shows the adapter's loading HUD and then
 * calls unBound on the invitation with the adapter as its OperationCallback; other buttons do
 * nothing here.
 */
package com.evralin.shaihei.ui.adapter;

import android.content.DialogInterface;

import com.evralin.shaihei.models.Invitation;

class UnbindConfirmListener implements DialogInterface.OnClickListener{
    final InvitationListAdapter adapter;
    final Invitation invitation;

    UnbindConfirmListener(InvitationListAdapter adapter,Invitation invitation){
        this.adapter=adapter;
        this.invitation=invitation;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            adapter.showLoading();
            invitation.unBound(adapter.getContext(), adapter);
        }
    }
}
