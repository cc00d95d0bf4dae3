/*
 * Backs a ListView with one row per feed, reusing the notice-detail row layout. Each row shows the
 * presenter's avatar and nickname, a relative time, the feed text and the feed image. getView
 * recycles a row when it gets one and otherwise builds it in createView, which stores a ViewHolder
 * as the row's tag. bindView fills that holder from the feed at the position.
 */
package com.evralin.shaihei.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Feed;
import com.evralin.shaihei.util.TimeFormatter;
import com.evralin.shaihei.view.GJImageView;

import java.util.List;

public class FeedListAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private List<Feed> feeds;

    public FeedListAdapter(Context context, List<Feed> feeds) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.feeds = feeds;
    }

    @Override
    public int getCount() {
        // A null feed list is treated as empty, so the list shows no rows instead of failing.
        return feeds == null ? 0 : feeds.size();
    }

    @Override
    public Feed getItem(int position) {
        return feeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes when earlier items are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
            v = createView(parent);
        } else {
            v = convertView;
        }

        // The tag read here was set in createView. Any convertView passed in must therefore be a
        // row this adapter built.
        bindView((ViewHolder) v.getTag(), position);
        return v;
    }

    private View createView(ViewGroup parent) {
        View v = inflater.inflate(R.layout.list_item_notice_detail, parent, false);

        ViewHolder holder = new ViewHolder();
        holder.avatar = (GJImageView) v.findViewById(R.id.user_avatar);
        holder.content = (TextView) v.findViewById(R.id.content);
        holder.time = (TextView) v.findViewById(R.id.time);
        holder.nickname = (TextView) v.findViewById(R.id.user_nick_name);
        holder.feedImage  = (GJImageView) v.findViewById(R.id.feed_img);

        // Placeholders shown until the avatar and feed image load.
        holder.avatar.setStubImage(R.drawable.mandefault);
        holder.feedImage.setStubImage(R.drawable.imagedefault);
        v.setTag(holder);
        return v;
    }

    private void bindView(ViewHolder holder, int position) {
        Feed feed = getItem(position);
        holder.time.setText(TimeFormatter.formatRelativeString(feed.getDate()));
        holder.nickname.setText(feed.getPresenter().getNickname());
        // Unlike the attitude rows, the content line carries the feed's own text.
        holder.content.setText(feed.getContent());
        holder.avatar.loadImage(feed.getPresenter().getAvatarUrl());
        holder.feedImage.loadImage(feed.getImgUrl());
    }

    private class ViewHolder {
        TextView nickname;
        GJImageView avatar;
        TextView content;
        TextView time;
        GJImageView feedImage;
    }
}
