/*
 * Dialog button handler that finishes FindPersonActivity with RESULT_OK and the account id of
 * activity.searchedPerson under "invitedPersonId".
 */
package com.evralin.shaihei.ui.bind;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class PersonSelectedListener implements DialogInterface.OnClickListener {
    final FindPersonActivity activity;

    PersonSelectedListener(FindPersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        // searchedPerson must be set before this dialog can be clicked, since it is dereferenced
        // here.
        intent.putExtra("invitedPersonId", activity.searchedPerson.getAccountId());
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
