/*
 * Background task that asks the chat SDK to fetch the owner's voice message again, then refreshes
 * the owner's list adapter on the UI thread once the call returns.
 */
package com.evralin.shaihei.ui.chat;

import android.os.AsyncTask;

import com.easemob.chat.EMChatManager;

class FetchMessageTask extends AsyncTask<Void, Void, Void>{
	
	final VoiceMessagePlayer owner;
	
	FetchMessageTask(VoiceMessagePlayer owner){
		this.owner = owner;
	}

	@Override
	protected Void doInBackground(Void... voidZ) {
		// 读取失败再在后台读取一次
		EMChatManager.getInstance().asyncFetchMessage(owner.message);
		return null;
	}
	
	@Override
	protected void onPostExecute(Void voidZ){
		super.onPostExecute(voidZ);
		// Runs on the UI thread after doInBackground, so the adapter can be touched here.
		owner.adapter.notifyDataSetChanged();
	}

}
