/*
 * Delivers the result of a person lookup to FindPersonActivity: the HUD given at construction is
 * dismissed if showing, then an error's localized reason appears for three seconds or the Person
 * goes to showPerson.
 */
package com.evralin.shaihei.ui.bind;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.models.Person;

class PersonLoadedCallback implements OperationCallback {
    final FindPersonActivity activity;
    final ProgressHud dialog;

    PersonLoadedCallback(FindPersonActivity activity, ProgressHud dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onResultReceived(final JRError error, final Object result) {
        handlePerson(error, (Person) result);
    }

    public void handlePerson(final JRError error, final Person person) {
        // Dismissing comes first so the HUD is gone on both paths; a null dialog is allowed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (error != null) {
            // error
            ProgressHud.showError(activity.getApplicationContext(), error.getReason(activity.getApplicationContext()), 3000);
        } else {
            // show
            activity.showPerson(person);
        }
    }
}
