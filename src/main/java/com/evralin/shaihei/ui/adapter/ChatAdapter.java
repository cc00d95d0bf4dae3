/*
 * Keeps the conversation's messages in a list that MessageHandler reloads, and draws each one with
 * one of three row layouts chosen by getItemViewType. getView binds the avatar and name, then the
 * one content view for the message's type, then, for messages this user sent, their send status.
 * That status step may start a send, a progress Timer or a resend listener. Timers are kept per
 * message id, so a row redrawn while scrolling does not start a second poller. release cancels
 * them all and nulls the activity, after which the click listeners and status updates do nothing.
 */
package com.evralin.shaihei.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Conversation;
import com.evralin.shaihei.ui.chat.ChatActivity;
import com.evralin.shaihei.ui.chat.MapActivity;
import com.evralin.shaihei.ui.chat.ShowBitImageActivity_;
import com.evralin.shaihei.ui.chat.ShowVideoActivity;
import com.evralin.shaihei.ui.chat.VoiceMessagePlayer;
import com.evralin.shaihei.view.GJImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 聊天页面的消息列表。Rows are drawn on the side given by the conversation (a hint row in the
 * middle). A sent row shows its send state: a spinner while sending (image and video with a
 * percentage, polled by a Timer), a resend button after a failure. All view work happens on the
 * UI thread through MessageHandler.
 */
public class ChatAdapter extends BaseAdapter {

	/**
	 * These values index the recycled row kinds and must stay within 0 to getViewTypeCount() - 1,
	 * that is 0–2.
	 */
	private static final int TYPE_SENT = 0;
	private static final int TYPE_RECEIVED = 1;
	private static final int TYPE_HINT = 2;

	/**
	 * Caches a row's child views; hint rows fill only textView, so every other field is null in
	 * them.
	 */
	static class MessageViewHolder {
		GJImageView avatarView;
		TextView nameView;
		TextView textView;
		GJImageView imageView;
		View voiceView;
		ImageView voiceIcon;
		TextView voiceLengthView;
		ImageView voiceUnreadView;
		View videoView;
		GJImageView videoThumbView;
		TextView videoLengthView;
		TextView locationView;
		View progressView;
		TextView progressText;
		View failureView;
	}

	/**
	 * Set to null by release; listeners and status updates check it before use.
	 */
	Activity activity;
	Conversation conversation;
	/**
	 * Starts empty, so the list shows no rows until the first refresh.
	 */
	List<EMMessage> messages = new ArrayList<EMMessage>();
	private final MessageHandler handler;
	/** One progress poller per message id, cancelled by release. */
	private final Map<String, Timer> timers = new HashMap<String, Timer>();

	public ChatAdapter(ChatActivity activity, Conversation conversation) {
		this.activity = activity;
		this.conversation = conversation;
		handler = new MessageHandler(this);
	}

	/** Reloads the messages and marks them read. */
	public void refresh() {
		// Code 0 is the reload step shared by all three refresh methods.
		handler.sendEmptyMessage(0);
	}

	/** Reloads, then scrolls to the newest message. */
	public void refreshSelectLast() {
		handler.sendEmptyMessage(0);
		// Posted after 0 on the same handler, so the scroll runs once the reload is done.
		handler.sendEmptyMessage(1);
	}

	/** Reloads, then scrolls to position. */
	public void refreshAndSelect(int position) {
		handler.sendEmptyMessage(0);
		android.os.Message message = handler.obtainMessage(2);
		// The position travels in arg1; for example, refreshAndSelect(5) posts 0 and then 2 with
		// arg1 = 5.
		message.arg1 = position;
		handler.sendMessage(message);
	}

	/**
	 * Cancelling a Timer stops its future runs, but a task already running may still finish.
	 */
	public void release() {
		activity = null;
		for (Timer timer : timers.values()) {
			timer.cancel();
		}
		timers.clear();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the three TYPE_ constants.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		EMMessage message = messages.get(position);
		if (isHint(message)) {
			return TYPE_HINT;
		}
		// The side comes from the conversation, which may differ from message.direct; getView
		// checks direct again before touching the send state.
		return conversation.getWrapDirectByMessage(message) == EMMessage.Direct.SEND ? TYPE_SENT : TYPE_RECEIVED;
	}

