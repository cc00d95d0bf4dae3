/*
 * Shows invitations in a list and picks each row's action button text and behaviour from the
 * adapter's mode and the invitation's status. Rows are inflated once, keep their views in a holder
 * and are re-bound when reused. The avatar's tag stores the row position and the button's tag
 * stores the Invitation, and onClick reads both back. Button clicks either accept an incoming
 * request at once or open a confirmation dialog whose listener cancels or unbinds. The adapter is
 * passed as the OperationCallback for these calls, and onResultReceived routes their results to
 * handleResult.
 */
package com.evralin.shaihei.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.Invitation;
import com.evralin.shaihei.models.Invitation.InvitationStatus;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.ui.feed.FeedsTimeLineActivity;
import com.evralin.shaihei.ui.personal.BindListActivity.InvitationListType;
import com.evralin.shaihei.ui.personal.PersonalActivity;
import com.evralin.shaihei.util.DialogHelper;
import com.evralin.shaihei.util.TimeFormatter;
import com.evralin.shaihei.view.RoleView;

import java.lang.ref.WeakReference;
import java.util.List;

public class InvitationListAdapter extends ArrayAdapter<Invitation> implements View.OnClickListener, OperationCallback {

    /**
     * The activity is held weakly while the base adapter gets the application context. Avatar
     * clicks, the loading HUD, unbind confirmation and post-success navigation all check this
     * reference first and do nothing once it is cleared.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Created on the first showLoading call and reused after that; handleResult dismisses it only
     * while it is showing.
     */
    private ProgressHud loadingDialog;
    /**
     * Not set by the constructor. While it is null or anything other than InvitationHistory, rows
     * and clicks take the incoming-request branch.
     */
    private InvitationListType mode;

    public InvitationListAdapter(Activity activity, List<Invitation> data) {
        super(activity.getApplicationContext(), R.layout.list_item_bind_list, data);
        activityRef = new WeakReference<Activity>(activity);
    }

    public void setMode(InvitationListType mode){
        this.mode=mode;
    }

