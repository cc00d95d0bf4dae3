/*
 * Bridge handler that receives a list position as a string and looks up the attitude record at
 * that index in the fragment's records. It then opens the feed detail screen for that record's
 * associated feed.
 */
package com.evralin.shaihei.ui.personal;

import android.content.Intent;

import com.xg.webview.bridge.BridgeCallback;
import com.xg.webview.bridge.BridgeHandler;
import com.evralin.shaihei.models.AttitudeRecord;
import com.evralin.shaihei.models.Feed;
import com.evralin.shaihei.ui.feed.FeedDetailActivity;

class AttitudeFeedOpener implements BridgeHandler {
	
	final AttitudeListActivity.AttitudeListFragment fragment;
	
	AttitudeFeedOpener(AttitudeListActivity.AttitudeListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void handle(String str, BridgeCallback callback) {
		// The string must parse as a decimal int and be a valid index into the records, or
		// parseInt or get throws.
		int pos = Integer.parseInt(str);
		
		Feed feed = ((AttitudeRecord)fragment.records.getItems().get(pos)).getAssociatedFeed();
		 
		Intent intent = new Intent(fragment.getActivity(), FeedDetailActivity.class);
		intent.putExtra("feed", feed);
		fragment.startActivity(intent);
	}
}
