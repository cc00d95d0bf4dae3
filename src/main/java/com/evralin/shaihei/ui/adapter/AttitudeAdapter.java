/*
 * Backs a ListView with one row per attitude record. Each row shows the sender's avatar and
 * nickname, a relative time, a fixed text chosen by the adapter's attitude, and the feed image.
 * getView reuses a recycled row or inflates a new one through createView, which caches the child
 * views in a ViewHolder stored as the row's tag. bindView then fills that holder from the record
 * at the position. The list reference passed to the constructor is kept as is, so later changes to
 * it appear once the list is refreshed.
 */
package com.evralin.shaihei.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evralin.shaihei.R;
import com.evralin.shaihei.models.AttitudeRecord;
import com.evralin.shaihei.util.TimeFormatter;
import com.evralin.shaihei.view.GJImageView;

import java.util.List;

public class AttitudeAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private List<AttitudeRecord> records;
    /**
     * Fixed for the adapter's lifetime, so every row gets the same content text.
     */
    private AttitudeRecord.Attitude attitude;

    public AttitudeAdapter(Context context, AttitudeRecord.Attitude attitude, List<AttitudeRecord> records) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.records = records;
        this.attitude = attitude;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the ListView never calls getItem on it.
        return records == null ? 0 : records.size();
    }

    @Override
    public AttitudeRecord getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        // A recycled row always came from createView, so its tag is guaranteed to hold a
        // ViewHolder.
        if (convertView == null) {
            v = createView(parent);
        } else {
            v = convertView;
        }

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
        holder.feedImage = (GJImageView) v.findViewById(R.id.feed_img);

        // Stub images are what the two image views show until loadImage delivers a picture.
        holder.avatar.setStubImage(R.drawable.mandefault);
        holder.feedImage.setStubImage(R.drawable.imagedefault);
        v.setTag(holder);
        return v;
    }

    private void bindView(ViewHolder holder, int position) {
        AttitudeRecord record = getItem(position);
        holder.time.setText(TimeFormatter.formatRelativeString(record.getDate()));
        holder.nickname.setText(record.getSender().getNickname());
        // Only Like maps to txt_like. Any other attitude value falls through to txt_shit.
        if (attitude == AttitudeRecord.Attitude.Like) {
            holder.content.setText(R.string.txt_like);
        } else {
            holder.content.setText(R.string.txt_shit);
        }
        holder.avatar.loadImage(record.getSender().getAvatarUrl());
        holder.feedImage.loadImage(record.getFeedImageUrl());
    }

    private class ViewHolder {
        TextView nickname;
        GJImageView avatar;
        TextView content;
        TextView time;
        GJImageView feedImage;
    }
}
