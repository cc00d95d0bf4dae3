/*
 * Handles the result of loading invitations for the bind list screen. On error it shows an error
 * HUD with the error's reason for 3 * 1000. On success it marks three kinds of notice as read and
 * asks the activity to collect its invitations. It then shows the need-response list or the
 * history list, depending on the list type given at construction.
 */
package com.evralin.shaihei.ui.personal;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.models.Counter;
import com.evralin.shaihei.models.Invitation;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;

import java.util.List;

class BindListCallback implements OperationCallback {
	
	final BindListActivity activity;
	/**
	 * Chooses which of the activity's two lists is shown once loading succeeds.
	 */
	final BindListActivity.InvitationListType listType;
	
	BindListCallback(BindListActivity activity, BindListActivity.InvitationListType listType) {
		this.activity = activity;
		this.listType = listType;
	}

	@Override
	public void onResultReceived(JRError error, Object result) {
		onInvitationsLoaded(error, (List<Invitation>)result);
	}

	public void onInvitationsLoaded(JRError error, List<Invitation> invitations) {
		if(error != null) {
			ProgressHud.showError(activity.getApplicationContext(), error.getReason(activity.getApplicationContext()), 3 * 1000);
		}
		else {
			// Each counter is marked read by passing its own current new count: invitations,
			// accepted bind requests and unbinds.
			Counter.getInstance().markSomeNoticeAsRead(Counter.CountType.Invitation, Counter.getInstance().getNewInvitationCount());
			Counter.getInstance().markSomeNoticeAsRead(Counter.CountType.BindReqAccepted, Counter.getInstance().getNewBoundAcceptionCount());
			Counter.getInstance().markSomeNoticeAsRead(Counter.CountType.UnBind, Counter.getInstance().getUnbindCount());
			
			// The loaded list is not passed on. The activity gathers the invitations itself before
			// either of its lists is shown.
			activity.collectInvitations();
			
			// InvitationNeedResponse shows needResponseList. Every other type shows historyList.
			if(listType == BindListActivity.InvitationListType.InvitationNeedResponse) {
				activity.showInvitations(activity.needResponseList, listType);
			}
			else {
				activity.showInvitations(activity.historyList, listType);
			}
		}
	}
	
}
