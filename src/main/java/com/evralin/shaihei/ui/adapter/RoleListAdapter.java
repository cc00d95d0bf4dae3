/*
 * Lists roles for a personal page, with up to four attached feed images per row. Rows can also
 * carry an invite action and an add-feed button. getView recycles rows or builds them in
 * createView, which caches views in a ViewHolder and makes this adapter the listener for the
 * avatar, invite action and add-feed views. bindView stores the row position in each clickable
 * view's tag. onClick dispatches by view id to open a personal page, forward an invite to the
 * optional listener, or start feed sending based on the account state. Activities are launched
 * from the weakly held activity, and each launch is skipped once that activity is gone.
 */
package com.evralin.shaihei.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.Account.AccountState;
import com.evralin.shaihei.models.Feed;
import com.evralin.shaihei.models.Role;
import com.evralin.shaihei.ui.account.VerifyIdentityActivity;
import com.evralin.shaihei.ui.feed.SendFeedActivity;
import com.evralin.shaihei.ui.personal.PersonalActivity;
import com.evralin.shaihei.util.DialogHelper;
import com.evralin.shaihei.util.InviteMarks;
import com.evralin.shaihei.view.GJImageView;
import com.evralin.shaihei.view.RoleView;

import java.lang.ref.WeakReference;
import java.util.List;

public class RoleListAdapter extends ArrayAdapter<Role> implements OnClickListener {
    /**
     * Rows whose sender has this person id count as the current person's own roles. They show the
     * role's own nickname, school and avatar instead of the sender's.
     */
    private String currentPersonId;

    /**
     * Optional. While it is null, invite clicks do nothing.
     */
    private RoleListAdapterListener listener;
    private WeakReference<Activity> activityRef;

    /**
     * Fixed for the adapter's lifetime. When false, every row hides the invite action and the
     * add-feed button.
     */
    private boolean showActions;

    /**
     * Receives the role and its row position when an invite action is clicked.
     */
    public interface RoleListAdapterListener {
        void onInviteClicked(Role role, int position);
    }

    public RoleListAdapter(Activity activity, List<Role> roles, boolean showActions, String currentPersonId) {
        // The application context goes to the superclass. Activities are started from activityRef,
        // so they need no new-task flag.
        super(activity.getApplicationContext(), R.layout.list_item_personal2, roles);
        this.showActions = showActions;
        this.currentPersonId = currentPersonId;
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
            v = createView(parent);
        } else {
            v = convertView;
        }

