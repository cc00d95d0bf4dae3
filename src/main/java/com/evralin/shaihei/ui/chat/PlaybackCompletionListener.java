/*
 * Completion callback for a voice player: when playback ends it turns the speakerphone off,
 * releases and clears the owner's MediaPlayer, then resets the owner's icon and playing state.
 */
package com.evralin.shaihei.ui.chat;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
	final VoiceMessagePlayer owner;
	
	PlaybackCompletionListener(VoiceMessagePlayer owner){
		this.owner = owner;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		((AudioManager)owner.activity.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(false);
		
		owner.mediaPlayer.release();
		// Cleared before stopPlayback so that method skips stop() and release() on the player
		// released just above.
		owner.mediaPlayer = null;
		owner.stopPlayback();
	}		
}
