/*
 * Lists roles, each row showing the sender's nickname, school, avatar and sex flag. A self marker
 * appears when the role is bound to the sender's own account. getView recycles rows or builds them
 * in createView, which caches views in a ViewHolder tag and registers this adapter as the avatar's
 * click listener. bindView stores the row position in the avatar's tag. onClick reads that
 * position back to open a personal page or, for the current person, show a toast. The adapter also
 * acts as an image-loading listener that blurs a finished image into the GJImageView held in the
 * loaded view's tag.
 */
package com.evralin.shaihei.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Role;
import com.evralin.shaihei.ui.personal.PersonalActivity;
import com.evralin.shaihei.util.ImageUtils;
import com.evralin.shaihei.util.InviteMarks;
import com.evralin.shaihei.view.GJImageView;
import com.evralin.shaihei.view.RoleView;

import java.util.List;

/**
 * Marked deprecated, so new screens should not pick up this adapter.
 */
@Deprecated
public class PersonalRoleListAdapter extends ArrayAdapter<Role> implements OnClickListener, ImageLoadingListener {

    private LayoutInflater inflater;
    private boolean isSelfPage;
    private String currentPersonId;

    public PersonalRoleListAdapter(Context context, List<Role> roles, boolean isSelfPage, String currentPersonId) {
        // The superclass gets the application context, so getContext() returns it. Activities
        // started from here therefore need FLAG_ACTIVITY_NEW_TASK.
        super(context.getApplicationContext(), R.layout.list_item_personal, roles);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isSelfPage = isSelfPage;
        this.currentPersonId = currentPersonId;
    }

    @Override
    public boolean isEmpty() {
        // Always false, so a ListView using this adapter never swaps in its empty view, even with
        // no roles.
        return false;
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

    private View createView(ViewGroup parent) {
        View v = inflater.inflate(R.layout.list_item_personal, parent, false);

        ViewHolder holder = new ViewHolder();
        holder.nickname = (TextView) v.findViewById(R.id.presenter_nickname);
        holder.presenterView = (RoleView) v.findViewById(R.id.presenter_view);
        holder.feedAction = (TextView) v.findViewById(R.id.feed_action);
        holder.school = (TextView) v.findViewById(R.id.presenter_school);
        holder.redDot = v.findViewById(R.id.red_dot);
        holder.selfFlag = (ImageView) v.findViewById(R.id.po_self_flag);
        // A single listener serves every row, and the clicked row is recovered from the view's tag
        // rather than from a captured index.
        holder.presenterView.setOnClickListener(this);
        v.setTag(holder);
        return v;
    }

    class ViewHolder {
        TextView nickname;
        TextView feedAction;
        RoleView presenterView;
        TextView school;
        View redDot;
        ImageView selfFlag;
    }

    private void bindView(int position, ViewHolder holder) {
        Role role = getItem(position);

        // Set in both branches, because a recycled row may still carry the previous role's flag.
        if (isSelfRole(role)) {
            holder.selfFlag.setVisibility(View.VISIBLE);
        } else {
            holder.selfFlag.setVisibility(View.GONE);
        }

        getContext().getString(R.string.personal_feed_count);

        holder.nickname.setText(role.getSender().getNickname());
        holder.presenterView.setFlag(role.getSender().isMale());
        holder.presenterView.setAvatar(role.getSender().getAvatarUrl(), 0);
        holder.school.setText(role.getSender().getSchoolName());
        // The position stored here is what onClick casts back to an Integer, so it must be set on
        // every bind.
        holder.presenterView.setTag(position);
    }

    private void hideActions(ViewHolder holder) {
        holder.feedAction.setVisibility(View.GONE);
        holder.redDot.setVisibility(View.GONE);
    }

    private void showActions(int position, ViewHolder holder, Role role) {
        // An empty or null action name hides both the action text and the red dot. Otherwise the
        // dot depends on InviteMarks for the role's scene.
        if (!TextUtils.isEmpty(role.getState().getActionName())) {
            holder.feedAction.setText(role.getState().getActionName());
            holder.feedAction.setTag(position);
            holder.feedAction.setVisibility(View.VISIBLE);

            if (InviteMarks.shouldShowInvite(role.getSceneId(), getContext())) {
                holder.redDot.setVisibility(View.VISIBLE);
            } else {
                holder.redDot.setVisibility(View.GONE);
            }
        } else {
            hideActions(holder);
        }
    }

    private boolean isSelfRole(Role role) {
        // True only for a bound role whose bound person and sender share the same account id.
        return role.isBound() && (role.getBoundPerson().getAccountId() == role.getSender().getAccountId());
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The target view is taken from the loaded view's tag, not from the view itself. If
        // blurring returns null, the view keeps its current image.
        if (loadedImage != null) {
            GJImageView imageView = (GJImageView) view.getTag();
            Bitmap blurred = ImageUtils.blurBitmapSafely(getContext(), loadedImage, 15, false);
            if (blurred != null) {
                imageView.setImageBitmap(blurred);
            }
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    @Override
    public void onClick(View view) {
        // Assumes the clicked view carries the Integer position set in bindView. Without it, the
        // cast fails.
        int position = (Integer) view.getTag();
        Role role = getItem(position);
        Intent intent;
        switch (view.getId()) {
            case R.id.presenter_view:
                MobclickAgent.onEvent(getContext(), "me_cellAvatar_click");

                // TextUtils.equals treats two nulls as equal, so a missing current id and a
                // missing sender id also count as the own page.
                if (TextUtils.equals(currentPersonId, role.getSender().getPersonId())) {
                    showOwnPageToast();
                } else {
                    intent = new Intent(getContext(), PersonalActivity.class);
                    // The sender Person is passed whole as the extra, while the presentee path
                    // passes the whole Role.
                    intent.putExtra("presenter", role.getSender());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
                break;
            case R.id.presentee_view:
                MobclickAgent.onEvent(getContext(), "me_cellAvatar_click");

                // With no current person id the click is ignored, apart from the event already
                // logged.
                if (TextUtils.isEmpty(currentPersonId)) {
                    return;
                }
                // An unbound role, or one bound to someone other than the current person, opens
                // the presentee page. A role bound to the current person shows the toast instead.
                if (!role.isBound()) {
                    openPresenteePage(role);
                } else if (!TextUtils.equals(role.getBoundPerson().getPersonId(), currentPersonId)) {
                    openPresenteePage(role);
                } else {
                    showOwnPageToast();
                }
                break;
        }
    }

    private void showOwnPageToast() {
        Toast.makeText(getContext(), R.string.at_personal_page_right_now, Toast.LENGTH_SHORT).show();
    }

    private void openPresenteePage(Role role) {
        Intent intent = new Intent(getContext(), PersonalActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("presentee", role);
        getContext().startActivity(intent);
    }
}
