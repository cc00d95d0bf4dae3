/*
 * Works on a ChatAdapter by message code: 0 reloads the conversation's messages, marks them read
 * and refreshes; 1 scrolls to the newest message; 2 scrolls to arg1. Nothing happens while there
 * is no activity, and scrolling needs a ChatActivity.
 */
package com.evralin.shaihei.ui.adapter;

import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.evralin.shaihei.ui.chat.ChatActivity;

class MessageHandler extends Handler {

	final ChatAdapter adapter;

	MessageHandler(final ChatAdapter adapter) {
		this.adapter = adapter;
	}

	private void refreshMessages() {
		adapter.messages = adapter.conversation.getAllMessages();

		adapter.conversation.markAllMsgAsRead(adapter.activity
				.getApplicationContext());

		adapter.notifyDataSetChanged();
	}

	@Override
	public void handleMessage(final android.os.Message message) {
		if (adapter.activity == null) {
			return;
		}
		switch (message.what) {
		case 0:
			// 刷新消息列表，并将该会话消息标记为已读。
			refreshMessages();
			break;
		case 1:
			// 滚动到ListView底部，让用户看到最新的消息。
			if (adapter.activity instanceof ChatActivity) {
				final ListView listView = ((ChatActivity) adapter.activity)
						.getListView();
				if (adapter.messages.size() > 0) {
					// Header views sit before the adapter's rows, so the last message is at size -
					// 1 plus the header count; for example, 10 messages and 1 header select
					// position 10.
					listView.setSelection(adapter.messages.size() - 1 + listView.getHeaderViewsCount());
				}
			}
			break;
		case 2:
			// 滚动到此索引位置：message.arg1
			final int index = message.arg1;
			if (adapter.activity instanceof ChatActivity) {
				final ListView listView = ((ChatActivity) adapter.activity)
						.getListView();
				listView.setSelection(index);
			}

			break;
		}
	}
}