        bindView(position, (ViewHolder) v.getTag());
        return v;
    }

    public void setListener(RoleListAdapterListener l) {
        listener = l;
    }

    private View createView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.list_item_personal2, parent, false);

        ViewHolder holder = new ViewHolder();
        holder.nickname = (TextView) v.findViewById(R.id.presenter_nickname);
        holder.presenterView = (RoleView) v.findViewById(R.id.presenter_view);
        holder.feedAction = (TextView) v.findViewById(R.id.feed_action);
        holder.school = (TextView) v.findViewById(R.id.presenter_school);
        holder.redDot = v.findViewById(R.id.red_dot);
        holder.selfFlag = (ImageView) v.findViewById(R.id.po_self_flag);
        holder.bigFeedImage = (GJImageView) v.findViewById(R.id.big_feed_img);
        holder.firstImage = (GJImageView) v.findViewById(R.id.first_img);
        holder.secondImage = (GJImageView) v.findViewById(R.id.second_img);
        holder.thirdImage = (GJImageView) v.findViewById(R.id.third_img);
        holder.addFeed = (ImageView) v.findViewById(R.id.add_feed);

        // All three views share this listener. onClick tells them apart by view id and reads the
        // row from each view's Integer tag.
        holder.presenterView.setOnClickListener(this);
        holder.addFeed.setOnClickListener(this);
        holder.feedAction.setOnClickListener(this);
        v.setTag(holder);
        return v;
    }

    private class ViewHolder {
        TextView nickname;
        TextView feedAction;
        RoleView presenterView;
        TextView school;
        View redDot;
        ImageView selfFlag;
        GJImageView bigFeedImage;
        GJImageView firstImage;
        GJImageView secondImage;
        GJImageView thirdImage;
        ImageView addFeed;
    }

    private void bindView(int position, ViewHolder holder) {
        Role role = getItem(position);
        // Own roles use the role's own fields and default color. Other roles use the sender's
        // profile with color 0.
        if (!isCurrentUserRole(role)) {
            holder.nickname.setText(role.getSender().getNickname());
            holder.school.setText(role.getSender().getSchoolName());

            holder.presenterView.setAvatar(role.getSender().getAvatarUrl(), 0);
            holder.presenterView.setFlag(role.getSender().isMale());
        } else {
            holder.nickname.setText(role.getRoleNickname());
            holder.school.setText(role.getSchoolName());

            holder.presenterView.setAvatar(role.getRoleAvatar(), role.getDefaultColor(getContext()));
            holder.presenterView.setFlag(role.isMale());
        }

        // Set on every bind, because onClick reads this tag to find the role.
        holder.presenterView.setTag(position);

        if (showActions) {
            // The invite action appears only for roles the current account sent that are still
            // unbound.
            if (Account.isPersonCurrentUser(role.getSender()) && !role.isBound()) {
                showActions(position, holder, role);
            } else {
                hideActions(holder);
            }

            // Only the add-feed tag is set here. Its visibility stays as inflated, because
            // showActions never changes for this adapter.
            holder.addFeed.setTag(position);
        } else {
            hideActions(holder);
            holder.addFeed.setVisibility(View.GONE);
        }

        // Set in both branches, so a recycled row does not keep an old self marker.
        if (isSelfRole(role)) {
            holder.selfFlag.setVisibility(View.VISIBLE);
        } else {
            holder.selfFlag.setVisibility(View.GONE);
        }

        bindAttachedFeeds(holder, role);
    }

    private void hideActions(ViewHolder holder) {
        holder.feedAction.setVisibility(View.GONE);
        holder.redDot.setVisibility(View.GONE);
    }

    private void showActions(int position, ViewHolder holder, Role role) {
        holder.feedAction.setVisibility(View.VISIBLE);
        holder.feedAction.setTag(position);

        // The red dot's visibility is decided by InviteMarks for the role's scene id.
        if (InviteMarks.shouldShowInvite(role.getSceneId(), getContext())) {
            holder.redDot.setVisibility(View.VISIBLE);
        } else {
            holder.redDot.setVisibility(View.GONE);
        }
    }

    private void bindAttachedFeeds(ViewHolder holder, Role role) {
        holder.bigFeedImage.setImageDrawable(null);// clear images left from a recycled row.
        holder.firstImage.setImageDrawable(null);
        holder.secondImage.setImageDrawable(null);
        holder.thirdImage.setImageDrawable(null);
        // The attached feed list is used without a null check, so a role must always return a
        // list.
        List<Feed> feeds = role.getAttachedFeeds();
        // With no feeds, the big image becomes a blank placeholder with no visible border.
        // Otherwise it gets a border and stretches to fit.
        if (feeds.isEmpty()) {
            holder.bigFeedImage.setImageResource(R.drawable.blank);
            holder.bigFeedImage.setScaleType(ScaleType.CENTER_INSIDE);
            holder.bigFeedImage.setBorderWidth(0f);
            holder.bigFeedImage.setBorderColor(getContext().getResources().getColor(android.R.color.transparent));
        } else {
            holder.bigFeedImage.setBorderWidth(R.dimen.common_line_height);
            holder.bigFeedImage.setBorderColor(getContext().getResources().getColor(R.color.personal_imgs_border_color));
            holder.bigFeedImage.setScaleType(ScaleType.FIT_XY);
        }

        // Feed 0 goes to the big image and feeds 1 to 3 to the small ones. With 6 feeds, indices 0
        // to 3 load and the loop breaks at 4. With 2 feeds, only the big and first images load,
        // and the other two stay cleared.
        for (int i = 0; i < feeds.size(); i++) {
            Feed feed = feeds.get(i);
            if (i == 0) {
                holder.bigFeedImage.loadImage(feed.getImgUrl());
            } else if (i == 1) {
                holder.firstImage.loadImage(feed.getImgUrl());
            } else if (i == 2) {
                holder.secondImage.loadImage(feed.getImgUrl());
            } else if (i == 3) {
                holder.thirdImage.loadImage(feed.getImgUrl());
            } else {
                break;
            }
        }
    }

    private boolean isSelfRole(Role role) {
        // True only when the role is bound and the bound person's account id equals the sender's.
        return role.isBound() && (role.getBoundPerson().getAccountId() == role.getSender().getAccountId());
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view id fall through and are ignored.
        switch (v.getId()) {
            case R.id.presenter_view:
                openPersonalPage(v);
                break;
            case R.id.feed_action:
                onSendRequestClick(v);
                break;
            case R.id.add_feed:
                startSendFeed(v);
                break;
        }
    }

    private void openPersonalPage(View v) {
        // A click is ignored once the activity has been released.
        if (activityRef == null || activityRef.get() == null) {
            return;
        }

        int position = (Integer) v.getTag();
        Role role = getItem(position);
        Intent intent = new Intent(activityRef.get(), PersonalActivity.class);
        // Own roles open the page with the whole role as presentee. Others open it with the sender
        // as presenter.
        if (isCurrentUserRole(role)) {
            intent.putExtra("presentee", role);
        } else {
            intent.putExtra("presenter", role.getSender());
        }
        activityRef.get().startActivity(intent);
    }

    private void startSendFeed(View v) {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        // The event is logged before the account state is checked, so it is recorded even when no
        // feed screen opens.
        MobclickAgent.onEvent(activityRef.get().getApplicationContext(), "me_cellSend_click");
        // Authenticated accounts open the send screen with this role. UnAuthenticated accounts go
        // to identity verification. Any other state gets an authentication-required dialog.
        if (Account.currentAccount().getState() == AccountState.Authenticated) {
            int position = (Integer) v.getTag();
            Role role = getItem(position);

            Intent intent = new Intent(activityRef.get(), SendFeedActivity.class);
            intent.putExtra("recommendingRole", role);
            activityRef.get().startActivity(intent);
        } else if (Account.currentAccount().getState() == AccountState.UnAuthenticated) {
            Intent intent = new Intent(activityRef.get(), VerifyIdentityActivity.class);
            activityRef.get().startActivity(intent);
        } else {
            DialogHelper.showAuthenticationRequired(activityRef.get());
        }
    }

    public void onSendRequestClick(View v) {
        // With no listener set, the click neither logs an event nor reaches any handler.
        if (listener != null) {
            MobclickAgent.onEvent(activityRef.get().getApplicationContext(), "me_invite_click");
            int position = (Integer) v.getTag();
            Role role = getItem(position);
            listener.onInviteClicked(role, position);
        }
    }

    private boolean isCurrentUserRole(Role role) {
        // TextUtils.equals also returns true when both ids are null.
        return TextUtils.equals(currentPersonId, role.getSender().getPersonId());
    }
}
