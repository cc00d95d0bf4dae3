/*
 * Lists relationships with another person, showing avatar, nickname, school and a follow-status
 * button. getView recycles rows or builds them in createView, where this adapter becomes every
 * button's click listener. bindView stores the row position in the button's tag and picks the
 * icon. onClick sends a subscription toggle for eligible rows. While it runs, a lazily created HUD
 * is shown, and RelationShipFollowCallback dismisses it when the reply arrives.
 */
package com.evralin.shaihei.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Person;
import com.evralin.shaihei.models.RelationShip;
import com.evralin.shaihei.view.GJImageView;

import java.lang.ref.WeakReference;
import java.util.List;

public class RelationShipListAdapter extends ArrayAdapter<RelationShip> implements OnClickListener {
    /**
     * Chooses the icon for rows that are not friends: follow when true, following when false.
     */
    boolean followable;
    /**
     * Held weakly so the adapter does not keep the activity alive. The HUD needs a live activity,
     * not the application context.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Created on the first follow click and reused afterwards. Package-visible so the follow
     * callback can dismiss it.
     */
    ProgressHud progressHud;

    public RelationShipListAdapter(Activity activity, boolean followable, List<RelationShip> list) {
        // The superclass gets the application context. The activity is used only through
        // activityRef.
        super(activity.getApplicationContext(), R.layout.list_item_follows_page, list);
        this.followable = followable;
        activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = createView(parent);
        } else {
            view = convertView;
        }

        bindView(position, (ViewHolder) view.getTag());
        return view;
    }

    private View createView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.list_item_follows_page, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.avatar = (GJImageView) v.findViewById(R.id.avatar);
        holder.nickname = (TextView) v.findViewById(R.id.nickname);
        holder.school = (TextView) v.findViewById(R.id.school);
        holder.followButton = (ImageButton) v.findViewById(R.id.follow_status);
        // One shared listener for all rows. The row is identified by the Integer tag set in
        // bindView.
        holder.followButton.setOnClickListener(this);
        holder.avatar.setStubImage(R.drawable.mandefault);
        v.setTag(holder);
        return v;
    }

    private class ViewHolder {
        GJImageView avatar;
        TextView nickname;
        TextView school;
        ImageButton followButton;
    }

    private void bindView(int position, ViewHolder tag) {
        RelationShip relationShip = getItem(position);
        tag.avatar.loadImage(relationShip.getWithWhom().getAvatarUrl());
        tag.nickname.setText(relationShip.getWithWhom().getNickname());
        tag.school.setText(relationShip.getWithWhom().getSchoolName());
        tag.followButton.setTag(position);
        // Friends always show followeach, whatever followable says.
        if (relationShip.isFriends()) {
            tag.followButton.setImageResource(R.drawable.followeach);
        } else {
            if (this.followable) {
                tag.followButton.setImageResource(R.drawable.follow);
            } else {
                tag.followButton.setImageResource(R.drawable.following);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        RelationShip relationShip = getItem(position);
        // Only relation type 0 rows that are not yet friends send a request. Every other click
        // does nothing.
        if (relationShip.getRelationType() == 0 && !relationShip.isFriends()) {
            Person person = relationShip.getWithWhom();
            // If the activity is gone, the request is still sent, just without a HUD.
            if (hasActivity()) {
                if (progressHud == null) {
                    progressHud = ProgressHud.showSimpleHud(activityRef.get(), "");
                } else {
                    progressHud.show();
                }
            }

            // The position is captured now, so the list must keep its order until the reply marks
            // that position as friends.
            person.toggleSubscription(getContext(), new RelationShipFollowCallback(this, position));
        }
    }

    private boolean hasActivity() {
        return activityRef != null && activityRef.get() != null;
    }
}
