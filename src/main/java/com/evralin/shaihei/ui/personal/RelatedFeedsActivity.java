/*
 * Notice-detail screen that lists related feeds. It gives the base activity a RelatedFeeds
 * collector, a feed list adapter over its own list, a footer, and an empty-state text. Tapping a
 * feed opens its detail screen.
 */
package com.evralin.shaihei.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Feed;
import com.evralin.shaihei.models.collectors.DistinctCollector;
import com.evralin.shaihei.models.collectors.RelatedFeeds;
import com.evralin.shaihei.ui.adapter.FeedListAdapter;
import com.evralin.shaihei.ui.feed.FeedDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class RelatedFeedsActivity extends BaseNoticeDetailActivity {
	private ArrayList<Feed> feeds;
	
	private RelatedFeeds relatedFeeds;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setTitle(R.string.title_related_feeds);
        }
		
	}
	
	@Override
	protected DistinctCollector createCollector() {
		// The collector is created on first request and cached, so every call returns the same
		// instance.
		if(relatedFeeds == null) {
			relatedFeeds = new RelatedFeeds();
		}
		return relatedFeeds;
	}

	@Override
	protected boolean shouldShowFooter() {
		return true;
	}

	@Override
	protected BaseAdapter createAdapter() {
		// The list is created only once. A new FeedListAdapter is built on every call, and each
		// one wraps that same list.
		if(feeds == null) {
			feeds = new ArrayList<Feed>();
		}
		return new FeedListAdapter(getApplicationContext(), feeds);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Feed feed = (Feed) parent.getAdapter().getItem(position);
		// A null item for the tapped position means nothing happens.
		if(feed != null) {
			com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(),"post_cell_click");
			Intent intent = new Intent(this, FeedDetailActivity.class);
			// prepareToSerialize is called on the feed just before it is put into the intent
			// extras.
			feed.prepareToSerialize();
			intent.putExtra("feed", feed);
			startActivity(intent);
		}
	}

	@Override
	protected int getEmptyTextRes() {
		return R.string.empty_related_feeds;
	}

	@Override
	protected List getItemList() {
		return feeds;
	}

}
