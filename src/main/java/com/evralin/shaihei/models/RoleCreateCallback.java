/*
 * Finishes a role creation request. A failed request gives the caller a common web error and null
 * data. A server answer is always passed on with its error and data, and only an answer without
 * error first adds the returned Role to the Roles singleton and broadcasts "createdARole" on
 * appContext.
 */
package com.evralin.shaihei.models;

import android.content.Context;

import com.evralin.shaihei.R;
import com.evralin.shaihei.Web.ShaiHeiWebResult;
import com.evralin.shaihei.models.collectors.Roles;
import com.evralin.shaihei.util.BroadcastHelper;
import com.evralin.xgvolleyex.WebCaller;

class RoleCreateCallback implements WebCaller.WebCallback {
    final Role owner;
    final OperationCallback callback;
    final Context appContext;

    RoleCreateCallback(Role role, OperationCallback callback, Context context) {
        this.owner = role;
        this.callback = callback;
        appContext = context;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onWebCallFinish(boolean isSuccess, Object response) {
        // A failed request is reported as a common web error, and nothing is added locally.
        if (!isSuccess) {
            JRError error = JRError.getWebFailCommonError(R.string.web_req_fail);
            callback.onResultReceived(error, null);
            return;
        }

        ShaiHeiWebResult result = (ShaiHeiWebResult) response;
        JRError error = result.getErrorDescript();

        // Only a successful creation adds the role to Roles and sends "createdARole". Both happen
        // before the callback, so the callback sees the role already in Roles.
        if (error == null) {

            // The cast holds because the request was parsed with RoleCreateResultType, whose data
            // is a Role.
            Role newRole = (Role) result.getData();
            Roles.getInstance().addNewRole(newRole);
            BroadcastHelper.sendLocalBroadcast("createdARole", appContext);
        }
        // When the server sent an error, the caller still gets whatever data the result holds,
        // together with that error.
        callback.onResultReceived(result.getErrorDescript(), result.getData());
    }
}
