/*
 * Dialog button handler that ends ContactsActivity with RESULT_OK, returning the invitedPerson
 * value fixed at construction under the extra "invitedPerson", whichever button was pressed.
 */
package com.evralin.shaihei.ui.bind;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class ConfirmInviteListener implements DialogInterface.OnClickListener {
    final ContactsActivity activity;
    final int invitedPerson;

    ConfirmInviteListener(ContactsActivity activity, int invitedPerson) {
        this.activity = activity;
        this.invitedPerson = invitedPerson;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.putExtra("invitedPerson", invitedPerson);
        // The result has to be set before finish() so that it is delivered with the closing
        // activity.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