	private boolean isHint(EMMessage message) {
		// A message without the hint attribute gets the empty default and is drawn as a normal
		// row.
		return !TextUtils.isEmpty(message.getStringAttribute(Conversation.ATTRIBUTE_HINT, ""));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EMMessage message = messages.get(position);
		int type = getItemViewType(position);
		// A recycled view always comes from the same type, so its holder matches the layout.
		if (convertView == null) {
			convertView = inflateRow(type, parent);
		}
		MessageViewHolder holder = (MessageViewHolder) convertView.getTag();
		if (type == TYPE_HINT) {
			// Hint rows return early because their holder has no avatar or content views.
			bindHint(message, holder);
			return convertView;
		}

		holder.avatarView.loadImage(conversation.getAvatarUrlByMessage(message));
		String nickname = conversation.getNicknameByMessage(message);
		holder.nameView.setText(nickname);
		// An empty nickname hides the name line instead of leaving a blank gap.
		holder.nameView.setVisibility(TextUtils.isEmpty(nickname) ? View.GONE : View.VISIBLE);
		bindContent(message, holder);

		// Only the sent side has the send state views; a message the user sent is always there.
		if (type == TYPE_SENT) {
			// These are reset first because a recycled row still shows the previous message's send
			// state.
			holder.progressView.setVisibility(View.GONE);
			holder.progressText.setVisibility(View.GONE);
			holder.failureView.setVisibility(View.GONE);
			if (message.direct == EMMessage.Direct.SEND) {
				bindSendStatus(message, holder);
			}
		}
		return convertView;
	}

	private View inflateRow(int type, ViewGroup parent) {
		int layout = type == TYPE_HINT ? R.layout.row_chat_hint
				: (type == TYPE_SENT ? R.layout.row_chat_sent : R.layout.row_chat_received);
		// Uses activity without a null check, so getView must not run after release.
		View view = activity.getLayoutInflater().inflate(layout, parent, false);
		MessageViewHolder holder = new MessageViewHolder();
		holder.textView = (TextView) view.findViewById(R.id.chat_text);
		if (type != TYPE_HINT) {
			holder.avatarView = (GJImageView) view.findViewById(R.id.chat_avatar);
			holder.avatarView.setStubImage(R.drawable.mandefault);
			holder.nameView = (TextView) view.findViewById(R.id.chat_name);
			holder.imageView = (GJImageView) view.findViewById(R.id.chat_image);
			holder.imageView.setStubImage(R.drawable.imagedefault);
			holder.voiceView = view.findViewById(R.id.chat_voice);
			holder.voiceIcon = (ImageView) view.findViewById(R.id.chat_voice_icon);
			holder.voiceLengthView = (TextView) view.findViewById(R.id.chat_voice_length);
			holder.voiceUnreadView = (ImageView) view.findViewById(R.id.chat_voice_unread);
			holder.videoView = view.findViewById(R.id.chat_video);
			holder.videoThumbView = (GJImageView) view.findViewById(R.id.chat_video_thumb);
			holder.videoLengthView = (TextView) view.findViewById(R.id.chat_video_length);
			holder.locationView = (TextView) view.findViewById(R.id.chat_location);
			holder.progressView = view.findViewById(R.id.chat_progress);
			holder.progressText = (TextView) view.findViewById(R.id.chat_progress_text);
			holder.failureView = view.findViewById(R.id.chat_failure);
		}
		view.setTag(holder);
		return view;
	}

