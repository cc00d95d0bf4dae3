/*
 * Lists people as rows inside one rounded card, each row showing avatar, sex flag, nickname and up
 * to two tags. getView inflates a row once with a holder. bindView then sets the background for
 * the row's position and fills the holder from the Person at that position. The application
 * context is used, so inflation does not depend on the calling activity.
 */
package com.evralin.shaihei.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Person;
import com.evralin.shaihei.view.GJImageView;

import java.util.List;

public class PersonListAdapter extends ArrayAdapter<Person> {

    public PersonListAdapter(Context cxt, List<Person> data) {
        super(cxt.getApplicationContext(), R.layout.list_item_school_user, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(parent);
        }
        // Also runs for recycled rows, so each branch below sets the visibility of both tag views
        // instead of relying on the inflated defaults.
        bindView(convertView, position);
        return convertView;
    }

    private View createView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View result = inflater.inflate(R.layout.list_item_school_user, parent, false);
        PersonViewHolder holder = new PersonViewHolder();
        holder.nickname = (TextView) result.findViewById(R.id.nickname);
        holder.firstTag = (TextView) result.findViewById(R.id.first_tag);
        holder.secondTag = (TextView) result.findViewById(R.id.second_tag);
        holder.avatar = (GJImageView) result.findViewById(R.id.avatar);
        holder.avatar.setStubImage(R.drawable.mandefault);
        holder.sexFlag = (ImageView) result.findViewById(R.id.sex_flag);
        result.setTag(holder);
        return result;
    }

    private void bindView(View convertView, int position) {
        applyBackground(convertView, position);
        PersonViewHolder holder = (PersonViewHolder) convertView.getTag();
        Person person = getItem(position);
        holder.avatar.loadImage(person.getAvatarUrl());
        // The selected state marks a male person.
        holder.sexFlag.setSelected(person.isMale());
        holder.nickname.setText(person.getNickname());
        List<String> tagList = person.getTagList();
        // A null or empty tag list hides both tags, one tag shows only the first, and two or more
        // show the first two; later tags are never displayed.
        if (tagList == null || tagList.isEmpty()) {
            holder.firstTag.setVisibility(View.GONE);
            holder.secondTag.setVisibility(View.GONE);
        } else if (tagList.size() == 1) {
            holder.firstTag.setVisibility(View.VISIBLE);
            holder.firstTag.setText(tagList.get(0));
            holder.secondTag.setVisibility(View.GONE);
        } else {
            holder.firstTag.setVisibility(View.VISIBLE);
            holder.firstTag.setText(tagList.get(0));
            holder.secondTag.setVisibility(View.VISIBLE);
            holder.secondTag.setText(tagList.get(1));
        }
    }

    /**
     * Rounds the card's outer corners. A single row gets all corners rounded; otherwise the first
     * row gets the top corners, the last row the bottom corners and the rest plain white. For 3
     * rows, positions 0, 1 and 2 get top, white and bottom.
     */
    private void applyBackground(View convertView, int position) {
        if (getCount() == 1) {
            convertView.setBackgroundResource(R.drawable.common_round_angle_bg);
        } else if (position == 0) {
            convertView.setBackgroundResource(R.drawable.common_top_round_bg);
        } else if (position == getCount() - 1) {
            convertView.setBackgroundResource(R.drawable.common_bottom_round_bg);
        } else {
            convertView.setBackgroundResource(R.color.common_white);
        }
    }

    /**
     * Child views found once in createView and kept in the row's tag.
     */
    private class PersonViewHolder {
        TextView nickname;
        TextView firstTag;
        TextView secondTag;
        GJImageView avatar;
        ImageView sexFlag;
    }

}
