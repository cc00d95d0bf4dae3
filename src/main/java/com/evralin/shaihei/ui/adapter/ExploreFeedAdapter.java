/*
 * Shows a feed list in which each row pairs a FeedItemView with a header of presenter and
 * presentee details and a greet button. createItemView wires the listeners once per inflated row,
 * and bindView refreshes a row for its position, putting the position on the comment view, header
 * and greet button so onClick can fetch the feed again. onClick routes taps: the header opens the
 * timeline, the greet button starts a chat or an account step, the number view toggles the row's
 * action panel, and the comment view opens the feed detail. One commentsExpanded flag serves the
 * whole adapter, and notifyDataSetChanged clears it. trackEvent logs analytics with values from
 * the optional statsProvider.
 */
package com.evralin.shaihei.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.Conversation;
import com.evralin.shaihei.models.Feed;
import com.evralin.shaihei.models.Greet;
import com.evralin.shaihei.models.Person;
import com.evralin.shaihei.models.Role;
import com.evralin.shaihei.models.collectors.Conversations;
import com.evralin.shaihei.ui.account.VerifyIdentityActivity;
import com.evralin.shaihei.ui.chat.ChatActivity_;
import com.evralin.shaihei.ui.feed.FeedDetailActivity;
import com.evralin.shaihei.ui.feed.FeedsTimeLineActivity;
import com.evralin.shaihei.util.DialogHelper;
import com.evralin.shaihei.util.ShareHelper;
import com.evralin.shaihei.view.FeedItemView;
import com.evralin.shaihei.view.GJImageView;
import com.evralin.shaihei.view.RoleView;

import java.lang.ref.WeakReference;
import java.util.List;

public class ExploreFeedAdapter extends ArrayAdapter<Feed> implements View.OnClickListener, FeedItemView.OnComponentClickListener {

    /**
     * A single flag for the whole adapter rather than one per row; it is set and cleared by the
     * number-view toggle and reset by notifyDataSetChanged.
     */
    private boolean commentsExpanded;
    private WeakReference<ShareHelper.ShareInfo> statsProvider;

    private WeakReference<Activity> activityRef;

    private int numberViewId;
    private List<Feed> feeds;

    public ExploreFeedAdapter(Activity context, List<Feed> data) {
        // The superclass gets the application context, so getContext() is not the activity;
        // starting activities and showing dialogs go through activityRef instead.
        super(context.getApplicationContext(), R.layout.list_item_explore, data);
        activityRef = new WeakReference<Activity>(context);
        feeds = data;
    }


    /**
     * A position at or beyond the end appends: with 3 feeds, position 5 puts the feed at index 3.
     * The list passed to the constructor is changed directly and no notification is sent.
     */
    public void addFeed(Feed feed, int position) {
        if (feed != null) {
            if (position < feeds.size()) {
                feeds.add(position, feed);
            } else {
                feeds.add(feed);
            }
        }
    }

    /**
     * Kept weakly; once it is gone, trackEvent logs empty strings in place of the feed URL, image
     * URL and title.
     */
    public void setStatsProvider(ShareHelper.ShareInfo provider) {
        statsProvider = new WeakReference<ShareHelper.ShareInfo>(provider);
    }

    private class FeedViewHolder {
        FeedItemView feedView;
        GJImageView presenterAvatar;
        RoleView presenteeAvatar;
        TextView presenterName;
        TextView presenteeName;
        TextView presenterSchool;
        TextView presenteeSchool;
        View presenteeDivider;
        TextView recommendLabel;
        View headLayout;
        View dottedLine;
        View presenteeAvatarBg;
        TextView greetButton;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createItemView(parent);
        }

        bindView(position, (FeedViewHolder) convertView.getTag());

