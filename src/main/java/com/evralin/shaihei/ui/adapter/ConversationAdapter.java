/*
 * Feeds a ListView with chat conversations and reuses each inflated row through a
 * ConversationViewHolder stored as the row's tag. getView inflates a row only when no recycled
 * view is given, then bindConversation picks one of two contents. In greet mode, a conversation
 * where the current user is not the greeter and no relation exists is drawn as a summary greet
 * row, showing greetedCount and an unread count derived from the global total. Every other
 * conversation shows its nickname, avatar, unread badge, relative time, last-message preview and
 * an optional feed image. updateConversations refills the same list in place and redraws.
 */
package com.evralin.shaihei.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Conversation;
import com.evralin.shaihei.models.Greet;
import com.evralin.shaihei.models.collectors.Conversations;
import com.evralin.shaihei.util.TimeFormatter;
import com.evralin.shaihei.view.GJImageView;
import com.evralin.shaihei.view.JRGroupAvatarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表的Adapter
 */
public class ConversationAdapter extends BaseAdapter {

	/**
	 * Caches a row's child views so binding does not repeat findViewById on every scroll;
	 * inflateItemView fills the fields once per inflated row.
	 */
	class ConversationViewHolder {

		JRGroupAvatarView avatarContainer;
		TextView nameView;
		TextView timeView;
		TextView messageView;
		TextView unreadCountView;
		TextView unreadGreetCountView;
		TextView recentPersonNameView;
		GJImageView greetFeedImage;
	}

	/**
	 * The caller's list instance is kept, and updateConversations later clears and refills it in
	 * place, so it must be non-null there; getCount treats null as zero rows.
	 */
	private List<Conversation> conversations;
	private Context context;
	/**
	 * When false, isGreetItem is always false, so every row is bound as an ordinary conversation.
	 */
	private boolean greetMode;
	/**
	 * Formatted into the greet row's title; each updateConversations call replaces it.
	 */
	private int greetedCount;

	public ConversationAdapter(Context context,
			List<Conversation> conversations, boolean greetMode,
			int greetedCount) {
		this.conversations = conversations;
		// Keeping the application context means the adapter holds no reference to a short-lived
		// activity; it is used only for inflation and string lookup.
		this.context = context.getApplicationContext();
		this.greetMode = greetMode;
		this.greetedCount = greetedCount;
	}

	@Override
	public int getCount() {
		return (null == conversations ? 0 : conversations.size());
	}

	@Override
	public Object getItem(int position) {
		return conversations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = inflateItemView(parent);
		}

		// Every view this adapter returns comes from inflateItemView, so its tag is a
		// ConversationViewHolder when the ListView recycles it.
		bindConversation(position, (ConversationViewHolder) convertView.getTag());

