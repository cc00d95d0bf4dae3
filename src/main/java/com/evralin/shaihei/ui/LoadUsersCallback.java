/*
 * Receives the result of loading a batch of popular users for PopularUsersPopup. It hides the
 * loading hud if it is still showing. On error it shows the reason for 3000 ms. On success it
 * rebuilds the popup's selection flags and redraws the grid.
 */
package com.evralin.shaihei.ui;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.models.Person;

import java.util.List;

class LoadUsersCallback implements OperationCallback {
    final PopularUsersPopup outer;
    final ProgressHud loading;

    LoadUsersCallback(PopularUsersPopup popularUsersPopup, ProgressHud loadingHud) {
        outer = popularUsersPopup;
        loading = loadingHud;
    }

    @Override
    public void onResultReceived(JRError error, Object result) {
        // The result is cast to a list of persons, and handleResult refreshes from the popup's own
        // Persons collection.
        @SuppressWarnings("unchecked")
        List<Person> persons = (List<Person>) result;
        handleResult(error, persons);
    }

    public void handleResult(JRError error, List<Person> persons) {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        if (error != null) {
            ProgressHud.showError(outer.context, error.getReason(outer.context),
                    3000);
        } else {
            // Selections must hold one entry per loaded person before the grid redraws, because
            // getView reads selections.get(position).
            outer.refreshSelections();
            outer.adapter.notifyDataSetChanged();
        }
    }
}
