/*
 * Array adapter for the invite options in InviteActivity that decorates each default row, putting
 * the icon from activity.inviteIcons at the same position left of the text and styling the rows as
 * one grouped card.
 */
package com.evralin.shaihei.ui.bind;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evralin.shaihei.R;

class InviteAdapter extends ArrayAdapter<String> {
    final InviteActivity activity;

    InviteAdapter(InviteActivity activity, Context context, int resource, int textViewResourceId, String[] objects) {
        super(context, resource, textViewResourceId, objects);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        TextView textView = (TextView) v.findViewById(R.id.text);
        // inviteIcons needs at least as many entries as the objects array, or this index throws.
        int resId = activity.inviteIcons[position];
        textView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        // First row gets rounded top corners and a divider, last row rounded bottom corners and no
        // divider, middle rows plain white with a divider; with a single row only the first branch
        // runs, so it keeps top rounding and its divider. Every branch sets both background and
        // divider because recycled rows keep the previous row's state.
        if (position == 0) {
            textView.setBackgroundResource(R.drawable.common_top_round_bg);
            v.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
        } else if (position == getCount() - 1) {
            textView.setBackgroundResource(R.drawable.common_bottom_round_bg);
            v.findViewById(R.id.bottom_line).setVisibility(View.GONE);
        } else {
            textView.setBackgroundResource(R.color.common_white);
            v.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
        }
        return v;
    }
}
