/*
 * Runs the explore screen. A three-page ViewPager shows the popular, latest and subscription feed
 * collections, and a RadioGroup of tabs placed as the action bar's custom view stays in step with
 * it. initViews builds the three Feeds collections and an adapter that lazily creates one
 * ExplorePageFragment per collection. Swipes check the matching tab through onPageSelected, and
 * tab checks move the pager through onCheckedChanged. Filter popups write into the shared filter
 * objects of the popular and latest collections and then refresh the visible page. A broadcast
 * receiver registered in onCreate and removed in onDestroy reacts to app-wide events by reloading,
 * repainting or switching pages.
 */
package com.evralin.shaihei.ui.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;
import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.Counter;
import com.evralin.shaihei.models.Feed;
import com.evralin.shaihei.models.FeedFilter;
import com.evralin.shaihei.models.collectors.Feeds;
import com.evralin.shaihei.models.collectors.PopularFeeds;
import com.evralin.shaihei.models.collectors.Roles;
import com.evralin.shaihei.ui.FeedFilterPopup;
import com.evralin.shaihei.ui.ItemPickerPopup;
import com.evralin.shaihei.ui.PopularUsersPopup;
import com.evralin.shaihei.ui.account.VerifyIdentityActivity;
import com.evralin.shaihei.ui.feed.ChooseFeedTypeDialog;
import com.evralin.shaihei.util.BroadcastHelper;
import com.evralin.shaihei.util.DialogHelper;
import com.evralin.shaihei.util.ShareHelper;

