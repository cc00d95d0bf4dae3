/*
 * Supplies the rows of a comment list. getView reuses a recycled row or builds one in
 * createItemView, which caches the child views in a CommentViewHolder stored as the row's tag, and
 * bindView then fills that holder from the comment at the position. The showFeedImage flag is
 * fixed at construction and decides whether replies get an "@nickname" prefix, whether the
 * commented feed's image is shown, which analytics event an avatar tap records, and how isEmpty
 * answers. Tapping an avatar opens PersonalActivity for the Person stored on the avatar's tag. The
 * add, clear and remove methods change the list in place and none of them calls
 * notifyDataSetChanged.
 */
package com.evralin.shaihei.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Comment;
import com.evralin.shaihei.models.Person;
import com.evralin.shaihei.ui.personal.PersonalActivity;
import com.evralin.shaihei.util.TimeFormatter;
import com.evralin.shaihei.view.GJImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Held by reference, so the add, clear and remove methods also change the list the caller
	 * passed in; it may be null, which getCount reports as zero rows.
	 */
	private List<Comment> comments;

	private LayoutInflater inflater;

	private boolean showFeedImage = false;

    /**
     * Held weakly so the adapter does not keep the activity reachable; onClick returns early once
     * it has been collected.
     */
    private WeakReference<Activity> activityRef;

	@Override
	public Object getItem(int i) {
		return getCommentAt(i);
	}

	public CommentListAdapter(Activity activity, List<Comment> comments) {
		this(activity, comments, false);
	}

	public CommentListAdapter(Activity activity, List<Comment> comments, boolean showFeedImage) {
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.comments = comments;

		this.showFeedImage = showFeedImage;

        activityRef = new WeakReference<Activity>(activity);
	}

	@Override
	public int getCount() {
		return (comments == null) ? 0 : comments.size();
	}

	public Comment getCommentAt(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Only a missing row is inflated; a recycled row already carries its CommentViewHolder as
		// its tag, which the cast below depends on.
		if (convertView == null) {
			convertView = createItemView();
		}
		bindView(position, (CommentViewHolder) convertView.getTag(), convertView);
		return convertView;
	}

	private View createItemView() {
		View convertView = inflater.inflate(R.layout.list_item_feed_detail_comment, null);
		CommentViewHolder holder = new CommentViewHolder();
		holder.avatar = (GJImageView) convertView.findViewById(R.id.comment_user_avatar);
		holder.content = (TextView) convertView.findViewById(R.id.comment_content);
		holder.time = (TextView) convertView.findViewById(R.id.time);
		holder.nickName = (TextView) convertView.findViewById(R.id.user_nick_name);
		holder.feedImage = (GJImageView) convertView.findViewById(R.id.commented_feed_img);

		holder.avatar.setStubImage(R.drawable.mandefault);
		holder.feedImage.setStubImage(R.drawable.imagedefault);
		
		// This one adapter listens to every avatar; onClick finds the sender through the Person
		// that bindView puts on the avatar's tag.
		holder.avatar.setOnClickListener(this);

		convertView.setTag(holder);
		return convertView;
	}

	private void bindView(int position, CommentViewHolder holder, View convertView) {

		Comment comment = comments.get(position);

		// A comment with no sender gets a blank row, and clearing the avatar tag makes onClick's
		// null check skip navigation for a recycled row.
		if (comment.getSender() == null) {
			holder.avatar.setVisibility(View.INVISIBLE);
			holder.avatar.setTag(null);
			holder.nickName.setText("");
			holder.content.setText("");
			holder.time.setText("");
			return;
		}

		holder.avatar.setVisibility(View.VISIBLE);
		holder.avatar.loadImage(comment.getSender().getAvatarUrl());
		holder.avatar.setTag(comment.getSender());
		holder.nickName.setText(comment.getSender().getNickname());

		String text = comment.getContent();
		// Example: a reply with content "nice" to a user named Ann shows "@Ann nice"; in
		// feed-image mode the text stays "nice".
		if (comment.isReplyToComment() && !showFeedImage) {
			text = "@" + comment.getAtWhom().getNickname() + " " + text;
		}
		holder.content.setText(text);

		holder.time.setText(TimeFormatter.formatRelativeString(comment.getDate()));
		if (showFeedImage) {
			holder.feedImage.loadImage(comment.getAccociatedFeed().getImgUrl());
			holder.feedImage.setVisibility(View.VISIBLE);
		}

		// The background depends on position only when there are at least two rows: with 3 rows,
		// position 0 gets the top-rounded shape, 1 plain white, 2 the bottom-rounded shape. A
		// single row keeps whatever background it already had.
		if (getCount() > 1) {
			if (position == 0) {
				convertView.setBackgroundResource(R.drawable.common_top_round_bg);
			} else if (position == getCount() - 1) {
				convertView.setBackgroundResource(R.drawable.common_bottom_round_bg);
			} else {
				convertView.setBackgroundResource(R.color.common_white);
			}
		}
	}

	@Override
	public boolean isEmpty() {
		// In feed-image mode emptiness follows BaseAdapter, which is getCount() == 0; otherwise
		// the adapter always reports non-empty, so an AdapterView never shows its empty view for
		// it.
		return showFeedImage ? super.isEmpty() : false;
	}

	/**
	 * Creates the list on first use if it is null; a null argument is ignored.
	 */
	public void addComments(List<Comment> comments) {
		if (comments != null) {
			if (this.comments == null) {
				this.comments = new ArrayList<Comment>();
			}
			this.comments.addAll(comments);
		}
	}

	public void addComment(Comment comment) {
		if (comment != null) {
			if (this.comments == null) {
				this.comments = new ArrayList<Comment>();
			}
			this.comments.add(comment);
		}
	}

	public void clearComments() {
		if (comments != null) {
			comments.clear();
		}
	}

	/**
	 * List.remove(Object) drops only the first element equal to the given comment.
	 */
	public void removeComment(Comment comment) {
		if (comments != null && !comments.isEmpty()) {
			comments.remove(comment);
		}
	}

	class CommentViewHolder {
		GJImageView avatar;
		TextView nickName;
		TextView content;
		TextView time;
		GJImageView feedImage;
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_user_avatar:
            	// The activity may already be collected, and both the analytics call and the
            	// navigation need it.
            	if (activityRef == null || activityRef.get() == null) {
					return;
				}
            	if (!showFeedImage) {
					com.umeng.analytics.MobclickAgent.onEvent(activityRef.get().getApplicationContext(), "feedDetail_avatar_click");
				} else {
					com.umeng.analytics.MobclickAgent.onEvent(activityRef.get().getApplicationContext(), "newCommend_avatar_click");
				}
                // 跳转到presenter个人页面
                Person p = (Person) v.getTag();
                if (p != null) {
                	Intent intent = new Intent(activityRef.get(), PersonalActivity.class);
                	intent.putExtra("presenter", p);
                    activityRef.get().startActivity(intent);
				}
                break;
        }
	}
}
