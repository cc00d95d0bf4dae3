/*
 * Finishes a role unbind request. A failed request or a server error gives the caller false with
 * an error. On success it starts a fresh load of Roles, broadcasts "unBoundRole" on appContext and
 * gives the caller true.
 */
package com.evralin.shaihei.models;

import android.content.Context;

import com.evralin.shaihei.R;
import com.evralin.shaihei.Web.ShaiHeiWebResult;
import com.evralin.shaihei.models.collectors.Roles;
import com.evralin.shaihei.util.BroadcastHelper;
import com.evralin.xgvolleyex.WebCaller;

class RoleUnbindCallback implements WebCaller.WebCallback {
    final Role owner;
    final OperationCallback callback;
    final Context appContext;

    RoleUnbindCallback(Role role, OperationCallback callback, Context appContext) {
        this.owner = role;
        this.callback = callback;
        this.appContext = appContext;
    }

    @Override
    public void onWebCallFinish(boolean isSuccess, Object response) {
        // On failure the callback gets false, and nothing is reloaded.
        if (!isSuccess) {
            JRError error = JRError.getWebFailCommonError(R.string.web_req_fail);
            callback.onResultReceived(error, false);
            return;
        }

        ShaiHeiWebResult result = (ShaiHeiWebResult) response;
        if (result.getErrorDescript() != null)
            callback.onResultReceived(result.getErrorDescript(), false);
        else {
            // After unbinding, the role list is reloaded from the server rather than changed
            // locally. "unBoundRole" is then broadcast, and the callback gets true.
            Roles.getInstance().reloadItems(appContext, null);
            // The reload was given no callback, so this broadcast and the true below go out
            // whatever the reload's outcome turns out to be.
            BroadcastHelper.sendLocalBroadcast("unBoundRole", appContext);
            // The result is a Boolean, following the same true or false contract as the delete
            // callback.
            callback.onResultReceived(null, true);
        }
    }
}
