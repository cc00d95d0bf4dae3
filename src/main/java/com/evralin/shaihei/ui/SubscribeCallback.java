/*
 * Receives the result of subscribing to the users chosen in PopularUsersPopup. It hides the
 * loading hud if it is still showing. On error it shows the reason for 3000 ms. On success it
 * shows a success message and calls dismissAndMarkShown, so the popup closes and its page's key is
 * set.
 */
package com.evralin.shaihei.ui;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;

class SubscribeCallback implements OperationCallback {
    final PopularUsersPopup outer;
    final ProgressHud loading;

    SubscribeCallback(PopularUsersPopup popularUsersPopup, ProgressHud loadingHud) {
        outer = popularUsersPopup;
        loading = loadingHud;
    }

    @Override
    public void onResultReceived(JRError error, Object result) {
        Boolean success = (Boolean) result;
        // The branch taken in handleResult depends only on whether error is null.
        handleResult(error, success);
    }

    public void handleResult(JRError error, Boolean success) {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        if (error != null) {
            ProgressHud.showError(outer.context, error.getReason(outer.context),
                    3000);
        } else {
            ProgressHud.showSuccess(outer.context,
                    outer.context.getString(R.string.success_to_sucribe),
                    3000);
            outer.dismissAndMarkShown();
        }
    }
}