public class ExploreFragment2 extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Created once and reused by registerReceivers; nulled in onDestroy after unregistering, so a
     * later onCreate builds a fresh one.
     */
    private ExploreEventReceiver receiver;
    /**
     * Built on the first filter menu tap and reused afterwards, so its listener is attached only
     * once.
     */
    private FeedFilterPopup filterPopup;
    /**
     * Radio button ids in pager order. Index i here must match page i of ExplorePagerAdapter,
     * because selectFilterTab maps a page index to an id and getTabIndex maps back by child
     * position in the group.
     */
    private int[] filterTabIds = new int[]{R.id.filter_popular, R.id.filter_latest, R.id.filter_follow};
    private RadioGroup filterTabs;
    private View followRedDot;

    /**
     * Position of the subscription page; the filter menu item is hidden while this page is
     * selected.
     */
    private static final int FOLLOW_TAB_INDEX = 2;

    /**
     * ExplorePageFragment opens feed detail with this code through its parent, so the result
     * arrives in onActivityResult here.
     */
    static final int REQUEST_CODE_FEED_DETAIL = 123;

    /**
     * Set in onCreateOptionsMenu. onCheckedChanged uses it without a null check, so the menu must
     * exist before any tab check fires.
     */
    private MenuItem filterMenuItem;

    ViewPager pager;
    ExplorePagerAdapter pagerAdapter;
    /**
     * Package-visible so the listener and callback classes in this package can change filters and
     * start reloads directly.
     */
    Feeds popularFeeds;
    Feeds latestFeeds;
    private Feeds subscriptionFeeds;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        registerReceivers();
    }

    /**
     * Registers the single receiver for seven custom action strings on the application context;
     * ExploreEventReceiver.onReceive handles each one.
     */
    private void registerReceivers() {
        if (receiver == null) {
            receiver = new ExploreEventReceiver();
        }
        String[] actions = new String[]{"feedDeleted", "loginStateChanged", "noticeNumUpdated", "firstTabDoubleClicked", "selectSomeExploreFilter", "feedBlocked", "sentANewFeed"};
        BroadcastHelper.registerReceiverForActions(actions, getActivity().getApplicationContext(), receiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            BroadcastHelper.unregisterReceiver(getActivity(), receiver);
            receiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tab strip is installed again on every resume because onPause removes it from the
        // action bar.
        setupActionBar(((AppCompatActivity) getActivity()).getSupportActionBar());
        MobclickAgent.onPageStart("Explore");
    }



    /**
     * The dot shows for any count above zero and hides at zero; for example, a count of 3 shows
     * it. Nothing happens until the tab view has been inflated.
     */
    private void updateFollowRedDot() {
        if (followRedDot != null) {
            if (Counter.getInstance().getNewSubscriptionFeedCount() > 0) {
                followRedDot.setVisibility(View.VISIBLE);
            } else {
                followRedDot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the popular-users popup anchored on the tab strip. It is called each time the follow
     * tab becomes checked.
     */
    private void showFollowGuide() {
        PopularUsersPopup popup = new PopularUsersPopup(getActivity());
        popup.show(tabLayoutView, 1);
    }

    /**
     * Inflated once in setupActionBar and reused across pause and resume; it holds the filter tabs
     * and the red dot.
     */
    private View tabLayoutView;

    /**
     * Builds the tab view only on the first call. Each call then reattaches the checked-change
     * listener and installs the view, centered, as the action bar's custom view.
     */
    private void setupActionBar(ActionBar actionBar) {
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(false);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (tabLayoutView == null) {
                tabLayoutView = inflater.inflate(R.layout.explore_tab_layout, null);
                filterTabs = (RadioGroup) tabLayoutView.findViewById(R.id.filter_tabs);
                filterTabs.setOnClickListener(this);

                // After the first launch the "latest" tab is shown initially
                if (!Feeds.isFirstLaunchApp(getActivity())) {
                    // The tab is checked before the checked-change listener is attached below, so
                    // the pager has to be moved by hand too. The pager already exists here because
                    // onResume follows onCreateView.
                    selectFilterTab(1);
                    pager.setCurrentItem(1);
                }

                followRedDot = tabLayoutView.findViewById(R.id.follow_red_dot);
                updateFollowRedDot();
            }
            // Attached after any initial selection and detached in onPause, so tab checks drive
            // the pager only while the fragment is resumed.
            filterTabs.setOnCheckedChangeListener(this);
            actionBar.setDisplayShowCustomEnabled(true);
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            actionBar.setCustomView(tabLayoutView, layoutParams);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // Takes the tab strip out of the action bar; onResume puts it back.
            actionBar.setCustomView((View) null);
            actionBar.setDisplayShowCustomEnabled(false);
        }
        // While paused, selectFilterTab calls from broadcasts still check a tab, but with the
        // listener removed they neither move the pager nor open the follow guide.
        filterTabs.setOnCheckedChangeListener(null);
        MobclickAgent.onPageEnd("Explore");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Reads the first item of a menu inflated elsewhere; this method inflates nothing itself.
        filterMenuItem = menu.getItem(0);
        filterMenuItem.setTitle(R.string.menu_filter);

        // The pager can still be null if the menu is built before onCreateView, and then the item
        // stays visible.
        if (pager != null && pager.getCurrentItem() == FOLLOW_TAB_INDEX) {
            filterMenuItem.setVisible(false);
        } else {
            filterMenuItem.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The latest page opens the full source-and-sex popup, the popular page opens only the sex
        // picker, and the subscription page opens nothing because the item is hidden there.
        if (item.getItemId() == R.id.right_btn) {
            if (pager.getCurrentItem() == 1) {
                showFilterPopup(getActivity().findViewById(R.id.right_btn));
                return true;
            } else if (pager.getCurrentItem() == 0) {
                showSexFilterPopup(getActivity().findViewById(R.id.right_btn));
            }
        }
        return false;
    }

    /**
     * The popup opens preselected with the latest collection's current source and sex.
     */
    private void showFilterPopup(View anchor) {
        if (filterPopup == null) {
            filterPopup = new FeedFilterPopup(getActivity(), FeedFilter.Source.values(), FeedFilter.SexFilter.values());
            filterPopup.setFilterListener(new FilterSelectionListener(this));
        }
        filterPopup.showWithSelection(anchor, latestFeeds.filter.getSource(), latestFeeds.filter.getSexFilter());
    }

    /**
     * Writes the chosen source and sex into both the popular and latest filters, then refreshes
     * the visible page. sexChanged is read before the writes. Switching from one sex value to
     * another makes it true, which also reloads the popular feeds and repaints page 0 through
     * FirstPageRefreshCallback. A change to the source alone does not trigger that extra reload.
     */
    final void applyFilter(final FeedFilter.Source source, final FeedFilter.SexFilter sex) {
        boolean sexChanged = latestFeeds.filter.getSexFilter() != sex;
        popularFeeds.filter.setSource(source);
        popularFeeds.filter.setSexFilter(sex);
        latestFeeds.filter.setSexFilter(sex);
        latestFeeds.filter.setSource(source);

        int pos = pager.getCurrentItem();
        // startRefreshing reloads the visible page's own collection, which already carries the new
        // filter values.
        pagerAdapter.getPage(pos).startRefreshing();
        if (sexChanged) {
            popularFeeds.reloadItems(getActivity(), new FirstPageRefreshCallback(this));
        }
    }

    /**
     * Created on first use and reused afterwards, in the same way as filterPopup.
     */
    private ItemPickerPopup<FeedFilter.SexFilter> sexFilterPopup;

    private void showSexFilterPopup(View anchor) {
        if (sexFilterPopup == null) {
            sexFilterPopup = new ItemPickerPopup<FeedFilter.SexFilter>(getActivity(), FeedFilter.SexFilter.values());
            sexFilterPopup.setItemSelectListener(new SexFilterSelectionListener(this));
        }

        sexFilterPopup.showAsDropDown(anchor);
    }

    /**
     * Kept when the view is destroyed, so the same view tree, including the pager and its adapter,
     * is returned when the fragment's view is recreated.
     */
    private View rootView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_explore_2, container, false);
            initViews(rootView);
        } else {
            // A reused view may still be attached to its old container. It has to be detached
            // first, because adding a view that already has a parent throws IllegalStateException.
            ViewParent parent = rootView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Runs once per rootView. The feeds are created before the adapter because getPage hands those
     * collections to each new page.
     */
    protected void initViews(View v) {
        initFeeds();
        pager = (ViewPager) v.findViewById(R.id.explore_pager);
        pagerAdapter = new ExplorePagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        ImageButton sendFeed = (ImageButton) v.findViewById(R.id.send_feed);
        sendFeed.setOnClickListener(this);
    }

    private void initFeeds() {
        // Popular and latest start with the stored default sex; the subscription collection gets
        // null in place of a sex value.
        FeedFilter.SexFilter defaultSex = Feeds.getDefaultSex(getActivity());
        popularFeeds = new PopularFeeds(getActivity(), defaultSex);
        latestFeeds = new Feeds(getActivity(), FeedFilter.Category.Latest, defaultSex);
        subscriptionFeeds = new Feeds(getActivity(), FeedFilter.Category.Subscription, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_feed:
                onSendFeedClicked();
                break;
        }
    }

    /**
     * The account state picks one of three paths: authenticated users choose a feed type,
     * unauthenticated users go to identity verification, and any other state shows the
     * authentication-required dialog.
     */
    private void onSendFeedClicked() {
        MobclickAgent.onEvent(getActivity(), "index_camera_click");
        if (Account.currentAccount().getState() == Account.AccountState.Authenticated) {
            chooseFeedType();
        } else if (Account.currentAccount().getState() == Account.AccountState.UnAuthenticated) {
            startActivity(new Intent(getActivity(), VerifyIdentityActivity.class));
        } else {
            DialogHelper.showAuthenticationRequired(getActivity());
        }
    }

    /**
     * The type chooser opens only once roles are present. If the shared Roles list is empty, a
     * progress HUD is shown, and RolesLoadCallback opens the chooser after a successful load.
     */
    private void chooseFeedType() {
        if (Roles.getInstance().getItems().isEmpty()) {
            final ProgressHud loadingDialog = ProgressHud.showHud(getActivity(), "", true, true, null);
            Roles.getInstance().loadMoreItems(getActivity(), new RolesLoadCallback(this, loadingDialog));
        } else {
            Intent intent = new Intent(getActivity(), ChooseFeedTypeDialog.class);
            startActivity(intent);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tabs in step with swipes. Checking the tab fires onCheckedChanged, which then
        // skips setCurrentItem because the pager is already on that page.
        selectFilterTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Maps the checked id back to its child index. It moves the pager only when the index differs
     * from the current page, so it does not loop with onPageSelected. It then shows or hides the
     * filter item and logs the tab.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int position = getTabIndex(checkedId);
        if (position != pager.getCurrentItem()) {
            pager.setCurrentItem(position);
        }

        // Every check of the follow tab, whether by tap or by swipe, shows the popular-users guide
        // again.
        if (position == FOLLOW_TAB_INDEX) {
            showFollowGuide();
            filterMenuItem.setVisible(false);
        } else {
            filterMenuItem.setVisible(true);
        }
        trackSegmentClick(position);
    }

    /**
     * Logs the category of the collection behind the chosen page. Any index other than 0 or 1
     * falls through to the subscription collection.
     */
    private void trackSegmentClick(int position) {
        FeedFilter.Category type;
        if (position == 0) {
            type = popularFeeds.filter.getCategoryType();
        } else if (position == 1) {
            type = latestFeeds.filter.getCategoryType();
        } else {
            type = subscriptionFeeds.filter.getCategoryType();
        }
        ShareHelper.logEvent(getActivity().getApplicationContext(), "index_segment_click", type.getUmengTypeName(), null, null);
    }

    /**
     * Returns the button's position among the group's direct children, or -1 when no such child
     * exists.
     */
    private int getTabIndex(int checkedId) {
        View view = filterTabs.findViewById(checkedId);
        return filterTabs.indexOfChild(view);
    }

    /**
     * index must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
     */
    private void selectFilterTab(int index) {
        int id = filterTabIds[index];
        ((RadioButton) filterTabs.findViewById(id)).setChecked(true);
    }

    /**
     * A feed returned from the detail screen replaces its copy in all three collections. Every
     * page is then repainted from memory, with no network call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_FEED_DETAIL: {
                if (data != null) {
                    Feed newFeed = (Feed) data.getSerializableExtra("returnedFeed");
                    if (newFeed != null) {
                        popularFeeds.replaceFeed(newFeed);
                        latestFeeds.replaceFeed(newFeed);
                        subscriptionFeeds.replaceFeed(newFeed);
                        refreshAllPages();
                    }
                }
            }
            break;
        }
    }

    /**
     * getPage creates any page not yet built; refreshList does nothing on a page whose view has
     * not been created yet.
     */
    private void refreshAllPages() {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            ExplorePageFragment page = pagerAdapter.getPage(i);
            page.refreshList();
        }
    }

    /**
     * An inner class, so it can reach the pager, tabs and collections directly. Each action string
     * matches one registered in registerReceivers.
     */
    class ExploreEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("feedDeleted")) {
                reloadCurrentPage();
            } else if (action.equals("loginStateChanged")) {
                // After login, if the follow tab is checked, all pages are repainted from memory.
                // Otherwise the subscription collection is reloaded with no callback, so this
                // reload does not repaint its page.
                if (Account.isLogin()) {
                    int pos = getTabIndex(filterTabs.getCheckedRadioButtonId());
                    if (pos == FOLLOW_TAB_INDEX) {
                        refreshAllPages();
                    } else {
                        subscriptionFeeds.reloadItems(context.getApplicationContext(), null);
                    }
                }
            } else if (action.equals("noticeNumUpdated")) {
                updateFollowRedDot();
            } else if (action.equals("firstTabDoubleClicked")) {
                refreshCurrentPage();
            } else if (action.equals("selectSomeExploreFilter")) {
                // The index comes from the int extra "data" and defaults to 0 when the extra is
                // absent.
                int index = intent.getIntExtra("data", 0);
                selectFilterTab(index);
            } else if (action.equals("feedBlocked")) {
                reloadCurrentPage();
            } else if (action.equals("sentANewFeed")) {
                addFeedToSubscription((Feed) intent.getSerializableExtra("data"));
            }
        }
    }

    /**
     * Reloads the visible page's collection from the start; the page repaints itself in its
     * onResultReceived.
     */
    private void reloadCurrentPage() {
        int pos = pager.getCurrentItem();
        pagerAdapter.getPage(pos).reloadFeeds();
    }

    /**
     * Does the same reload as reloadCurrentPage, but first puts the list into its visible
     * refreshing state.
     */
    private void refreshCurrentPage() {
        int pos = pager.getCurrentItem();
        pagerAdapter.getPage(pos).startRefreshing();
    }

    /**
     * Puts the new feed at the top of the subscription collection, repaints that page from memory
     * and checks its tab. The tab check moves the pager only while the checked-change listener is
     * attached.
     */
    private void addFeedToSubscription(Feed feed) {
        subscriptionFeeds.addFeedAtIndex(feed, 0);
        pagerAdapter.getPage(FOLLOW_TAB_INDEX).refreshList();
        selectFilterTab(FOLLOW_TAB_INDEX);
    }

    /**
     * Holds its own references to the three pages so the fragment can reach them by position;
     * getItem returns those same instances rather than new ones.
     */
    class ExplorePagerAdapter extends FragmentStatePagerAdapter {

        private ExplorePageFragment popularPage, latestPage, subscriptionPage;

        public ExplorePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getPage(position);
        }

        @Override
        public int getCount() {
            // Must equal the length of filterTabIds, which maps each page to its tab.
            return 3;
        }

        /**
         * Creates each page on first request, bound to its collection: 0 popular, 1 latest, 2
         * subscription. Any other position returns null.
         */
        public ExplorePageFragment getPage(int position) {
            ExplorePageFragment page = null;
            switch (position) {
                case 0:
                    if (popularPage == null) {
                        popularPage = ExplorePageFragment.newInstance(popularFeeds);
                    }
                    page = popularPage;
                    break;
                case 1:
                    if (latestPage == null) {
                        latestPage = ExplorePageFragment.newInstance(latestFeeds);
                    }
                    page = latestPage;
                    break;
                case 2:
                    if (subscriptionPage == null) {
                        subscriptionPage = ExplorePageFragment.newInstance(subscriptionFeeds);
                    }
                    page = subscriptionPage;
                    break;
            }
            return page;
        }
    }
}