        return convertView;
    }

    private View createItemView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.list_item_explore, parent, false);

        FeedViewHolder holder = new FeedViewHolder();
        holder.feedView = (FeedItemView) itemView.findViewById(R.id.feed_view);
        itemView.setTag(holder);

        holder.feedView.setOnComponentClickCallback(this);
        holder.feedView.getCommentView().setOnClickListener(this);
        holder.feedView.getNumberView().setOnClickListener(this);
        // Recorded because the number view's id is not a case in onClick's switch, and this value
        // is what lets the default branch tell it apart from the comment view.
        numberViewId = holder.feedView.getNumberView().getId();

        /**
         * head view
         */
        holder.presenterAvatar = (GJImageView) itemView.findViewById(R.id.presenter_avatar);
        holder.presenterAvatar.setStubImage(R.drawable.mandefault);

        holder.presenteeAvatar = (RoleView) itemView.findViewById(R.id.presentee_avatar);

        holder.presenteeName = (TextView) itemView.findViewById(R.id.presentee_name);

        holder.presenterName = (TextView) itemView.findViewById(R.id.presenter_name);

        holder.presenterSchool = (TextView) itemView.findViewById(R.id.presenter_school);

        holder.presenteeSchool = (TextView) itemView.findViewById(R.id.presentee_school);

        holder.presenteeDivider = itemView.findViewById(R.id.presentee_name_school_divider);

        holder.presenteeAvatarBg = itemView.findViewById(R.id.presentee_avatar_bg_view);

        holder.presenteeAvatar.setImageAvatarStub(R.drawable.mandefault);

        holder.recommendLabel = (TextView) itemView.findViewById(R.id.txt_recommned);

        holder.headLayout = itemView.findViewById(R.id.head_layout);
        holder.dottedLine = itemView.findViewById(R.id.dotted_line);
        holder.greetButton = (TextView) itemView.findViewById(R.id.greet);
        holder.headLayout.setOnClickListener(this);
        holder.greetButton.setOnClickListener(this);
        return itemView;
    }


    private void bindView(int position, final FeedViewHolder holder) {
        Feed feed = getItem(position);
        holder.feedView.bindFeed(feed);

        // onClick casts these tags back: the comment view's tag to the position as an Integer, the
        // number view's tag to the action panel View, so the two sides must agree on these types.
        holder.feedView.getCommentView().setTag(Integer.valueOf(position));
        holder.feedView.getNumberView().setTag(holder.feedView.getActionPanel());

        holder.presenterAvatar.loadImage(feed.getPresenter().getAvatarUrl());

        holder.presenteeAvatar.setAvatar(feed.getPresentee().getRoleAvatar(),
                feed.getPresentee().getDefaultColor(getContext()));

        holder.presenterName.setText(feed.getPresenter().getNickname());

        holder.presenteeName.setText(feed.getPresentee().getRoleNickname());

        holder.presenterSchool.setText(feed.getPresenter().getSchoolName());

        holder.presenteeSchool.setText(feed.getPresentee().getSchoolName());

        // Positions are autoboxed to Integer, matching the (Integer) casts in onClick.
        holder.headLayout.setTag(position);
        holder.greetButton.setTag(position);

        // When the presentee's bound person has the presenter's account id, the row reads as a
        // self recommendation and every presentee view is hidden; the else branch has to show them
        // again, because recycled rows keep their old visibility.
        if (isSelfPresentee(feed.getPresentee(), feed.getPresenter())) {
            holder.recommendLabel.setText(R.string.txt_recommend_self);
            holder.recommendLabel.setBackgroundResource(R.drawable.explore_half_oval_bg);
            holder.presenteeName.setVisibility(View.GONE);
            holder.presenteeSchool.setVisibility(View.GONE);
            holder.presenteeDivider.setVisibility(View.GONE);
            holder.presenteeDivider.setVisibility(View.GONE);
            holder.presenteeAvatar.setVisibility(View.GONE);
            holder.presenteeAvatarBg.setVisibility(View.GONE);
        } else {
            holder.recommendLabel.setBackgroundResource(R.color.explore_head_grey_bg);
            holder.recommendLabel.setText(R.string.txt_recommend);
            holder.presenteeName.setVisibility(View.VISIBLE);
            holder.presenteeSchool.setVisibility(View.VISIBLE);
            holder.presenteeDivider.setVisibility(View.VISIBLE);
            holder.presenteeAvatar.setVisibility(View.VISIBLE);
            holder.presenteeAvatarBg.setVisibility(View.VISIBLE);
        }

        // TextUtils.isEmpty counts both null and "" as empty, so the dotted line appears only
        // above real content.
        if (TextUtils.isEmpty(feed.getContent())) {
            holder.dottedLine.setVisibility(View.GONE);
        } else {
            holder.dottedLine.setVisibility(View.VISIBLE);
        }
        bindSeduceButton(holder, feed);
    }

    private void bindSeduceButton(FeedViewHolder holder, Feed feed) {
        // The greet button is hidden when the Account check ties the user to this feed or a
        // relationship already exists for the scene. Otherwise its background shows whether the
        // presentee is bound to the presenter's own person id.
        if (Account.isUserAttachedToFeed(feed.getPresenter(), feed.getPresentee())) {
            holder.greetButton.setVisibility(View.GONE);
        } else if (Conversations.getInstance().isRelationShipEstablished(feed.getSceneId())) {
            holder.greetButton.setVisibility(View.GONE);
        } else {
            holder.greetButton.setVisibility(View.VISIBLE);
            if (feed.getPresentee().isBound()
                    && TextUtils.equals(feed.getPresenter().getPersonId(), feed.getPresentee().getBoundPerson().getPersonId())) {
                holder.greetButton.setBackgroundResource(R.drawable.seduce_btn1);
            } else {
                holder.greetButton.setBackgroundResource(R.drawable.seduce_btn2);
            }
        }
    }

    /**
     * An unbound role gives false without reading loginUser; bindView passes the feed's presenter
     * as loginUser.
     */
    private boolean isSelfPresentee(Role role, Person loginUser) {
        if (role.isBound()) {
            return role.getBoundPerson().getAccountId() == loginUser.getAccountId();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_layout:
                // While the comments are expanded, a header tap only resets the flag and redraws,
                // and no timeline opens.
                if (commentsExpanded) {
                    notifyDataSetChanged();
                    return;
                } else if (activityRef != null && activityRef.get() != null) {
                    Feed feed = getItem((Integer) v.getTag());

                    Intent intent = new Intent(activityRef.get(), FeedsTimeLineActivity.class);
                    intent.putExtra("presentee", feed.getPresentee());
                    intent.putExtra("presenter", feed.getPresenter());
                    intent.putExtra("sceneId", feed.getSceneId());

                    // Logged without the share title, before the timeline activity starts.
                    trackEvent("index_feedA2b_click", false);

                    activityRef.get().startActivity(intent);
                }
                break;
            case R.id.greet:
                if (activityRef != null && activityRef.get() != null) {
                    startChat((Integer) v.getTag());
                }
                break;
            default:
                if (activityRef != null && activityRef.get() != null) {
                    // The tap flips the panel of the tapped row and the shared flag together, and
                    // the selected state mirrors the flag so the view can show it.
                    if (numberViewId == v.getId()) {
                        View actionPanel = (View) v.getTag();
                        if (commentsExpanded) {
                            actionPanel.setVisibility(View.GONE);
                            commentsExpanded = false;
                            v.setSelected(false);
                        } else {
                            actionPanel.setVisibility(View.VISIBLE);
                            commentsExpanded = true;
                            v.setSelected(true);
                        }

                    } else {
                        // Any other view that reaches this branch is the comment view, whose tag
                        // is the row position.
                        Feed feed = getItem((Integer) v.getTag());

                        trackEvent("feed_comment_click", true);

                        Intent intent = new Intent(activityRef.get(), FeedDetailActivity.class);
                        intent.putExtra("feed", feed);
                        activityRef.get().startActivity(intent);
                        // Also clears commentsExpanded through the override below.
                        notifyDataSetChanged();
                    }
                }

                break;
        }
    }

    /**
     * Reached only from onClick after activityRef was checked, so activityRef.get() is taken as
     * non-null here.
     */
    private void startChat(int position) {
        Feed feed = getItem(position);
        // Three outcomes: Authenticated opens the chat, UnAuthenticated opens identity
        // verification, and any other state shows the authentication dialog.
        if (Account.currentAccount().getState() == Account.AccountState.Authenticated) {
            Role presentee = feed.getPresentee();

            Greet.doSeduced(getContext(), feed.getSceneId(), null);
            Conversation con = Conversations.getInstance().getConversationBySceneId(feed.getSceneId());

            Greet greet = null;
            // 对话没有建立，用户需要指定对话内容
            if (con == null) {
                // A new greet is built from the presentee and tagged with this feed's id; when a
                // conversation already exists, its greet is reused.
                greet = Greet.getGreetWithRole(presentee, null);
                greet.setAttachFeedid(feed.getId());
            } else {
                greet = con.getGreet();
            }

            Intent intent = new Intent(activityRef.get(), ChatActivity_.class);
            intent.putExtra("greet", greet);
            activityRef.get().startActivity(intent);

        } else if (Account.currentAccount().getState() == Account.AccountState.UnAuthenticated) {
            Intent intent = new Intent(activityRef.get(), VerifyIdentityActivity.class);
            activityRef.get().startActivity(intent);

        } else {
            DialogHelper.showAuthenticationRequired(activityRef.get());
        }
    }

    @Override
    public void onShitClick(View v) {
        trackEvent("feed_shit_click", true);
    }

    @Override
    public void onLikeClick(View v) {
        trackEvent("feed_like_click", true);
    }

    /**
     * With a provider, logs the feed URL and image URL, and the share title only when
     * trackChildTitle is true; for example onLikeClick logs "feed_like_click" with the title,
     * while the header tap logs without it. Without a provider, all three values are empty
     * strings.
     */
    private void trackEvent(String key, boolean trackChildTitle) {
        if (statsProvider != null && statsProvider.get() != null) {
            String imgUrl = statsProvider.get().getImageUrl();
            String feedUrl = statsProvider.get().getUrl();

            if (trackChildTitle) {
                String childTitle = statsProvider.get().getShareTitle();
                ShareHelper.logEvent(getContext(), key, feedUrl, imgUrl, childTitle);
            } else {
                ShareHelper.logEvent(getContext(), key, feedUrl, imgUrl, null);
            }
        } else {
            ShareHelper.logEvent(getContext(), key, "", "", "");
        }
    }

    public boolean isCommentsExpanded() {
        return commentsExpanded;
    }

    @Override
    public void notifyDataSetChanged() {

        // Reset before the superclass notifies, so every data refresh, including the ones onClick
        // triggers, leaves the adapter in the collapsed state.
        commentsExpanded = false;

        super.notifyDataSetChanged();
    }
}