	/**
	 * Hint rows are plain text; an invite hint opens the invite screen and a hurry hint invites the
	 * last person again.
	 */
	private void bindHint(EMMessage message, MessageViewHolder holder) {
		String text = ((TextMessageBody) message.getBody()).getMessage();
		String hintType = message.getStringAttribute(Conversation.ATTRIBUTE_HINT, "");
		// Any other hint type stays plain text.
		ClickableSpan span = null;
		if (TextUtils.equals(hintType, Conversation.TYPE_HINT_INVITE)) {
			span = new InviteSpan(this);
		} else if (TextUtils.equals(hintType, Conversation.TYPE_HINT_HURRY)) {
			span = new ReinviteSpan(this);
		}
		if (span == null) {
			holder.textView.setText(text);
			// Cleared so that a recycled row which once held a clickable hint stops handling link
			// taps.
			holder.textView.setMovementMethod(null);
		} else {
			SpannableString spannable = new SpannableString(text);
			// The span covers the whole text, for example 0 to 12 for a 12-character hint, so a
			// tap anywhere on the text triggers it.
			spannable.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.textView.setText(spannable);
			holder.textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	private void bindContent(EMMessage message, MessageViewHolder holder) {
		// Every content view is hidden first, so a recycled row shows only the one for this
		// message's type.
		holder.textView.setVisibility(View.GONE);
		holder.imageView.setVisibility(View.GONE);
		holder.voiceView.setVisibility(View.GONE);
		holder.videoView.setVisibility(View.GONE);
		holder.locationView.setVisibility(View.GONE);
		// The unread view may be missing from this layout, so findViewById can have returned null.
		if (holder.voiceUnreadView != null) {
			holder.voiceUnreadView.setVisibility(View.INVISIBLE);
		}
		switch (message.getType()) {
		case IMAGE:
			ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
			// A sent picture is shown from its file, a received one from its thumbnail.
			String imagePath = message.direct == EMMessage.Direct.SEND ? Uri.fromFile(new File(imageBody.getLocalUrl())).toString()
					: imageBody.getRemoteUrl();
			// A sent image shows and opens its local file Uri; a received one shows the thumbnail
			// but opens the remote URL when tapped.
			holder.imageView.setVisibility(View.VISIBLE);
			holder.imageView.loadImage(message.direct == EMMessage.Direct.SEND ? imagePath : imageBody.getThumbnailUrl());
			holder.imageView.setOnClickListener(new ImageClickListener(imagePath));
			break;
		case VOICE:
			VoiceMessageBody voiceBody = (VoiceMessageBody) message.getBody();
			holder.voiceView.setVisibility(View.VISIBLE);
			// For example, a length of 7 shows as 7 followed by a double quote.
			holder.voiceLengthView.setText(voiceBody.getLength() + "\"");
			holder.voiceIcon.setImageResource(message.direct == EMMessage.Direct.RECEIVE ? R.drawable.chat_receiver_audio_playing_full
					: R.drawable.chat_sender_audio_playing_full);
			if (holder.voiceUnreadView != null && message.direct == EMMessage.Direct.RECEIVE && !message.isListened()) {
				holder.voiceUnreadView.setVisibility(View.VISIBLE);
			}
			// A new player listener is made on every bind and given this row's icon and unread
			// view.
			holder.voiceView.setOnClickListener(new VoiceMessagePlayer(message, holder.voiceIcon, holder.voiceUnreadView, this, activity,
					conversation.getReceivedTarget()));
			break;
		case VIDEO:
			VideoMessageBody videoBody = (VideoMessageBody) message.getBody();
			holder.videoView.setVisibility(View.VISIBLE);
			// The video thumbnail is always read from its local file, whichever side sent the
			// message.
			holder.videoThumbView.loadImage(Uri.fromFile(new File(videoBody.getLocalThumb())).toString());
			holder.videoLengthView.setText(videoBody.getLength() + "\"");
			holder.videoView.setOnClickListener(new VideoClickListener(videoBody));
			break;
		case LOCATION:
			LocationMessageBody locationBody = (LocationMessageBody) message.getBody();
			holder.locationView.setVisibility(View.VISIBLE);
			holder.locationView.setText(locationBody.getAddress());
			holder.locationView.setOnClickListener(new LocationClickListener(locationBody));
			break;
		// Every other type, text included, is drawn as text, and the cast assumes a
		// TextMessageBody.
		default:
			holder.textView.setVisibility(View.VISIBLE);
			holder.textView.setText(((TextMessageBody) message.getBody()).getMessage());
			break;
		}
	}

	private void bindSendStatus(EMMessage message, MessageViewHolder holder) {
		// The resend listener is attached for every status but is only visible after FAIL.
		holder.failureView.setOnClickListener(new ResendClickListener(this, message, holder));
		// For example, an INPROGRESS image shows the spinner and starts polling, while an
		// INPROGRESS text message only shows the spinner.
		switch (message.status) {
		case SUCCESS:
			break;
		case FAIL:
			holder.failureView.setVisibility(View.VISIBLE);
			break;
		case INPROGRESS:
			holder.progressView.setVisibility(View.VISIBLE);
			if (message.getType() == EMMessage.Type.IMAGE || message.getType() == EMMessage.Type.VIDEO) {
				pollProgress(message, holder);
			}
			break;
		default:
			// A message that was never sent is sent now.
			holder.progressView.setVisibility(View.VISIBLE);
			// Images get ImageSendCallback; every other type gets SendStatusCallback.
			EMCallBack callback = message.getType() == EMMessage.Type.IMAGE ? new ImageSendCallback(this, message, holder)
					: new SendStatusCallback(this, holder);
			EMChatManager.getInstance().sendMessage(message, callback);
			break;
		}
	}

	private void pollProgress(EMMessage message, MessageViewHolder holder) {
		// One poller per message id, so a row redrawn while it is still sending keeps the running
		// Timer.
		if (timers.containsKey(message.getMsgId())) {
			return;
		}
		Timer timer = new Timer();
		timers.put(message.getMsgId(), timer);
		TimerTask task = message.getType() == EMMessage.Type.IMAGE ? new ImageProgressTimerTask(this, holder, message, timer)
				: new SendProgressTimerTask(this, holder, message, timer);
		// Runs at once and then every 500 ms; each task is given its own Timer.
		timer.schedule(task, 0, 500);
	}

	/** Called by ResendCallback on the chat SDK's thread. */
	void updateSendStatus(EMMessage message, MessageViewHolder holder) {
		if (activity != null) {
			// Switches to the UI thread; once release has run, the update is dropped.
			activity.runOnUiThread(new SendFailureUpdater(this, message, holder));
		}
	}

	void resendMessage(EMMessage message, MessageViewHolder holder) {
		if (activity == null) {
			return;
		}
		// Going back to CREATE removes the FAIL state. Dropping the map entry lets a later
		// INPROGRESS bind start a new poller, since pollProgress skips ids already present.
		message.status = EMMessage.Status.CREATE;
		timers.remove(message.getMsgId());
		conversation.sendMessage(activity.getApplicationContext(), message, new ResendCallback(this, message, holder));
		// Redraws the list so that the row leaves its failure state.
		refresh();
	}

	private class ImageClickListener implements View.OnClickListener {
		final String imagePath;

		ImageClickListener(String imagePath) {
			this.imagePath = imagePath;
		}

		@Override
		public void onClick(View v) {
			// After release a tap does nothing.
			if (activity != null) {
				Intent intent = new Intent(activity, ShowBitImageActivity_.class);
				intent.putExtra("imagePath", imagePath);
				activity.startActivity(intent);
			}
		}
	}

	private class VideoClickListener implements View.OnClickListener {
		final VideoMessageBody body;

		VideoClickListener(VideoMessageBody body) {
			this.body = body;
		}

		@Override
		public void onClick(View v) {
			if (activity != null) {
				Intent intent = new Intent(activity, ShowVideoActivity.class);
				// Both the local path and the remote URL are passed to the video screen.
				intent.putExtra(ShowVideoActivity.EXTRA_LOCAL_PATH, body.getLocalUrl());
				intent.putExtra(ShowVideoActivity.EXTRA_REMOTE_URL, body.getRemoteUrl());
				activity.startActivity(intent);
			}
		}
	}

	private class LocationClickListener implements View.OnClickListener {
		final LocationMessageBody body;

		LocationClickListener(LocationMessageBody body) {
			this.body = body;
		}

		@Override
		public void onClick(View v) {
			if (activity != null) {
				// The location's coordinates and address are handed over as three separate extras.
				Intent intent = new Intent(activity, MapActivity.class);
				intent.putExtra(MapActivity.LATITUDE_EXTRA, body.getLatitude());
				intent.putExtra(MapActivity.LONGITUDE_EXTRA, body.getLongitude());
				intent.putExtra(MapActivity.ADDRESS_EXTRA, body.getAddress());
				activity.startActivity(intent);
			}
		}
	}
}
