/*
 * Finishes a role deletion. The caller always gets a Boolean: false with an error when the request
 * or the server fails, and true with no error once local cleanup is done. Cleanup removes the
 * role's conversations, marks its invite shown, deletes its invitation records, takes it out of
 * Roles and broadcasts "deletedARole" with the role attached. appContext is used for the invite
 * mark, and context is used for the broadcast.
 */
package com.evralin.shaihei.models;

import android.content.Context;
import android.content.Intent;

import com.evralin.shaihei.R;
import com.evralin.shaihei.Web.ShaiHeiWebResult;
import com.evralin.shaihei.models.collectors.Conversations;
import com.evralin.shaihei.models.collectors.Roles;
import com.evralin.shaihei.models.database.ChatInvitation;
import com.evralin.shaihei.util.BroadcastHelper;
import com.evralin.shaihei.util.InviteMarks;
import com.evralin.xgvolleyex.WebCaller;

class RoleDeleteCallback implements WebCaller.WebCallback {
    final Role owner;
    final OperationCallback callback;
    final Context appContext;
    final Context context;

    RoleDeleteCallback(Role role, OperationCallback callback, Context appContext, Context context1) {
        this.owner = role;
        this.callback = callback;
        this.appContext = appContext;
        context = context1;
    }

    @Override
    public void onWebCallFinish(boolean isSuccess, Object response) {
        // On failure the callback gets false, and no local data is touched.
        if (!isSuccess) {
            JRError error = JRError.getWebFailCommonError(R.string.web_req_fail);
            callback.onResultReceived(error, false);
            return;
        }

        ShaiHeiWebResult result = (ShaiHeiWebResult) response;
        // A server error stops everything here, so the local data stays in step with the server.
        if (result.getErrorDescript() != null)
            callback.onResultReceived(result.getErrorDescript(), false);
        else {
            // Local cleanup runs only after the server confirms the deletion. It clears
            // conversations, the invite mark and invitation records tied to this role's sceneId,
            // then removes the role from Roles.
            Conversations.getInstance().removeConversationByRole(owner);
            InviteMarks.markInviteShown(owner.getSceneId(), appContext);
            ChatInvitation.getInstance().deleteRecordByRole(owner.getSceneId());

            // The role leaves Roles after the other cleanup and before the broadcast, so a
            // receiver of "deletedARole" no longer finds it in Roles.
            Roles.getInstance().deleteRole(owner);
            Intent intent = new Intent();
            // The deleted role travels in the intent under "data", which relies on Role being
            // Serializable.
            intent.putExtra("data", owner);
            intent.setAction("deletedARole");
            // Sent with the caller's context, not appContext.
            BroadcastHelper.sendLocalIntent(context, intent);
            // True is sent only after the broadcast, so the caller's follow-up runs with all local
            // data for the role already gone.
            callback.onResultReceived(null, true);
        }
    }
}
