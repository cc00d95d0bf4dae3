package com.evralin.shaihei.ui;

import android.content.Intent;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMMessage;
import com.evralin.shaihei.models.Conversation;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.models.collectors.Conversations;
import com.evralin.shaihei.util.BroadcastHelper;
import com.evralin.shaihei.util.ChatSdkHelper;

import java.util.List;

/**
 * Hands every new chat message on to the screens as local broadcasts: "newMessageReceived" with
 * the message under "data"; and, for a message in a group the conversation list does not hold
 * yet, after reloading the list, "agreeByOthers" (the greet id under "data") when the user sent
 * that greet, else "gotANewGreet". While no screen of the app is started, the notifier shows it.
 */
public class ChatEventListener implements EMEventListener {
	final JianRenApplication application;

	public ChatEventListener(JianRenApplication application) {
		this.application = application;
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		if (event.getEvent() != EMNotifierEvent.Event.EventNewMessage) {
			return;
		}
		EMMessage message = (EMMessage) event.getData();
		if (message == null) {
			return;
		}
		Intent intent = new Intent("newMessageReceived");
		intent.putExtra("data", message);
		BroadcastHelper.sendLocalIntent(application, intent);

		if (!AppForegroundTracker.isInForeground()) {
			ChatSdkHelper.getInstance().getNotifier().onNewMessage(message);
		}
		if (message.getChatType() == EMMessage.ChatType.GroupChat
				&& Conversations.getInstance().getConversationByGroupId(message.getTo()) == null) {
			Conversations.getInstance().reloadItems(application, new NewGroupCallback(message.getTo()));
		}
	}

	class NewGroupCallback implements OperationCallback<List<Conversation>> {
		final String groupId;

		NewGroupCallback(String groupId) {
			this.groupId = groupId;
		}

		@Override
		public void onResultReceived(JRError error, List<Conversation> conversations) {
			if (error != null) {
				return;
			}
			Conversation conversation = Conversations.getInstance().getConversationByGroupId(groupId);
			if (conversation != null && conversation.isCurrentUserGreeter()) {
				Intent intent = new Intent("agreeByOthers");
				intent.putExtra("data", Long.toString(conversation.getGreet().getGreetId()));
				BroadcastHelper.sendLocalIntent(application, intent);
			} else {
				BroadcastHelper.sendLocalBroadcast("gotANewGreet", application);
			}
		}
	}
}
