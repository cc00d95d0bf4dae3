/*
 * Finishes a roles load started by ExploreFragment2.chooseFeedType. The loading HUD is dismissed
 * whatever the outcome, and the feed type chooser opens only when no error came back.
 */
package com.evralin.shaihei.ui.index;

import android.content.Intent;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.models.Role;
import com.evralin.shaihei.ui.feed.ChooseFeedTypeDialog;

import java.util.List;

class RolesLoadCallback implements OperationCallback {
    final ExploreFragment2 fragment;
    final ProgressHud loadingDialog;

    RolesLoadCallback(ExploreFragment2 fragment, ProgressHud loadingDialog) {
        this.fragment = fragment;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onResultReceived(JRError error, Object result) {
        // The result is cast, unchecked, to a list of Role; handleRolesLoaded does not read it.
        handleRolesLoaded(error, (List<Role>)result);
    }

    public void handleRolesLoaded(JRError error, List<Role> result) {
        // The HUD is dismissed only if it exists and is still showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (error == null) {
            Intent intent = new Intent(fragment.getActivity(), ChooseFeedTypeDialog.class);
            fragment.startActivity(intent);
        }
    }
}
