/*
 * Click handler for one voice message row that plays the message's local audio file and animates
 * the row's icon while it plays. onClick first stops whatever player is recorded in the static
 * currentPlayer, then plays the file directly for sent messages, plays the file for received
 * messages only once their download succeeded, or starts a FetchMessageTask when it failed. play()
 * routes audio to the speakerphone, registers a PlaybackCompletionListener and, for received
 * messages, sends a read receipt and hides the unread marker. stopPlayback restores the static
 * icon and refreshes the adapter, and is called both by the completion listener and by the next
 * click.
 */
package com.evralin.shaihei.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;
import com.umeng.analytics.MobclickAgent;
import com.evralin.shaihei.R;

import java.io.File;

public class VoiceMessagePlayer implements View.OnClickListener {

	
	VoiceMessageBody voiceBody;
	EMMessage message;
	ImageView unreadIndicator;
	ImageView voiceIcon;
	BaseAdapter adapter;
	Activity activity;
	private AnimationDrawable animation = null;

	MediaPlayer mediaPlayer = null;
	
	/**
	 * Shared by every instance, so at most one voice message is treated as playing at a time
	 * across the whole list.
	 */
	public static boolean isPlaying = false;
	/**
	 * Set in play() once the file is prepared; onClick uses it to stop the previous message before
	 * starting another.
	 */
	public static VoiceMessagePlayer currentPlayer = null;

    private EMMessage.ChatType chatType;
	
	public VoiceMessagePlayer(EMMessage message, ImageView voiceIcon,
			ImageView unreadIndicator, BaseAdapter adapter, Activity activity,
			String username) {
		this.message = message;
		voiceBody = (VoiceMessageBody) message.getBody();
		this.unreadIndicator = unreadIndicator;
		this.adapter = adapter;
		this.voiceIcon = voiceIcon;
		this.activity = activity;
		this.chatType = message.getChatType();
	}
	
	/**
	 * Resets the icon to the full-volume frame matching the message direction, stops the player if
	 * one exists, and notifies the adapter so rows redraw.
	 */
	public void stopPlayback(){
		// 停止语音播放，更改语音播放状态
		if (animation != null) {
			animation.stop();
		}
		if (message.direct == EMMessage.Direct.RECEIVE) {
			voiceIcon.setImageResource(R.drawable.chat_receiver_audio_playing_full);
		} else {
			voiceIcon.setImageResource(R.drawable.chat_sender_audio_playing_full);
		}
		// 停止并释放播放器
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		isPlaying = false;
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns without effect when the file at localPath does not exist; any exception from
	 * preparing or starting the player is printed and leaves isPlaying unchanged.
	 */
	public void play(String localPath){
		
		File file = new File(localPath);
		if (!file.exists()) {
			return;
		}
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		//播放时使用扬声器播放
		mediaPlayer = new MediaPlayer();
		// Normal mode with speakerphone on plays the clip aloud; the completion listener switches
		// the speakerphone back off.
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(true);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
		try {
			mediaPlayer.setDataSource(localPath);
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
			// Set only after prepare() succeeds, so a file that fails to load never marks this
			// player as current.
			isPlaying = true;
			currentPlayer = this;
			mediaPlayer.start();
			startAnimation();
			if (message.direct == EMMessage.Direct.RECEIVE) {
				// 更改为已读
				try {
					// The read receipt is sent once per message and not for group chats; if
					// sending throws, isAcked is reset so a later play retries it.
					if (!message.isAcked) {
						message.isAcked = true;
						// 告知对方已读这条消息
						if (chatType != EMMessage.ChatType.GroupChat)
							EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
					}
				} catch (Exception e) {
					message.isAcked = false;
				}
				// Marks the message listened only while its unread indicator is still visible, so
				// repeated plays do not call the SDK again.
				if (!message.isListened() && unreadIndicator != null && unreadIndicator.getVisibility() == View.VISIBLE) {
					// 隐藏自己未播放这条语音消息的标志
					unreadIndicator.setVisibility(View.INVISIBLE);
					EMChatManager.getInstance().setMessageListened(message);
				}
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放动画效果
	 * 
	 */
	private void startAnimation() {
		if (message.direct == EMMessage.Direct.RECEIVE) {
			voiceIcon.setImageResource(R.drawable.receiver_voice);
		} else {
			voiceIcon.setImageResource(R.drawable.sender_voice);
		}
		// Relies on the receiver_voice and sender_voice drawables being animation lists; the cast
		// would fail otherwise.
		animation = (AnimationDrawable) voiceIcon.getDrawable();
		animation.start();
	}
	
	@Override
	public void onClick(View v) {
		if(activity != null)
			MobclickAgent.onEvent(activity.getApplicationContext(),"chat_voice_read") ;
		// currentPlayer may belong to another row, so clicking a new message stops the old one
		// first.
		if (VoiceMessagePlayer.isPlaying) {
			currentPlayer.stopPlayback();
		}
		if (message.direct == EMMessage.Direct.SEND) {
            // 对于发送的语音,播放的话应该就是本地URL了.
			play(voiceBody.getLocalUrl());
		} else {
			// Received messages play only when the download succeeded and the file exists;
			// INPROGRESS does nothing, and FAIL schedules a background refetch.
			if (message.status == EMMessage.Status.SUCCESS) {
				File file = new File(voiceBody.getLocalUrl());
				if (file.exists() && file.isFile()) {
					play(voiceBody.getLocalUrl());
				}
			} else if (message.status == EMMessage.Status.INPROGRESS) {
			} else if (message.status == EMMessage.Status.FAIL) {
                // 读取失败再在后台读取一次
                FetchMessageTask task = new FetchMessageTask(this);
                task.execute();
			}
		}
	}
}
