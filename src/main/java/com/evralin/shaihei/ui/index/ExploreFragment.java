/*
 * Shows three pull-to-refresh feed lists (female, male and follow), one at a time, chosen by a
 * radio group that sits in the action bar's custom view, with a drop-down that sets the source
 * filter for both gender lists. Each list's data lives in a Feeds collector in feedsList, mirrored
 * by the adapter at the same index. The collectors call back into onResultReceived, which always
 * fills the currently selected tab. An inner broadcast receiver, registered in onCreate and
 * removed in onDestroy, keeps the lists in step with app events. onCreateView must run before
 * onResume, because applyActionBar reads feedsList and category.
 */
package com.evralin.shaihei.ui.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.Counter;
import com.evralin.shaihei.models.Feed;
import com.evralin.shaihei.models.FeedFilter;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.models.collectors.Feeds;
import com.evralin.shaihei.ui.adapter.ExploreFeedAdapter;
import com.evralin.shaihei.ui.feed.FeedDetailActivity;
import com.evralin.shaihei.ui.ItemPickerPopup;
import com.evralin.shaihei.ui.PopularUsersPopup;
import com.evralin.shaihei.util.BroadcastHelper;
import com.evralin.shaihei.util.ShareHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Explore screen for browsing feeds.
 */
@Deprecated
public class ExploreFragment extends Fragment
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener,
        PullToRefreshBase.OnRefreshListener2,
        ShareHelper.ShareInfo, OperationCallback, ItemPickerPopup.ItemSelectListener<FeedFilter.Source>
{
    /**
     * Request code passed to startActivityForResult in onItemClick and matched in
     * onActivityResult.
     */
    private static final int FEED_DETAIL_REQUEST = 123;

    /**
     * Index of the follow list in the three parallel lists, also the position of its radio button
     * in filterTabs.
     */
    private static final int TAB_SUBSCRIPTION = 0x02;

    private TextView         emptyView;
    private TextView         filterButton;
    private RadioGroup       filterTabs;
    private View             rootLayout;
    /**
     * Set from the saved default in reloadFeeds; getCurrentTabIndex uses it until the tab view
     * exists.
     */
    private FeedFilter.Category category;
    private View             followRedDot;

    private BroadcastReceiver receiver;

    /**
     * Parallel lists that share one index per tab, so an index from getCurrentTabIndex picks a
     * matching list view, adapter and collector.
     */
    private ArrayList<Feeds>                  feedsList;
    private ArrayList<PullToRefreshListView>  listViews;
    private ArrayList<ExploreFeedAdapter> adapters;

    /**
     * Inflated once in applyActionBar and reused on every resume, so the checked tab survives
     * pause and resume.
     */
    private View             tabLayout;
    /**
     * Kept across onCreateView calls, so the lists, adapters and loaded data outlive a destroyed
     * view.
     */
    private View             rootView;

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        registerReceiver();
    }

    /**
     * Runs from onCreate, so broadcasts are received for the whole life of the fragment, even
     * while it has no view.
     */
    private void registerReceiver()
    {
        if (receiver == null)
        {
            receiver = new ExploreReceiver();
        }

        // These action names must match the branches in ExploreReceiver.onReceive; an action
        // listed here with no branch is ignored.
        BroadcastHelper.registerReceiverForActions(new String[]{
                "feedDeleted",
                "loginStateChanged",
                "sentANewFeed",
                "noticeNumUpdated",
                "firstTabDoubleClicked",
                "selectSomeExploreFilter",
                "feedBlocked",
        }, getActivity().getApplicationContext(), receiver);
    }

    @Override public void onDestroy()
    {
        super.onDestroy();

        if (receiver != null)
        {
            BroadcastHelper.unregisterReceiver(getActivity(), receiver);
            receiver = null;
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState)
    {
        // The first call inflates the layout and builds the lists; later calls reuse the same
        // views.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_explore, container, false);
            emptyView = (TextView) rootView.findViewById(R.id.empty_view);
            rootLayout = rootView.findViewById(R.id.root_layout);
            setupListViews();
        }
        else
        {
            // A view can have only one parent, so the cached root is detached from its old
            // container before it is returned, or adding it again would throw.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
            {
                parent.removeView(rootView);
            }
        }

        // feedsList is null only on the first creation, so a recreated view keeps its data and
        // does not refetch.
        if (feedsList == null)
        {
            refreshFeeds();
        }


        return rootView;
    }

    private void setupListViews()
    {
        // The order here fixes the shared index for listViews, adapters and feedsList: 0 female, 1
        // male, 2 follow. TAB_SUBSCRIPTION (2) and indexOf(category) both assume this order.
        listViews = new ArrayList<>(3);
        PullToRefreshListView femaleList = (PullToRefreshListView) rootView.findViewById(R.id.female_list);
        PullToRefreshListView maleList = (PullToRefreshListView) rootView.findViewById(R.id.male_list);
        PullToRefreshListView followList = (PullToRefreshListView) rootView.findViewById(R.id.follow_list);

        femaleList.setOnItemClickListener(this);
        maleList.setOnItemClickListener(this);
        followList.setOnItemClickListener(this);

        femaleList.setOnRefreshListener(this);
        maleList.setOnRefreshListener(this);
        followList.setOnRefreshListener(this);

        listViews.add(femaleList);
        listViews.add(maleList);
        listViews.add(followList);

        adapters = new ArrayList<>(3);
        for (PullToRefreshListView listView : listViews)
        {
            // Each adapter starts with its own empty list and is filled later by handleFeedsResult
            // or onCheckedChanged.
            ExploreFeedAdapter adapter = new ExploreFeedAdapter(getActivity(), new ArrayList<Feed>());
            // The fragment itself is passed as the adapter's stats provider.
            adapter.setStatsProvider(this);
            adapters.add(adapter);
            listView.setAdapter(adapter);
        }
    }

    private void refreshFeeds()
    {
        // The follow collector gets a null sex filter, since it is not split by gender like the
        // other two.
        feedsList = new ArrayList<>(3);
        feedsList.add(new Feeds(getActivity(), FeedFilter.Category.Female, FeedFilter.SexFilter.Female));
        feedsList.add(new Feeds(getActivity(), FeedFilter.Category.Male, FeedFilter.SexFilter.Male));
        feedsList.add(new Feeds(getActivity(), FeedFilter.Category.Subscription, null));
        reloadFeeds();
    }

    private void reloadFeeds()
    {
        // The saved default decides which list is shown first and which collector reports back.
        category = Feeds.getDefaultCategory(getActivity());
        PullToRefreshListView listView;

        for (int i = 0; i < listViews.size(); i++)
        {
            listView = listViews.get(i);
            Feeds data = feedsList.get(i);
            // Only the shown list's collector gets this fragment as callback, because
            // handleFeedsResult always writes into the current tab; the hidden ones reload with a
            // null callback.
            if (i == indexOf(category))
            {
                listView.setVisibility(View.VISIBLE);
                data.reloadItems(getActivity(), true, this);
                data.reloadItems(getActivity(), this);
            }
            else
            {
                listView.setVisibility(View.GONE);
                data.reloadItems(getActivity(), true, null);
                data.reloadItems(getActivity(), null);
            }
        }

        if (category == FeedFilter.Category.Subscription)
        {
            // Posting to the view's queue runs ExploreFragmentRefresher after the current pass
            // rather than inside this call.
            rootLayout.post(new ExploreFragmentRefresher(this));
        }
    }

    @Override public void onResume()
    {
        super.onResume();
        // Assumes the host activity is an AppCompatActivity; any other host throws
        // ClassCastException.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        applyActionBar(actionBar);
        MobclickAgent.onPageStart("Explore");
    }

    /**
     * The listeners are set on each call, even when tabLayout already exists, because onPause
     * clears them.
     */
    private void applyActionBar(ActionBar actionBar)
    {
        if (actionBar != null)
        {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(false);
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (tabLayout == null)
            {
                tabLayout = layoutInflater.inflate(R.layout.explore_tab_layout, null);
                filterTabs = (RadioGroup) tabLayout.findViewById(R.id.filter_tabs);
                filterButton = (TextView) tabLayout.findViewById(R.id.filter_btn);
                // The button shows the female list's source; onItemSelected keeps both gender
                // lists on the same source.
                filterButton.setText(feedsList.get(0).filter.getSource().getSourceName());
                // The tab is checked before the listener is attached below, so this first
                // selection does not trigger onCheckedChanged.
                filterTabs.check(filterTabs.getChildAt(indexOf(category)).getId());
                if (category == FeedFilter.Category.Subscription)
                {
                    filterButton.setVisibility(View.GONE);
                }
                followRedDot = tabLayout.findViewById(R.id.follow_red_dot);
                updateFollowRedDot();
            }
            filterTabs.setOnCheckedChangeListener(this);
            filterButton.setOnClickListener(this);
            actionBar.setDisplayShowCustomEnabled(true);
            // -1 is MATCH_PARENT, so the tab layout fills the action bar in both directions.
            actionBar.setCustomView(tabLayout, new ActionBar.LayoutParams(-1, -1));
        }
    }

    @Override public void onPause()
    {
        super.onPause();
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null)
        {
            // Removes the tab layout so the action bar shown by other screens does not keep it.
            actionBar.setCustomView((View) null);
            actionBar.setDisplayShowCustomEnabled(false);
        }

        filterTabs.setOnCheckedChangeListener(null);
        filterButton.setOnClickListener(null);
        MobclickAgent.onPageEnd("Explore");
    }

    /**
     * Before the tab view exists, falls back to the saved category; afterwards it is the checked
     * radio's position, e.g. third button checked gives 2, the follow list.
     */
    private int getCurrentTabIndex()
    {
        if (filterTabs == null)
        {
            return indexOf(category);
        }
        else
        {
            return filterTabs.indexOfChild(filterTabs.findViewById(filterTabs.getCheckedRadioButtonId()));
        }
    }

    /**
     * The position of the category's list in feedsList; an unknown one gets the female list, as
     * an unknown saved value reads as Female.
     */
    private int indexOf(FeedFilter.Category category)
    {
        for (int i = 0; i < feedsList.size(); i++)
        {
            if (feedsList.get(i).filter.getCategoryType() == category)
            {
                return i;
            }
        }
        return 0;
    }

    /**
     * The current list's refresh spinner stops even on error; on success the adapter's contents
     * are replaced with the collector's full getItems(), so load-more results show as one growing
     * list.
     */
    public void handleFeedsResult(JRError e, List<Feed> result)
    {
        int index = getCurrentTabIndex();
        PullToRefreshListView listView = listViews.get(index);
        listView.onRefreshComplete();
        if (showErrorIfAny(e))
        {
            return;
        }

        ExploreFeedAdapter adapter = adapters.get(index);
        Feeds data = feedsList.get(index);
        adapter.clear();
        adapter.addAll(data.getItems());
        adapter.notifyDataSetChanged();

        updateListMode(index);

        updateEmptyView(index, adapter);
    }

    /**
     * For the follow tab the subscription message is shown, for the same-school source a hint, and
     * otherwise the text is left as it was.
     */
    private void updateEmptyView(int index, ExploreFeedAdapter adapter)
    {
        if (adapter.getCount() == 0)
        {
            emptyView.setVisibility(View.VISIBLE);

            if (index == TAB_SUBSCRIPTION)
            {
                emptyView.setText(R.string.empty_subscription_list);
            }
            else if(feedsList.get(0).filter.getSourceValue()==FeedFilter.Source.SameSchool.getStrValue()){
                emptyView.setText(R.string.empty_same_school_feed_hint);
            }
        }
        else
        {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when there is an error, so callers stop; the message is shown for 3000 ms, but
     * only while the fragment is attached to an activity.
     */
    private boolean showErrorIfAny(JRError e)
    {
        if (e != null)
        {
            if (getActivity() != null)
            {
                ProgressHud.showError(getActivity().getApplicationContext(), e.getReason(getActivity()), 3000);
            }
            return true;
        }
        return false;
    }

    /**
     * Switching tabs reuses data already in the collector and fetches nothing.
     */
    @Override public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        int index = getCurrentTabIndex();
        updateFilterButton(index);

        ExploreFeedAdapter adapter = adapters.get(index);
        Feeds data = feedsList.get(index);
        // An empty collector leaves the adapter's earlier contents in place instead of clearing
        // them.
        if (data.getItems().size() != 0)
        {
            adapter.clear();
            adapter.addAll(data.getItems());
        }
        updateListMode(getCurrentTabIndex());
        adapter.notifyDataSetChanged();

        for (int i = 0; i < listViews.size(); i++)
        {
            PullToRefreshListView listView = listViews.get(i);
            if (i == index)
            {
                listView.setVisibility(View.VISIBLE);
            }
            else
            {
                listView.setVisibility(View.GONE);
            }
        }

        // The shown list's category is saved, so the next open starts on that list.
        Feeds.saveLastFilter(getActivity(), data.filter.getCategory());
        updateEmptyView(index, adapter);

        // The popular-users popup is shown each time the follow tab is chosen.
        if (index == TAB_SUBSCRIPTION)
        {
            showGuide();
        }

        ShareHelper.logEvent(getActivity().getApplicationContext(), "index_segment_click", data.filter.getCategoryType()
                .getUmengTypeName(), null, null);
    }

    final void showGuide()
    {
        new PopularUsersPopup(getActivity()).show(tabLayout, 1);
    }

    private void updateFilterButton(int index)
    {
        if (index == TAB_SUBSCRIPTION)
        {
            filterButton.setVisibility(View.GONE);
        }
        else
        {
            filterButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * BOTH enables pull-up loading of more items; once the collector reports no more, only
     * pull-down refresh remains.
     */
    private void updateListMode(int index)
    {
        PullToRefreshListView listView = listViews.get(index);

        Feeds data = feedsList.get(index);
        if (data.isHasMoreItems())
        {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        else
        {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    private void reloadCurrentFeeds()
    {
        // Passing this fragment as callback routes the result to handleFeedsResult for the shown
        // tab.
        int index = getCurrentTabIndex();
        Feeds data = feedsList.get(index);
        data.reloadItems(getActivity(), this);
    }

    private void refreshCurrentList()
    {
        int index = getCurrentTabIndex();
        PullToRefreshListView listView = listViews.get(index);

        // The mode is set first so the refresh runs from the top header, which leads to
        // onPullDownToRefresh and a reload of the current collector.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing();
    }


    /**
     * Only the filter button has this listener, so any click opens the source picker below it.
     */
    @Override public void onClick(View v)
    {
        ItemPickerPopup<FeedFilter.Source> popup = new ItemPickerPopup<>(getActivity(), FeedFilter.Source.values());
        popup.showAsDropDown(filterButton);
        popup.setItemSelectListener(this);
    }

    /**
     * Both gender filters change. For index 0 the male list reloads with no callback and the
     * female list reloads through reloadCurrentFeeds; index 1 does the reverse. On index 2, the
     * follow tab, only the filters change and nothing reloads.
     */
    @Override
    public void onItemSelected(FeedFilter.Source source)
    {
        // update both gender lists
        Feeds femaleFeeds = feedsList.get(0);
        femaleFeeds.filter.setSource(source);
        Feeds maleFeeds = feedsList.get(1);
        maleFeeds.filter.setSource(source);

        int index = getCurrentTabIndex();
        if (index ==0)
        {
            maleFeeds.reloadItems(getActivity(), null);
        }
        else if (index ==1)
        {
            femaleFeeds.reloadItems(getActivity(), null);
        }
        if (index != feedsList.size() - 1)
        {
            reloadCurrentFeeds();
        }

        filterButton.setText(source.getSourceName());

        ShareHelper.logEvent(getActivity().getApplicationContext(), "index_filterBtn_click",
                source.getUmengFilterName(), null, null);
    }

    @Override public void onPullDownToRefresh(PullToRefreshBase refreshView)
    {
        reloadCurrentFeeds();
    }

    /**
     * Adds the next page to the current collector; handleFeedsResult then copies all of its items
     * into the adapter.
     */
    @Override public void onPullUpToRefresh(PullToRefreshBase refreshView)
    {
        Feeds feeds = feedsList.get(getCurrentTabIndex());
        feeds.loadMoreItems(getActivity(), this);
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Logged before the detail screen opens, so it records the tab that was clicked.
        trackClick("feed_photo_click");
        Intent intent = new Intent(getActivity(), FeedDetailActivity.class);
        // The item is read from the parent's adapter, as the position passed in counts from the
        // view that raised the click.
        intent.putExtra("feed", (Feed) parent.getAdapter().getItem(position));
        this.startActivityForResult(intent, FEED_DETAIL_REQUEST);

    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case FEED_DETAIL_REQUEST:
                if (data != null)
                {
                    // A feed returned from the detail screen replaces its copy in every collector,
                    // since the same feed can sit in more than one list.
                    Feed feed = (Feed) data.getSerializableExtra("returnedFeed");
                    if (feed != null)
                    {
                        int index = getCurrentTabIndex();
                        for (Feeds feeds : feedsList)
                        {
                            feeds.replaceFeed(feed);
                        }

                        // Only the current adapter is refreshed now; the others pick up the change
                        // when their tab is chosen in onCheckedChanged.
                        Feeds feeds = feedsList.get(index);

                        ExploreFeedAdapter adapter = adapters.get(index);
                        adapter.clear();
                        adapter.addAll(feeds.getItems());
                        adapter.notifyDataSetChanged();
                    }
                }

                break;

            default:
                break;
        }
    }

    private void updateFollowRedDot()
    {
        // Stays null until applyActionBar has built the tab layout, so earlier count updates are
        // skipped and applied when it is built.
        if (followRedDot != null)
        {
            if (Counter.getInstance().getNewSubscriptionFeedCount() > 0)
            {
                followRedDot.setVisibility(View.VISIBLE);
            }
            else
            {
                followRedDot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A new feed goes to the top of the female or male list by its presentee's sex; the follow
     * list is left unchanged.
     */
    private void addNewFeed(Feed feed)
    {
        if (feed.getPresentee().isMale())
        {
            feedsList.get(1).addFeedAtIndex(feed, 0);
            adapters.get(1).addFeed(feed, 0);
        }
        else
        {
            feedsList.get(0).addFeedAtIndex(feed, 0);
            adapters.get(0).addFeed(feed, 0);
        }
    }

    /**
     * Does nothing.
     *
     * @param data for filter index
     */
    void selectFilter(int data)
    {
    }

    /**
     * Runs on the fragment's own state, so every branch works on the same lists that the UI shows.
     */
    class ExploreReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (action.equals("feedDeleted"))
            {
                reloadCurrentFeeds();
            }
            else if (action.equals("loginStateChanged"))
            {
                if (Account.isLogin())
                {
                    // After login the follow list reloads; it reports back only when it is the tab
                    // on screen.
                    int currentIndex = getCurrentTabIndex();
                    if (currentIndex == TAB_SUBSCRIPTION)
                    {
                        reloadCurrentFeeds();
                    }
                    else
                    {
                        Feeds feed = feedsList.get(TAB_SUBSCRIPTION);
                        feed.reloadItems(context.getApplicationContext(), null);
                    }
                }
            }
            else if (action.equals("sentANewFeed"))
            {
                Feed feed = (Feed) intent.getSerializableExtra("data");
                addNewFeed(feed);
            }
            else if (action.equals("noticeNumUpdated"))
            {
                updateFollowRedDot();
            }
            else if (action.equals("firstTabDoubleClicked"))
            {
                refreshCurrentList();
            }
            else if (action.equals("selectSomeExploreFilter"))
            {
                // A missing extra reads as index 0.
                int index = intent.getIntExtra("data", 0);
                selectFilter(index);
            }
            else if (action.equals("feedBlocked"))
            {
                // Skipped when the fragment is detached, since the reloads need an activity
                // context.
                if (getActivity() != null)
                {
                    long feedId = intent.getLongExtra("data", 0);
                    int index = getCurrentTabIndex();
                    // Each collector that holds the blocked feed reloads, and only the current
                    // tab's reload reports back to refresh the screen.
                    for (int i = 0; i < feedsList.size(); i++)
                    {
                        Feeds feeds = feedsList.get(i);
                        Feed feed = feeds.getFeedById(feedId);
                        if (feed != null)
                        {
                            if (i == index)
                            {
                                feeds.reloadItems(getActivity().getApplicationContext(), ExploreFragment.this);
                            }
                            else
                            {
                                feeds.reloadItems(getActivity().getApplicationContext(), null);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getShareTitle()
    {
        // A fixed label, not a real title, identifying this screen.
        return "index";
    }

    @Override
    public String getImageUrl()
    {
        // Returns the shared source's filter name from the female list, not an image address.
        String imageUrl = feedsList.get(0).filter.getSource().getUmengFilterName();
        return imageUrl;
    }

    @Override
    public String getUrl()
    {
        // Returns the current tab's category type name, not an address.
        int index = getCurrentTabIndex();
        Feeds feeds = feedsList.get(index);
        String type = feeds.filter.getCategoryType().getUmengTypeName();
        return type;
    }

    private void trackClick(String type)
    {
        // Logs the event with the current tab's category name, the source's filter name, and the
        // label "index".
        int index = getCurrentTabIndex();
        Feeds feeds = feedsList.get(index);
        String value = feeds.filter.getCategoryType().getUmengTypeName();
        String shareChannel = feeds.filter.getSource().getUmengFilterName();
        ShareHelper.logEvent(getActivity(), type, value, shareChannel, "index");
    }

    @Override
    public void onResultReceived(JRError e, Object result)
    {
        // Every collector call that passes this fragment as callback ends here; the result is cast
        // to a list of feeds without a check.
        handleFeedsResult(e, (List<Feed>) result);
    }
}
