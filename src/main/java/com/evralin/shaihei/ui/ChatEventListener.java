/*
 * SDK listener that turns each new message event into a local broadcast for the app's receivers.
 * The system notifier is used only when AppForegroundTracker reports that no screen is in front.
 */
package com.evralin.shaihei.ui;

import android.content.Intent;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMMessage;
import com.evralin.shaihei.util.BroadcastHelper;
import com.evralin.shaihei.util.ChatSdkHelper;

/**
 * Hands every new chat message on to the chat screens as the local broadcast
 * "newMessageReceived", with the message under "data" (Conversations, registered before this,
 * tells of new greets and agreed greets). While no screen of the app is started, the notifier
 * shows the message.
 */
public class ChatEventListener implements EMEventListener {
	final JianRenApplication application;

	public ChatEventListener(JianRenApplication application) {
		this.application = application;
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		// Other event kinds are dropped, and so is a message event that carries no data.
		if (event.getEvent() != EMNotifierEvent.Event.EventNewMessage) {
			return;
		}
		EMMessage message = (EMMessage) event.getData();
		if (message == null) {
			return;
		}
		Intent intent = new Intent("newMessageReceived");
		intent.putExtra("data", message);
		// The broadcast is sent before the notifier check, so receivers such as MainTabActivity's
		// message badge update run whether or not a notification follows.
		BroadcastHelper.sendLocalIntent(application, intent);

		if (!AppForegroundTracker.isInForeground()) {
			ChatSdkHelper.getInstance().getNotifier().onNewMessage(message);
		}
	}
}
