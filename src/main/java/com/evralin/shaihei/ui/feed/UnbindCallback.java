/*
 * Handles the result of unbinding a role from the timeline. An error only shows its reason, while
 * success shows a message, clears the presentee's bound person and closes the timeline activity.
 */
package com.evralin.shaihei.ui.feed;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;

class UnbindCallback implements OperationCallback {

    final FeedsTimeLineActivity activity;

    UnbindCallback(FeedsTimeLineActivity fta) {
        activity = fta;
    }

    @Override
    public void onResultReceived(JRError o, Object o2) {
        // The result is cast to Boolean but only passed along; the outcome is decided by whether
        // the error is null.
        handleUnbindResult(o, (Boolean) o2);
    }

    public void handleUnbindResult(JRError error, Boolean result) {
        if (error != null) {
            ProgressHud.showError(activity.getApplicationContext(), error.getReason(activity.getApplicationContext()), 3 * 1000);
        } else {
            ProgressHud.showSuccess(activity.getApplicationContext(), activity.getString(R.string.success_to_unbound), 3 * 1000);
            // The binding is cleared on the in-memory presentee before finishing, so that object
            // no longer reports the removed person.
            activity.presentee.setBoundPerson(null);
            activity.finish();
        }
    }
}
