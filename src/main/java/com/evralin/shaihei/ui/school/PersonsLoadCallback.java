/*
 * Receives the result of loading a school's persons: on success it starts the feed load and fills
 * the header, and on error it ends the loading state.
 */
package com.evralin.shaihei.ui.school;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;

class PersonsLoadCallback implements OperationCallback {
    final SchoolFeedsActivity activity;

    PersonsLoadCallback(SchoolFeedsActivity owner) {
        this.activity = owner;
    }

    @Override
    public void onResultReceived(JRError error, Object result) {
        if(error != null) {
            if(null != activity.loadingDialog && activity.loadingDialog.isShowing()) {
                activity.loadingDialog.dismiss();
            }
            ProgressHud.showError(activity.getApplicationContext(), error.getReason(activity.getApplicationContext()), 3000);
        } else {
            // The loading dialog stays up here; the activity's onFeedsLoaded dismisses it once
            // this feed request, which passes the activity as its callback, returns.
            activity.feeds.loadMoreItems(activity.getApplicationContext(), activity);
            activity.showAvatars(activity.persons.getItems());
            // Concatenation passes a String, so a numeric total is shown as text instead of being
            // read as a string resource id.
            activity.userNumText.setText("" + activity.persons.getTotal());
        }
    }
}