    public InvitationListType getMode(){
        return mode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(parent);
        }
        // Runs for new and recycled views alike, so bindInvitation must overwrite every view
        // property an earlier row may have changed.
        bindInvitation(position, (InvitationViewHolder) convertView.getTag());
        return convertView;
    }

    private View createView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View result = inflater.inflate(R.layout.list_item_bind_list, parent, false);
        InvitationViewHolder holder = new InvitationViewHolder();
        holder.avatar = (RoleView) result.findViewById(R.id.role_avatar);
        holder.nickname = (TextView) result.findViewById(R.id.user_nick_name);
        holder.feedContent = (TextView) result.findViewById(R.id.feed_content);
        holder.time = (TextView) result.findViewById(R.id.time);
        holder.actionButton = (TextView) result.findViewById(R.id.btn_action);
        // This adapter is the single listener for both clickable views of every row; onClick tells
        // them apart by view id.
        holder.actionButton.setOnClickListener(this);
        holder.avatar.setOnClickListener(this);
        holder.avatar.setImageAvatarStub(R.drawable.mandefault);
        result.setTag(holder);
        return result;
    }

    private void bindInvitation(int position, InvitationViewHolder holder) {
        Invitation invitation = getItem(position);
        holder.time.setText(TimeFormatter.formatRelativeString(invitation.getStartDate()));
        holder.feedContent.setText(invitation.getFeedContend());
        holder.nickname.setText(invitation.getNicknameByCondition());
        holder.avatar.setAvatar(invitation.getAvatar(), invitation.getAvatarBgColor(getContext()));
        // The position is stored as an Integer tag and cast back in onAvatarClicked to look the
        // invitation up again.
        holder.avatar.setTag(position);
        InvitationStatus status = invitation.getStatus();
        // Visibility and selection are reset because a recycled row may have had its button hidden
        // or selected by an earlier invitation.
        holder.actionButton.setVisibility(View.VISIBLE);
        holder.actionButton.setTag(invitation);
        // In history mode the button only labels the status; any status other than Bound,
        // RequestSent or UnBound hides it.
        if(mode==InvitationListType.InvitationHistory){
            holder.actionButton.setSelected(false);
            if(status==InvitationStatus.Bound){
                // A null sender or a request sent by the current user shows the invite-accepted
                // text; a request from someone else shows the accepted-invitation text.
                if(invitation.getFromWhom()==null || Account.isPersonCurrentUser(invitation.getFromWhom())) {
                    holder.actionButton.setText(R.string.invite_invite_accepted);
                }else{
                    holder.actionButton.setText(R.string.invite_state_accepted_invitation);
                }
            }else if(status==InvitationStatus.RequestSent){
                holder.actionButton.setText(R.string.invite_state_inviting);
            }else if(status==InvitationStatus.UnBound){
                holder.actionButton.setText(R.string.invite_state_unbound);
            }else{
                holder.actionButton.setVisibility(View.GONE);
            }
        }else{
            // Outside history mode only a pending request gets a visible, selected accept button;
            // every other status hides it.
            if(status==InvitationStatus.RequestSent ){
                holder.actionButton.setSelected(true);
                holder.actionButton.setText(R.string.btn_recept_bind_req);
            }else if(status==InvitationStatus.Bound){
                holder.actionButton.setVisibility(View.GONE);
            } else{
                holder.actionButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.role_avatar:
                onAvatarClicked(v);
                break;
            case R.id.btn_action:
                onActionClicked(v);
                break;
        }
    }

    private void onAvatarClicked(View v) {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        int position = (Integer) v.getTag();
        Invitation invitation = getItem(position);
        // Invitations without a role open nothing. With no target, the sender is sent as
        // "presenter". A bound target is sent as "presenter", and otherwise the role is sent as
        // "presentee".
        if (invitation.getRole() != null) {
            Intent intent = new Intent(activityRef.get(), PersonalActivity.class);
            if (invitation.getTarget() == null) {
                intent.putExtra("presenter", invitation.getFromWhom());
            } else {
                if (invitation.getStatus() == InvitationStatus.Bound) {
                    intent.putExtra("presenter", invitation.getTarget());
                } else {
                    intent.putExtra("presentee", invitation.getRole());
                }
            }
            activityRef.get().startActivity(intent);
        }
    }

    private void onActionClicked(View v) {
        // The tag is the Invitation bound to this row, so no position lookup is needed.
        Invitation invitation = (Invitation) v.getTag();
        // History mode asks for confirmation first: a pending request can be cancelled and a bound
        // one unbound, and other statuses do nothing. In the other mode a pending request is
        // accepted at once after an analytics event is logged.
        if (mode==InvitationListType.InvitationHistory){
            if(invitation.getStatus()==InvitationStatus.RequestSent){
                confirmCancel(invitation);
            }else if(invitation.getStatus()==InvitationStatus.Bound){
                confirmUnbind(invitation);
            }
        }else{
            if(invitation.getStatus()==InvitationStatus.RequestSent){
                com.umeng.analytics.MobclickAgent.onEvent(getContext(), "invite_accept_click");
                acceptInvitation(invitation);
            }else if(invitation.getStatus()==InvitationStatus.Bound){
            }
        }
    }

    /**
     * The HUD is shown before the request so that handleResult has something to dismiss when the
     * confirm result reaches this adapter.
     */
    private void acceptInvitation(Invitation invitation) {
        showLoading();
        invitation.confirm(getContext(), this);
    }

    /**
     * Package-visible so UnbindConfirmListener can show the same HUD. The first call creates it
     * with the loading text, and later calls show the existing instance again.
     */
    final void showLoading() {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = ProgressHud.showSimpleHud(activityRef.get(), getContext().getString(R.string.loading));
        } else {
            loadingDialog.show();
        }
    }

    private void confirmUnbind(final Invitation invitation) {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        // The positive button is handled in UnbindConfirmListener, which shows the HUD and starts
        // the unbind with this adapter as callback.
        DialogHelper.showConfirmDialog(activityRef.get(), R.string.unbound_confirm, android.R.string.ok, android.R.string.cancel, new UnbindConfirmListener(this,invitation));
    }

    private void confirmCancel(final Invitation invitation){
        // The message puts the target's nickname into the cancel_req_confirm format string, so the
        // invitation must have a target.
        String confirmInfo = String.format(getContext().getString(R.string.cancel_req_confirm),invitation.getTarget().getNickname());
        DialogHelper.showConfirmDialogWithText(activityRef.get(), confirmInfo, getContext().getString(android.R.string.ok), getContext().getString(android.R.string.cancel), new CancelConfirmListener(this,invitation));
    }


    /**
     * Handles results from confirm, cancel and unbind alike, and closes the HUD first whatever the
     * outcome.
     */
    public void handleResult(JRError error, Invitation invitation) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (error != null) {
            ProgressHud.showError(getContext(), error.getReason(getContext()), 3000);
            // For error code 4005 the invitation is also removed from the list and the rows are
            // refreshed; for any other error the row stays.
            if (error.getCode() == 4005) {
                remove(invitation);
                notifyDataSetChanged();
            }
        } else {
            // Rows are redrawn before the activity check, so the refresh happens even when
            // navigation is skipped.
            notifyDataSetChanged();
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            Intent intent = new Intent(activityRef.get(), FeedsTimeLineActivity.class);
            intent.putExtra("presentee", invitation.getRole());
            intent.putExtra("presenter", invitation.getPresenter());
            intent.putExtra("sceneId", invitation.getSceneId());
            activityRef.get().startActivity(intent);
        }
    }

    @Override
    public void onResultReceived(JRError error, Object data) {
        // The data is cast to Invitation, so whatever reports the result must pass the invitation
        // the operation acted on.
        handleResult(error,(Invitation)data);
    }

    /**
     * Keeps a row's child views so that binding a recycled row skips findViewById.
     */
    private class InvitationViewHolder {
        RoleView avatar;
        TextView nickname;
        TextView feedContent;
        TextView time;
        TextView actionButton;
    }
}
