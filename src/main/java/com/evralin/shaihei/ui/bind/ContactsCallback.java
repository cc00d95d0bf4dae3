/*
 * Receives the outcome of a contacts load for ContactsActivity: an error is shown as a
 * three-second error HUD with its localized reason, otherwise the list is handed to showContacts.
 */
package com.evralin.shaihei.ui.bind;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.models.PhoneContact;

import java.util.List;

class ContactsCallback implements OperationCallback {
    final ContactsActivity activity;

    ContactsCallback(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResultReceived(final JRError error, final Object result) {
        // The cast is unchecked, so the caller must deliver a List of PhoneContact or null;
        // handleContacts can also be called directly with a typed list.
        handleContacts(error, (List<PhoneContact>) result);
    }

    public void handleContacts(final JRError error, final List<PhoneContact> contacts) {
        if (error != null) {
            // error
            ProgressHud.showError(activity.getApplicationContext(), error.getReason(activity.getApplicationContext()), 3000);
        } else {
            // show
            activity.showContacts(contacts);
        }
    }
}
