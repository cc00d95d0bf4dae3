package com.evralin.shaihei.ui.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.AttitudeRecord.Attitude;
import com.evralin.shaihei.models.Counter;
import com.evralin.shaihei.models.Counter.CountType;
import com.evralin.shaihei.models.Counter.CounterItem;
import com.evralin.shaihei.ui.account.VerifyIdentityActivity;
import com.evralin.shaihei.util.BroadcastHelper;
import com.evralin.shaihei.util.DialogHelper;

import java.util.HashMap;

@Deprecated
public class NoticeFragment2 extends Fragment implements AdapterView.OnItemClickListener{
    private View rootView;
    private ListView listView;
    private NoticeAdapter adapter;
    private BroadcastReceiver noticeReceiver;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so the list and adapter are built only
        // once. On later calls it is first removed from its old parent, because a view that still
        // has a parent cannot be returned for a new container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_notice2, container, false);
            listView = (ListView) rootView.findViewById(R.id.list);
            initList();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is created once and reused, so the instance registered here is the same one
        // onPause unregisters.
        if (noticeReceiver == null) {
            noticeReceiver = new NoticeReceiver();
        }
        // The receiver is registered only while the fragment is resumed and is unregistered in
        // onPause, so badge refreshes arrive only while the page is visible.
        BroadcastHelper.registerReceiver("noticeNumUpdated",
                getActivity().getApplicationContext(), noticeReceiver);
        // Counts may have changed while the fragment was paused, so every row re-reads Counter on
        // resume.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        MobclickAgent.onPageStart("Notice");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (noticeReceiver != null) {
            BroadcastHelper.unregisterReceiver(getActivity().getApplicationContext(), noticeReceiver);
        }
        MobclickAgent.onPageEnd("Notice");
    }

    private void initList() {
        adapter = new NoticeAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;
        // Positions follow NoticeType order: 0 comment, 1 like, 2 shit, 3 AdaptionNotice, 4
        // recommended, 5 fans. If the enum is reordered without updating these cases, a row opens
        // another row's screen.
        switch (position) {
            case 0:
                intent = new Intent(getActivity(), RelatedCommentsActivity.class);
                intent.putExtra("counterItemType", CountType.Comment);
                trackNoticeClick("notifcation_comment_click", CountType.Comment);
                break;

            case 1:
                // Returns null while the account is authenticating. In that case only a dialog is
                // shown and no activity is started.
                intent = buildLikeIntent();
                trackNoticeClick("notifcation_like_click", CountType.Like);
                break;

            case 2:
                intent = buildShitIntent();
                trackNoticeClick("notifcation_shit_click", CountType.Shit);
                break;

            case 3:
                // bind or invite
                intent = new Intent(getActivity(), BindListActivity.class);

                trackNoticeClick("notifcation_invite_click", CountType.Invitation);
                break;
            case 4:
                intent = new Intent(getActivity(), RelatedFeedsActivity.class);
                intent.putExtra("counterItemType", CountType.Recommended);
                trackNoticeClick("notifcation_post_click", CountType.Recommended);
                break;

            case 5:
                intent = new Intent(getActivity(), RelationShipActivity.class);
                intent.putExtra("isFansList", true);
                intent.putExtra("isNeedUnreaFlag", true);
                intent.putExtra("counterItemType", CountType.NewFans);
                trackNoticeClick("notifcation_fans_click", CountType.NewFans);
                break;
        }

        // A null intent means the builder showed a dialog instead of choosing a screen.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Sends an analytics event whose "status" is "badge" if the row had unread items when clicked
     * and "normal" otherwise. Nothing is sent when Counter has no item for the type.
     */
    private void trackNoticeClick(String status, CountType itemCountType) {
        CounterItem counterItem = Counter.getInstance().getCounterByType(itemCountType);
        if (counterItem != null) {
            HashMap<String, String> map = new HashMap<String, String>(1);
            int count = counterItem.getCount();
            if (count > 0) {
                map.put("status", "badge");
            } else {
                map.put("status", "normal");
            }
            MobclickAgent.onEvent(getActivity().getApplicationContext(), status, map);
        }
    }

    private Intent buildShitIntent() {
        Intent intent = null;
        // Unauthenticated accounts go to identity verification. Authenticating accounts get a
        // dialog and a null intent. Any other state opens the attitude list.
        if (Account.currentAccount().getState() == Account.AccountState.UnAuthenticated) {
            // redirect to verify identity activity
            intent = new Intent(getActivity(), VerifyIdentityActivity.class);
        } else if (Account.currentAccount().getState() == Account.AccountState.Authenticating) {
            // show dialog
            DialogHelper.showAuthenticationRequired(getActivity());
        } else {
            // go to shit list
            intent = new Intent(getActivity(), AttitudeListActivity2.class);
            intent.putExtra("attitude", Attitude.Shit);
            intent.putExtra("counterItemType", CountType.Shit);
        }
        return intent;
    }

    /**
     * Uses the same account-state gating as buildShitIntent, but leads to the like list.
     */
    private Intent buildLikeIntent() {
        Intent intent = null;
        if (Account.currentAccount().getState() == Account.AccountState.UnAuthenticated) {
            // redirect to verify identity activity
            intent = new Intent(getActivity(), VerifyIdentityActivity.class);
        } else if (Account.currentAccount().getState() == Account.AccountState.Authenticating) {
            // show dialog
            DialogHelper.showAuthenticationRequired(getActivity());
        } else {
            // go to like list
            intent = new Intent(getActivity(), AttitudeListActivity2.class);
            intent.putExtra("counterItemType", CountType.Like);
            intent.putExtra("attitude", Attitude.Like);
        }
        return intent;
    }

    /**
     * Declaration order is the row order. The adapter indexes values() by list position, so a new
     * or moved constant shifts every row after it.
     */
    enum NoticeType {
        CommentNotice(R.string.notice_comment, R.drawable.comment),
        LikeNotice(R.string.notice_like, R.drawable.like),
        ShitNotice(R.string.notice_shit, R.drawable.getshit),
        AdaptionNotice(R.string.notice_adaption, R.drawable.claim),
        RecommendedNotice(R.string.notice_recommended, R.drawable.recommend),
        FansNotice(R.string.notice_fans, R.drawable.fans);

        int titleRes;
        int iconRes;
        private int index;

        NoticeType(int titleRes, int iconRes) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }

        /**
         * Reads Counter on each call, so notifyDataSetChanged is enough to refresh badges.
         * AdaptionNotice adds up three counts: invitations 2, bound acceptances 1 and unbinds 0
         * show a badge of 3.
         */
        int getUnreadCount() {
            int count = 0;
            switch (this) {
                case CommentNotice:
                    Counter counter = Counter.getInstance();
                    count = counter.getCommentCount();
                    break;
                case LikeNotice:
                    Counter counter1 = Counter.getInstance();
                    count = counter1.getLikeCount();
                    break;
                case AdaptionNotice:
                    Counter counter3 = Counter.getInstance();
                    count = counter3.getNewInvitationCount() + counter3.getNewBoundAcceptionCount()
                            + counter3.getUnbindCount();
                    break;
                case ShitNotice:
                    Counter counter0 = Counter.getInstance();
                    count = counter0.getShitCount();
                    break;
                case RecommendedNotice:
                    Counter counter4 = Counter.getInstance();
                    count = counter4.getRecommendCount();
                    break;
                case FansNotice:
                    Counter counter5 = Counter.getInstance();
                    count = counter5.getNewFansCount();
                    break;
            }
            return count;
        }

    }

    /**
     * One row per NoticeType. Rows have no item objects behind them, so getItem and getItemId
     * return placeholders.
     */
    class NoticeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return NoticeType.values().length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_notice, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.nameView = (TextView)convertView.findViewById(R.id.notice_name);
                holder.countView = (TextView)convertView.findViewById(R.id.unread_count);
                holder.containerView = convertView.findViewById(R.id.container_view);
                holder.dividerView = convertView.findViewById(R.id.divider_view);
                holder.dividerLine = convertView.findViewById(R.id.divider_line);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            NoticeType noticeType = NoticeType.values()[position];
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(noticeType.iconRes, 0, 0, 0);
            holder.nameView.setText(noticeType.titleRes);
            int count = noticeType.getUnreadCount();
            // The badge is hidden when the count is zero or less.
            if (count > 0) {
                holder.countView.setText(count + "");
                holder.countView.setVisibility(View.VISIBLE);
            } else {
                holder.countView.setVisibility(View.GONE);
            }
            // This runs on every bind, not only when a row is inflated, because a recycled row
            // still carries the background and dividers of its previous position.
            updateRowBackground(position, convertView);

            return convertView;
        }

        // rows 0-2 and rows 3-5 each form a rounded group
        private void updateRowBackground(int position, View convertView) {
            // The first row of a group gets a top-rounded background, shows the line and hides the
            // spacer. The last row gets a bottom-rounded background, shows the spacer and hides
            // the line. Middle rows get plain white with the line showing.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (position == 0) {
                holder.containerView.setBackgroundResource(R.drawable.common_top_round_bg);
                holder.dividerView.setVisibility(View.GONE);
                holder.dividerLine.setVisibility(View.VISIBLE);
            } else if (position == 2) {
                holder.containerView.setBackgroundResource(R.drawable.common_bottom_round_bg);
                holder.dividerView.setVisibility(View.VISIBLE);
                holder.dividerLine.setVisibility(View.GONE);
            } else if (position == 3) {
                holder.containerView.setBackgroundResource(R.drawable.common_top_round_bg);
                holder.dividerView.setVisibility(View.GONE);
                holder.dividerLine.setVisibility(View.VISIBLE);
            } else if (position == 5) {
                holder.containerView.setBackgroundResource(R.drawable.common_bottom_round_bg);
                holder.dividerView.setVisibility(View.VISIBLE);
                holder.dividerLine.setVisibility(View.GONE);
            } else if (position == 6) {
                holder.containerView.setBackgroundResource(R.drawable.common_round_angle_bg);
                holder.dividerView.setVisibility(View.GONE);
                holder.dividerLine.setVisibility(View.GONE);
            } else {
                holder.containerView.setBackgroundResource(R.color.common_white);
                holder.dividerView.setVisibility(View.GONE);
                holder.dividerLine.setVisibility(View.VISIBLE);
            }
        }

        private class ViewHolder {
            TextView nameView;
            TextView countView;
            View containerView;
            View dividerView;
            View dividerLine;
        }
    }

    class NoticeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again because only this action should trigger a refresh.
            if (TextUtils.equals(intent.getAction(), "noticeNumUpdated")) {
                // refresh list
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }


}