		return convertView;
	}

	private View inflateItemView(ViewGroup parent) {
		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.list_item_conversation, parent, false);

		ConversationViewHolder holder = new ConversationViewHolder();
		holder.avatarContainer = (JRGroupAvatarView) view
				.findViewById(R.id.avatar_container);
		holder.nameView = (TextView) view.findViewById(R.id.name);
		holder.messageView = (TextView) view.findViewById(R.id.message);
		holder.timeView = (TextView) view.findViewById(R.id.time);
		holder.unreadCountView = (TextView) view
				.findViewById(R.id.unread_count);
		holder.unreadGreetCountView = (TextView) view
				.findViewById(R.id.unread_greet_count);
		holder.recentPersonNameView = (TextView) view
				.findViewById(R.id.recent_msg_person_name);
		holder.greetFeedImage = (GJImageView) view
				.findViewById(R.id.greet_feed_img);
		holder.greetFeedImage.setStubImage(R.drawable.imagedefault);

		view.setTag(holder);

		return view;
	}

	private void bindConversation(int position, ConversationViewHolder holder) {
		Conversation conversation = conversations.get(position);
		// Greet rows ignore the conversation's own name, avatar and time and show summary content
		// instead.
		if (isGreetItem(conversation)) {
			bindGreetItem(conversation, holder);
		} else {
			Greet greet = conversation.getGreet();

			// setup name
			holder.nameView.setText(conversation.getChatListNickname());
			holder.avatarContainer.showGreet(greet);

			// Both badges are reset first because a recycled row may still show a count from an
			// earlier conversation or greet row; only the plain badge is shown again, and only
			// when the count is above zero.
			holder.unreadCountView.setVisibility(View.GONE);
			holder.unreadGreetCountView.setVisibility(View.GONE);

			// unread message count
			int unreadMsgCount = conversation.getUnReadMsgCount();
			if (unreadMsgCount > 0) {
				holder.unreadCountView.setText("" + unreadMsgCount);
				holder.unreadCountView.setVisibility(View.VISIBLE);
			}

			EMMessage lastMsg = conversation.getLastEMMessage();
			long timestamp = conversation.getWrapTimeStamp();
			// A zero timestamp hides the time label instead of formatting time zero.
			if (timestamp != 0) {
				holder.timeView.setText(TimeFormatter.formatRelativeTime(timestamp));
				holder.timeView.setVisibility(View.VISIBLE);
			} else {
				holder.timeView.setVisibility(View.GONE);
			}

			// The text is cleared explicitly so a recycled row does not keep the previous
			// conversation's preview.
			if (lastMsg == null) {
				holder.recentPersonNameView.setText("");
				holder.messageView.setText("");
			} else {
				bindSender(holder, conversation, lastMsg);
				bindMessageBody(holder, lastMsg.getBody());
			}

			// INVISIBLE rather than GONE keeps the image's space, so the row layout does not shift
			// between conversations with and without an attached image.
			if (TextUtils.isEmpty(conversation.getAttachedFeedImg())) {
				holder.greetFeedImage.setVisibility(View.INVISIBLE);
			} else {
				holder.greetFeedImage.setVisibility(View.VISIBLE);
				holder.greetFeedImage.loadImage(conversation.getAttachedFeedImg());
			}
		}
	}

	public boolean isGreetItem(Conversation conversation) {
		// True only when all three conditions hold: greet mode is on, the current user did not
		// send the greeting, and no relation is established yet.
		return !conversation.isCurrentUserGreeter()
				&& !conversation.isRelationEstablished() && greetMode;
	}

	private void bindSender(ConversationViewHolder holder,
			Conversation conversation, EMMessage message) {
		String sender = conversation.getNicknameByMessage(message);
		// An empty or null sender gets no suffix, so no lone colon appears; "nick" becomes
		// "nick：".
		if (!TextUtils.isEmpty(sender)) {
			sender = sender + "：";
		}
		holder.recentPersonNameView.setText(sender);
	}

	private void bindMessageBody(ConversationViewHolder holder,
			MessageBody body) {
		// Body types not listed here leave messageView's text as it was.
		if (body instanceof TextMessageBody) {
			TextMessageBody textBody = (TextMessageBody) body;
			holder.messageView.setText(textBody.getMessage());
		} else if (body instanceof ImageMessageBody) {
			holder.messageView.setText(R.string.chat_content_image);
		} else if (body instanceof VideoMessageBody) {
			holder.messageView.setText(R.string.chat_content_video);
		} else if (body instanceof LocationMessageBody) {
			holder.messageView.setText(R.string.chat_content_location);
		} else if (body instanceof VoiceMessageBody) {
			holder.messageView.setText(R.string.chat_content_voice);
		}
	}

	private void bindGreetItem(Conversation conversation,
			ConversationViewHolder holder) {
		// The per-conversation parts are hidden because this row stands for all pending greetings
		// rather than one chat.
		holder.unreadCountView.setVisibility(View.GONE);
		holder.timeView.setVisibility(View.GONE);
		holder.greetFeedImage.setVisibility(View.INVISIBLE);
		holder.avatarContainer.showSingleAvatar();
		holder.avatarContainer.getSingleAvatarView().setImageResource(
				R.drawable.hi);

		String greetedText = context.getString(R.string.txt_greeted_num);
		holder.nameView
				.setText(String.format(greetedText, greetedCount));

		EMMessage lastMsg = conversation.getLastEMMessage();
		if (lastMsg == null) {
			holder.recentPersonNameView.setText("");
			holder.messageView.setText("");
		} else {
			bindSender(holder, conversation, lastMsg);
			MessageBody body = conversation.getLastEMMessage().getBody();
			bindMessageBody(holder, body);
		}

		// The count is derived as the global unread total minus the unread counts of this list's
		// non-greet rows. For example, a total of 9 with non-greet rows holding 3 and 2 gives 4; a
		// result of zero or less hides the badge.
		int unreadCount = Conversations.getInstance().getTotalUnreadCount()
				- countUnreadMessages();
		if (unreadCount > 0) {
			holder.unreadGreetCountView.setVisibility(View.VISIBLE);
			holder.unreadGreetCountView.setText("" + unreadCount);
		} else {
			holder.unreadGreetCountView.setVisibility(View.GONE);
		}
	}

	private int countUnreadMessages() {
		int count = 0;

		if (null != conversations) {
			for (Conversation conversation : conversations) {
				if (!isGreetItem(conversation)) {
					count += conversation.getUnReadMsgCount();
				}
			}
		}

		return count;
	}

	/**
	 * The shared list is cleared and refilled rather than reassigned, so holders of the original
	 * list see the new contents; a null array leaves the list empty.
	 */
	public void updateConversations(final ArrayList<Conversation> array,
			int greetedCount) {
		conversations.clear();
		if (null != array) {
			conversations.addAll(array);
		}

		this.greetedCount = greetedCount;

		// This call must follow the list change so the ListView queries getCount again and rebinds
		// its rows.
		super.notifyDataSetChanged();
	}
}
