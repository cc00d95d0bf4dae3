/*
 * Shows one Feeds collection in a pull-to-refresh list and acts as the OperationCallback for that
 * collection's loads. Each successful result rebuilds the adapter from feeds.getItems(), enables
 * pull-up loading only while more items exist, and updates the empty message. An error shows an
 * error HUD for 3000 ms instead. The parent explore fragment drives the page through refreshList,
 * startRefreshing and reloadFeeds. Item taps open feed detail through the parent, so the edited
 * feed comes back to the parent.
 */
package com.evralin.shaihei.ui.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Feed;
import com.evralin.shaihei.models.FeedFilter;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.models.collectors.Feeds;
import com.evralin.shaihei.ui.adapter.ExploreFeedAdapter;
import com.evralin.shaihei.ui.feed.FeedDetailActivity;

import java.util.ArrayList;

public class ExplorePageFragment extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, OperationCallback {

    private ExploreFeedAdapter feedAdapter;
    private TextView emptyView;
    PullToRefreshListView listView;

    /**
     * Shared with the parent fragment, which changes its filter and items directly. It is set only
     * through newInstance.
     */
    private Feeds feeds;

    /**
     * Binds the page to its collection. initViews reads feeds, so this must happen before the
     * first onCreateView.
     */
    public static ExplorePageFragment newInstance(Feeds feeds) {
        ExplorePageFragment page = new ExplorePageFragment();
        page.setFeeds(feeds);
        return page;
    }

    protected void setFeeds(Feeds feeds) {
        this.feeds = feeds;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Kept across view destruction so the list and its adapter are reused, not rebuilt, when the
     * view is recreated.
     */
    private View rootView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_base_explore_page, container, false);
            initViews(rootView);
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Starts with an empty adapter; onResultReceived fills it once the loads report back.
     */
    protected void initViews(View v) {
        listView = (PullToRefreshListView) v.findViewById(R.id.feed_list);
        emptyView = (TextView) v.findViewById(R.id.empty_view);
        feedAdapter = new ExploreFeedAdapter(getActivity(), new ArrayList<Feed>());
        listView.setAdapter(feedAdapter);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        // Two loads are started, first with true and then with false as the extra flag. Each
        // result repaints the list through onResultReceived.
        feeds.reloadItems(getActivity(), true, this);
        feeds.reloadItems(getActivity(), false, this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The same two-argument reload that the parent uses through reloadFeeds.
        feeds.reloadItems(getActivity(), this);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Reachable only while the mode is BOTH, that is, while the collection reports more items.
        feeds.loadMoreItems(getActivity(), this);
    }

    @Override
    public void onResultReceived(JRError error, Object result) {
        // Ends the refresh spinner whether the load failed or not.
        listView.onRefreshComplete();
        if (error != null) {
            // The activity can be gone if the load finishes after the page is detached.
            if (getActivity() != null) {
                ProgressHud.showError(getActivity().getApplicationContext(), error.getReason(getActivity()), 3000);
            }
        } else {
            // The list is replaced, not appended to, because the collection holds every loaded
            // item. After a load-more, for example, it holds the first batch plus the second, so
            // appending would show the first batch twice.
            feedAdapter.clear();
            feedAdapter.addAll(feeds.getItems());
            feedAdapter.notifyDataSetChanged();
            if (feeds.isHasMoreItems()) {
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            updateEmptyView();
        }
    }

    /**
     * Subscription pages always get their own empty text. Other pages change the text only when
     * the source matches SameSchool; otherwise the layout's text or the last text set stays.
     */
    private void updateEmptyView() {
        if (feedAdapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            if (feeds.filter.getCategoryType() == FeedFilter.Category.Subscription) {
                emptyView.setText(R.string.empty_subscription_list);
            } else {
                if (feeds.filter.getSourceValue() == FeedFilter.Source.SameSchool.getStrValue()) {
                    emptyView.setText(R.string.empty_same_school_feed_hint);
                }
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While comments are expanded, a tap only repaints the list and no detail screen opens.
        if (feedAdapter.isCommentsExpanded()) {
            feedAdapter.notifyDataSetChanged();
            return;
        }
        //如果没展开，点击项进入详情页
        final Intent intent = new Intent(getActivity(), FeedDetailActivity.class);
        // Taken from the clicked view's adapter, whose positions are the ones this callback
        // receives.
        final Feed feed = (Feed) parent.getAdapter().getItem(position);
        intent.putExtra("feed", feed);
        // Started from the parent fragment so the result reaches
        // ExploreFragment2.onActivityResult. This relies on the page living in that fragment's
        // child fragment manager.
        this.getParentFragment().startActivityForResult(intent, ExploreFragment2.REQUEST_CODE_FEED_DETAIL);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Expanded comments are repainted as soon as the user starts dragging the list.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            if (feedAdapter.isCommentsExpanded()) {
                feedAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    /**
     * Repaints from the collection already in memory without loading anything; it does nothing
     * before the view exists.
     */
    void refreshList() {
        if (feedAdapter != null) {
            feedAdapter.clear();
            feedAdapter.addAll(feeds.getItems());
            feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Forces pull-from-start mode and shows the refreshing state, then starts the reload directly.
     */
    void startRefreshing() {
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing();
        // The served pull-to-refresh (2.1.1) only shows the spinner here and calls no listener.
        onPullDownToRefresh(listView);
    }

    /**
     * Reloads without showing the spinner; skipped when the page has no activity.
     */
    void reloadFeeds() {
        if (getActivity() != null) {
            feeds.reloadItems(getActivity(), this);
        }
    }
}
