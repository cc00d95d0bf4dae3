package com.evralin.shaihei.ui.index;

import static com.evralin.shaihei.testsupport.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.Counter;
import com.evralin.shaihei.models.Feed;
import com.evralin.shaihei.models.FeedFilter;
import com.evralin.shaihei.models.Greet;
import com.evralin.shaihei.testsupport.Backend;
import com.evralin.shaihei.ui.MainTabActivity;
import com.evralin.shaihei.ui.account.VerifyIdentityActivity;
import com.evralin.shaihei.ui.chat.ChatActivity_;
import com.evralin.shaihei.ui.feed.ChooseFeedTypeDialog;
import com.evralin.shaihei.ui.feed.FeedDetailActivity;
import com.evralin.xgvolleyex.WebCaller;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The Explore tab of the main screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExploreScreensTest {
    /**
     * Token of the account whose posts fill the feeds; backend calls made as that user go through
     * it.
     */
    private String otherToken;
    /**
     * Token of the logged-in account, used to read its profile and to post as it.
     */
    private String myToken;


    @Before
    public void setUp() throws Exception {
        Backend.reset();
        otherToken = Backend.register("13900000041", "abc123", "小美", "F");
        myToken = Backend.register("13900000040", "abc123", "小帅", "M");
        // Login starts only after a local logout; the callback ignores the error and the wait ends
        // once a Person arrives.
        Account.logoutLocally();
        final AtomicReference<Object> got = new AtomicReference<>();
        Account.login("13900000040", "abc123", RuntimeEnvironment.getApplication(), (e, p) -> got.set(p));
        waitFor(() -> got.get() != null);
    }

    /**
     * Set by openExplore or directly by a test; read in the After method to tear the screen down.
     */
    private ActivityController<MainTabActivity> screen;

    /** The screen's receivers would otherwise hear the next test's broadcasts (the local broadcast manager outlives a test). */
    @After
    public void closeTheScreen() {
        // Runs the rest of the lifecycle so the screen's receivers are removed.
        if (screen != null) screen.pause().stop().destroy();
        // Reads WebCaller's private static queue by reflection; the always-true filter cancels
        // every pending request, so no late response lands in the next test.
        RequestQueue queue = ReflectionHelpers.getStaticField(WebCaller.class, "requestQueue");
        if (queue != null) queue.cancelAll(request -> true);
    }

    /**
     * setup() runs create through resume; the cast assumes tab_content holds ExploreFragment2 on
     * first open.
     */
    private ExploreFragment2 openExplore() {
        screen = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity main = screen.get();
        return (ExploreFragment2) main.getSupportFragmentManager().findFragmentById(R.id.tab_content);
    }

    /**
     * Counts feed rows only, e.g. 22 adapter items with 1 header and 1 footer give 20.
     */
    private static int rows(ExplorePageFragment page) {
        ListView list = page.listView.getRefreshableView();
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * The first feed sits right after the header views.
     */
    private static String firstContent(ExplorePageFragment page) {
        ListView list = page.listView.getRefreshableView();
        return ((Feed) list.getAdapter().getItem(list.getHeaderViewsCount())).getContent();
    }

    @Test
    public void theOlderExploreOpensWithItsListsAndFilterButton() throws Exception {
        Backend.postFeed(otherToken, "阿花", "F", "看看");
        screen = Robolectric.buildActivity(MainTabActivity.class).setup();
        ExploreFragment older = new ExploreFragment();
        // commitNow attaches the older fragment synchronously, so its views and action bar items
        // exist on the next lines.
        screen.get().getSupportFragmentManager().beginTransaction().replace(R.id.tab_content, older).commitNow();
        TextView filter = (TextView) screen.get().getSupportActionBar().getCustomView().findViewById(R.id.filter_btn);
        // The filter label starts on the All source.
        assertEquals(FeedFilter.Source.All.getSourceName(), filter.getText().toString());
        final ListView female = (ListView) ((PullToRefreshBase<?>) screen.get().findViewById(R.id.female_list)).getRefreshableView();
        // Waits until the female list has at least one row beyond its headers and footers.
        waitFor(() -> female.getAdapter().getCount() > female.getHeaderViewsCount() + female.getFooterViewsCount());
        filter.performClick();
        // Opening the filter and then pausing and resuming must simply not throw.
        screen.pause().resume();
    }

    @Test
    public void pagesShowTheFeedsRefreshAndLoadMoreUntilTheLastPage() throws Exception {
        // 21 posts: the first page holds 20, so mode BOTH allows pulling up for more.
        for (int i = 0; i < 21; i++) Backend.postFeed(otherToken, "阿花" + i, "F", "第" + i + "条");
        ExploreFragment2 explore = openExplore();
        final ExplorePageFragment popular = explore.pagerAdapter.getPage(0);
        waitFor(() -> rows(popular) == 20);
        assertEquals(PullToRefreshBase.Mode.BOTH, popular.listView.getMode());

        // Pull-up loads the 21st row; with no page left, the mode drops to pull-down only.
        popular.onPullUpToRefresh(popular.listView);
        waitFor(() -> rows(popular) == 21);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, popular.listView.getMode());

        Backend.postFeed(otherToken, "新来的", "F", "刚发的");
        // Pull-down reloads from page 1: 20 rows again, with the newest post first.
        popular.onPullDownToRefresh(popular.listView);
        waitFor(() -> rows(popular) == 20);
        assertEquals("刚发的", firstContent(popular));
    }

    @Test
    public void aRowOpensTheFeedAndItsReturnedCopyUpdatesThePages() throws Exception {
        Backend.postFeed(otherToken, "阿花", "F", "看看");
        ExploreFragment2 explore = openExplore();
        MainTabActivity main = (MainTabActivity) explore.getActivity();
        final ExplorePageFragment popular = explore.pagerAdapter.getPage(0);
        waitFor(() -> rows(popular) == 1);
        final ListView list = popular.listView.getRefreshableView();
        // The row's position is offset by the header count; the click starts FeedDetailActivity
        // for a result.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FeedDetailActivity.class.getName(), open.getComponent().getClassName());

        final FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, open).setup().get();
        final TextView like = (TextView) detail.findViewById(R.id.like);
        // A like count of "0" means the detail has loaded.
        waitFor(() -> "0".equals(like.getText().toString()));
        like.performClick();
        // The detail's private feed field is read by reflection to see the like applied.
        waitFor(() -> ((Feed) ReflectionHelpers.getField(detail, "feed")).isLike());
        detail.finish();
        // The detail's result is handed to the main screen under the original request; both the
        // popular row and the first item of latestFeeds must then show the like.
        shadowOf(main).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(((Feed) list.getAdapter().getItem(list.getHeaderViewsCount())).isLike());
        assertEquals(1, ((Feed) explore.latestFeeds.getItems().get(0)).getLikeNum());
    }

    @Test
    public void latestFilterChangesTheRequest() throws Exception {
        Backend.postFeed(otherToken, "阿花", "F", "女生");
        Backend.postFeed(otherToken, "阿强", "M", "本校男生");
        // Creates a second role for the other account at school 5 and posts in that role's scene.
        int farScene = Backend.data(Backend.post(otherToken, "scenes/members/", "nickname", "阿远", "sex", "M", "school_id", 5)).get("scene_id").getAsInt();
        Backend.postFeed(otherToken, farScene, "外校男生");
        ExploreFragment2 explore = openExplore();
        MainTabActivity main = (MainTabActivity) explore.getActivity();
        final ExplorePageFragment latest = explore.pagerAdapter.getPage(1);
        // The latest tab switches the pager to item 1.
        tab(main, R.id.filter_latest).performClick();
        assertEquals(1, explore.pager.getCurrentItem());
        // With the default filter, the latest page shows one of the three posts.
        waitFor(() -> rows(latest) == 1);

        // On the latest page the menu button opens a popup with source and sex groups.
        shadowOf(main).clickMenuItem(R.id.right_btn);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RadioGroup source = (RadioGroup) popup.getContentView().findViewById(R.id.source_group);
        // Picks the third source option and the first sex option, then confirms; the page reloads
        // to show only the same-school male post.
        source.getChildAt(2).performClick();
        ((RadioGroup) popup.getContentView().findViewById(R.id.sex_group)).getChildAt(0).performClick();
        popup.getContentView().findViewById(R.id.confirm_filter).performClick();
        waitFor(() -> rows(latest) == 1 && "本校男生".equals(firstContent(latest)));
        // The chosen filter is read back from popularFeeds' filter.
        assertEquals(FeedFilter.SexFilter.Male, explore.popularFeeds.filter.getSexFilter());
        assertEquals(FeedFilter.Source.SameSchool, explore.popularFeeds.filter.getSource());
    }

    @Test
    public void popularSexPickerReloadsThePage() throws Exception {
        Backend.postFeed(otherToken, "阿花", "F", "女生");
        Backend.postFeed(otherToken, "阿强", "M", "男生");
        ExploreFragment2 explore = openExplore();
        final ExplorePageFragment popular = explore.pagerAdapter.getPage(0);
        // With the default filter, one of the two posts shows.
        waitFor(() -> rows(popular) == 1);

        shadowOf(explore.getActivity()).clickMenuItem(R.id.right_btn);
        // On the popular page the popup's content is itself a ListView of sex options.
        ListView picker = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        picker.measure(0, 0);
        // Measure and layout create the list's child views, so getChildAt(0) exists for the click.
        picker.layout(0, 0, 400, 400);
        picker.performItemClick(picker.getChildAt(0), 0, 0);
        // Row 0 reloads the page to show only the male post.
        waitFor(() -> rows(popular) == 1 && "男生".equals(firstContent(popular)));
    }

    @Test
    public void followTabShowsTheGuideOnceAndItsRedDot() throws Exception {
        ExploreFragment2 explore = openExplore();
        MainTabActivity main = (MainTabActivity) explore.getActivity();
        View redDot = main.getSupportActionBar().getCustomView().findViewById(R.id.follow_red_dot);
        // The red dot starts hidden.
        assertEquals(View.GONE, redDot.getVisibility());

        // The first visit to the follow tab shows a guide popup that offers popular users.
        tab(main, R.id.filter_follow).performClick();
        final PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(guide.isShowing());
        final GridView users = (GridView) guide.getContentView().findViewById(R.id.popular_users);
        waitFor(() -> users.getAdapter().getCount() == 1);
        // Following the offered user closes the guide; the backend then shows a following count of
        // 1.
        guide.getContentView().findViewById(R.id.follow_choosens).performClick();
        waitFor(() -> !guide.isShowing());
        assertEquals(1, Backend.data(Backend.get(myToken, "account/profile/")).get("following_count").getAsInt());

        Backend.postFeed(otherToken, "阿花", "F", "关注的人发的");
        // After the followed account posts, fetching notice counts makes the red dot appear.
        Counter.getInstance().getAllNoticeNumFromWeb();
        waitFor(() -> redDot.getVisibility() == View.VISIBLE);
        tab(main, R.id.filter_latest).performClick();
        tab(main, R.id.filter_follow).performClick();
        // Leaving the follow tab and coming back shows no new popup: the latest one is still the
        // first guide.
        assertTrue(guide == shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void sendButtonChecksTheAccountThenOffersTheFeedTypes() throws Exception {
        ExploreFragment2 explore = openExplore();
        MainTabActivity main = (MainTabActivity) explore.getActivity();
        // An account that is not authenticated is sent to VerifyIdentityActivity first.
        main.findViewById(R.id.send_feed).performClick();
        assertEquals(VerifyIdentityActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Account.currentAccount().setState(Account.AccountState.Authenticated, null);
        main.findViewById(R.id.send_feed).performClick();
        Intent[] next = new Intent[1];
        // Once authenticated, the feed-type chooser may start asynchronously; the array lets the
        // lambda hand the intent out.
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(ChooseFeedTypeDialog.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void aVerifiedAccountGreetsFromAFeed() throws Exception {
        Backend.postFeed(otherToken, "阿花", "F", "看看");
        // The student card is passed on the backend, then autoLogin reloads the account with that
        // state.
        Backend.passStudentCard(myToken, "13900000040");
        final AtomicReference<Object> got = new AtomicReference<>();
        Account.logoutLocally();
        Account.autoLogin(RuntimeEnvironment.getApplication(), (e, p) -> got.set(p));
        waitFor(() -> got.get() != null);

        ExploreFragment2 explore = openExplore();
        final ExplorePageFragment popular = explore.pagerAdapter.getPage(0);
        waitFor(() -> rows(popular) == 1);
        ListView list = popular.listView.getRefreshableView();
        // The row view is made through the adapter, since the list is never laid out.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.greet).performClick();
        Intent chat = shadowOf(explore.getActivity()).getNextStartedActivity();
        assertEquals(ChatActivity_.class.getName(), chat.getComponent().getClassName());
        // The chat opens with a Greet whose role is the post's author role.
        assertEquals("阿花", ((Greet) chat.getSerializableExtra("greet")).getRole().getRoleNickname());
    }

    @Test
    public void theFollowTabHoldsMyOwnPosts() throws Exception {
        // A post made by the logged-in account shows on the follow page (index 2).
        Backend.postFeed(myToken, "阿花", "F", "我晒的");
        ExploreFragment2 explore = openExplore();
        tab((MainTabActivity) explore.getActivity(), R.id.filter_follow).performClick();
        final ExplorePageFragment follow = explore.pagerAdapter.getPage(2);
        waitFor(() -> rows(follow) == 1);
        assertEquals("我晒的", firstContent(follow));
    }

    private static View tab(MainTabActivity main, int id) {
        // The tab buttons live in the action bar's custom view.
        return main.getSupportActionBar().getCustomView().findViewById(id);
    }
}
