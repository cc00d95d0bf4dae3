/*
 * Notice-detail screen that lists related comments. It gives the base activity a RelatedComments
 * collector, a comment list adapter over its own list, a footer, and an empty-state text. Tapping
 * a comment opens the feed detail screen for that comment's associated feed.
 */
package com.evralin.shaihei.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Comment;
import com.evralin.shaihei.models.collectors.DistinctCollector;
import com.evralin.shaihei.models.collectors.RelatedComments;
import com.evralin.shaihei.ui.adapter.CommentListAdapter;
import com.evralin.shaihei.ui.feed.FeedDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class RelatedCommentsActivity extends BaseNoticeDetailActivity {

	private List<Comment> comments;
	
	private CommentListAdapter adapter2;
	private RelatedComments relatedComments;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setTitle(R.string.title_related_comments);
        }
	        
		// The action bar title is set before the comment list is created for this screen.
		this.comments = new ArrayList<Comment>();
	}
	
	@Override
	protected DistinctCollector createCollector() {
		// Created on first request and cached, so every call returns the same collector.
		if(relatedComments == null) {
			relatedComments = new RelatedComments();
		}
		return relatedComments;
	}

	@Override
	protected boolean shouldShowFooter() {
		return true;
	}

	@Override
	protected BaseAdapter createAdapter() {
		if(adapter2 == null) {
			// The list is created here too if createAdapter is called before onCreate assigns it.
			if(comments == null) {
				comments = new ArrayList<Comment>();
			}
			// The adapter is built once and wraps comments, the same list getItemList returns once
			// onCreate has run.
			adapter2 = new CommentListAdapter(this, comments, true);
		}
		return adapter2;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Comment comment = (Comment) parent.getAdapter().getItem(position);
		// A null item for the tapped position means the click does nothing, including no analytics
		// event.
		if(comment != null) {
			com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(),"newCommend_cell_click");
			Intent intent = new Intent(this, FeedDetailActivity.class);
			// The feed passed under the key "feed" comes from the comment itself, not from a
			// separate lookup.
			intent.putExtra("feed", comment.getAccociatedFeed());
			startActivity(intent);
		}
	}

	@Override
	protected int getEmptyTextRes() {
		return R.string.empty_related_comments;
	}

	@Override
	protected List getItemList() {
		return comments;
	}

}
