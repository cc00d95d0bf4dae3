/*
 * Drives the personal and notice screens: MainTabActivity on tab 2 (notices) or tab 3 (my page),
 * plus PersonalActivity, RelationShipActivity, BindListActivity and the notice detail activities.
 * setUp registers two accounts through Backend, gives the first tags and a slogan, caches its
 * profile JSON in me and the second account's id, then logs in as the first. Backend answers come
 * on other threads, so every wait idles the main looper in a bounded loop: waitFor for a callback,
 * waitUntil for a condition, idleAWhile for a fixed time. Assertions read both the built views and
 * the Backend's profile and bind data.
 */
package com.evralin.shaihei.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.models.Person;
import com.evralin.shaihei.testsupport.Backend;
import com.evralin.shaihei.ui.MainTabActivity;
import com.evralin.shaihei.ui.account.VerifyIdentityActivity;
import com.evralin.shaihei.models.Role;
import com.evralin.shaihei.ui.account.SettingsActivity_;
import com.evralin.shaihei.ui.account.UserInfoActivity_;
import com.evralin.shaihei.ui.bind.InviteActivity;
import com.evralin.shaihei.ui.feed.FeedDetailActivity;
import com.evralin.shaihei.ui.feed.FeedsTimeLineActivity;
import com.evralin.shaihei.ui.feed.SendFeedActivity;
import com.evralin.shaihei.ui.school.SchoolFeedsActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonObject;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Personal screens from the main tabs: my page (QR popup), notices (fans, like gate), someone's
 * page (follow / unfollow), bind invitations (accept). The data is made by a second account
 * through the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalScreensTest {
    /**
     * The application context, used for intents, preferences, strings and the clipboard.
     */
    private Context ctx;
    /**
     * Profile of the logged-in account as the server returned it after setup; read for its id,
     * uniqueId, avatar and school.
     */
    private JsonObject me;
    /**
     * Token of the logged-in account.
     */
    private String myToken;
    /**
     * Token of the second account, which makes the follows, comments, likes and bind requests.
     */
    private String otherToken;
    /**
     * Account id of the second account, compared with the popular users offered.
     */
    private int otherId;

    @Before
    public void setUp() {
        // a phone is used by touch: lists select no row (a selected header row selects its tabs too)
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // Clears accounts from earlier tests before registering.
        Backend.reset();
        ctx = RuntimeEnvironment.getApplication();
        Account.logoutLocally();
        myToken = Backend.register("13900000001", "abc123", "小红", "F");
        // The tags value holds two entries separated by '#'; the info tab later shows them as two
        // tag views.
        Backend.post(myToken, "account/profile/", "tags", "爱笑#吃货", "slogan", "你好");
        me = Backend.data(Backend.get(myToken, "account/profile/"));
        otherToken = Backend.register("13900000002", "abc123", "小明", "M");
        otherId = Backend.data(Backend.get(otherToken, "account/profile/")).get("id").getAsInt();
        // An array is stored so the reference becomes non-null even when both error and person are
        // null.
        final AtomicReference<Object[]> got = new AtomicReference<Object[]>();
        Account.login("13900000001", "abc123", ctx, new OperationCallback<Person>() {
            @Override
            public void onResultReceived(JRError error, Person person) {
                got.set(new Object[] { error, person });
            }
        });
        waitFor(got);
        // Fails setup when login did not leave an account logged in.
        assertTrue(Account.isLogin());
    }

    /**
     * Screens of a test stay registered with the one LocalBroadcastManager (a static) and would
     * answer the next test's broadcasts with this test's token: start each test with a new one.
     */
    @After
    public void tearDown() {
        // Sets the private static singleton to null so the next getInstance builds a new manager.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    private static void waitFor(AtomicReference<?> ref) {
        // At most 500 rounds of about 10 ms each before the assertion reports that the callback
        // never ran.
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            idle();
        }
        assertNotNull("callback did not run", ref.get());
    }

    private static void idle() {
        // Runs everything queued on the main looper, then sleeps so other threads can post their
        // answers.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // An interrupt turns into a test failure instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper until the condition holds (the backend answers on other threads). */
    private static void waitUntil(Callable<Boolean> done) throws Exception {
        // At most 300 rounds; the condition is evaluated once more for the assertion, so it must
        // be safe to call repeatedly.
        for (int i = 0; i < 300 && !done.call(); i++) {
            idle();
        }
        assertTrue("condition not met", done.call());
    }

    private static void idleAWhile() {
        // A fixed 30 rounds, at least 300 ms, for steps with no condition to poll.
        for (int i = 0; i < 30; i++) idle();
    }

    private MainTabActivity mainTab(int index) {
        // EXTRA_TARGET_TAB_INDEX chooses the tab shown; the tests use 2 for notices and 3 for my
        // page.
        Intent intent = new Intent(ctx, MainTabActivity.class).putExtra(MainTabActivity.EXTRA_TARGET_TAB_INDEX, index);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
        idleAWhile();
        return main;
    }

    private static Intent nextStarted(Activity activity) {
        // Fails with a clear message instead of a later NullPointerException on the intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", next);
        return next;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idleAWhile();
        return activity;
    }

    /** The list of a notice detail screen (pull to refresh). */
    private static ListView noticeList(Activity activity) {
        // The R.id.list view is the pull-to-refresh wrapper; rows live in its inner ListView.
        return ((PullToRefreshListView) activity.findViewById(R.id.list)).getRefreshableView();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Another account's role (school 1) and a request to me to bind it; returns the request. */
    private JsonObject otherInvitesMe() {
        // The second account creates a role in school 1 and gets back its scene id.
        int scene = Backend.data(Backend.post(otherToken, "scenes/members/", "nickname", "小红", "sex", "F", "school_id", 1)).get("scene_id").getAsInt();
        // A type 0 bind request from that scene to the logged-in account's id; the returned data
        // holds the request id and scene_id.
        return Backend.data(Backend.post(otherToken, "bindrequest/", "scene_id", scene, "type", 0, "recevier_id", me.get("id").getAsInt()));
    }

    private static void clickRow(ListView list, int position) {
        // Builds the row with getView so the click passes a real row view; the position doubles as
        // the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void myPageShowsQrPopupAndCopiesTheId() {
        // Row 0 of my page's list is the profile header.
        MainTabActivity main = mainTab(3);
        ListView roles = (ListView) main.findViewById(R.id.roles_relation_list);
        View header = roles.getAdapter().getView(0, null, roles);
        assertEquals("小红", ((TextView) header.findViewById(R.id.user_nickname)).getText().toString());

        header.findViewById(R.id.qrcode).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String uniqueId = me.get("uniqueId").getAsString();
        // The popup shows the uniqueId with an ID: prefix.
        assertEquals("ID:" + uniqueId, ((TextView) popup.getContentView().findViewById(R.id.user_id)).getText().toString());
        popup.getContentView().findViewById(R.id.btn_copy).performClick();
        ClipboardManager cb = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the bare uniqueId, without the prefix, on the clipboard.
        assertEquals(uniqueId, cb.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void fansNoticeOpensTheFansListWithTheNewFan() {
        // The second account follows the logged-in one, so a fans notice exists.
        Backend.post(otherToken, "users/follows/", "followed_id", me.get("id").getAsInt());
        MainTabActivity main = mainTab(2);
        // Row 5 of the notices list is the fans notice.
        clickRow((ListView) main.findViewById(R.id.list), 5);
        Intent fans = nextStarted(main);
        assertEquals(RelationShipActivity.class.getName(), fans.getComponent().getClassName());

        RelationShipActivity activity = Robolectric.buildActivity(RelationShipActivity.class, fans).setup().get();
        idleAWhile();
        ListView list = noticeList(activity);
        // The first data row sits right after the list's headers.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("小明", ((TextView) row.findViewById(R.id.nickname)).getText().toString());
        // follow back
        row.findViewById(R.id.follow_status).performClick();
        // The follow is sent asynchronously; after idling, the second account's follower count is
        // 1.
        idleAWhile();
        assertEquals(1, Backend.data(Backend.get(otherToken, "account/profile/")).get("follower_count").getAsInt());
    }

    @Test
    public void likeNoticeSendsAnUnverifiedAccountToVerification() {
        // An unverified account; row 1 of the notices (likes) is gated behind verification.
        Account.currentAccount().setState(Account.AccountState.UnAuthenticated, ctx);
        MainTabActivity main = mainTab(2);
        // Tapping the likes notice starts identity verification instead of the list.
        clickRow((ListView) main.findViewById(R.id.list), 1);
        assertEquals(VerifyIdentityActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void shitNoticeOnlyTellsAnAccountInReviewToWait() {
        // An account still in review.
        Account.currentAccount().setState(Account.AccountState.Authenticating, ctx);
        MainTabActivity main = mainTab(2);
        // Row 2 starts no activity and shows an alert dialog instead.
        clickRow((ListView) main.findViewById(R.id.list), 2);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void someonesPageFollowsAndUnfollowsAfterConfirming() {
        // The second account's profile JSON is parsed into a Person with Gson and passed to the
        // page.
        Person other = new com.google.gson.Gson().fromJson(Backend.data(Backend.get(otherToken, "account/profile/")), Person.class);
        Intent intent = new Intent(ctx, PersonalActivity.class).putExtra(PersonalActivity.PRESENTER_KEY, other);
        PersonalActivity activity = Robolectric.buildActivity(PersonalActivity.class, intent).setup().get();
        idleAWhile();
        ListView roles = (ListView) activity.findViewById(R.id.roles_relation_list);
        // The first child of the laid-out list is the header with the follow button.
        TextView follow = (TextView) roles.getChildAt(0).findViewById(R.id.btn_follow_userid);
        follow.performClick();
        idleAWhile();
        // Following marks the button selected and raises the server's follower count to 1.
        assertTrue(follow.isSelected());
        assertEquals(1, Backend.data(Backend.get(otherToken, "account/profile/")).get("follower_count").getAsInt());

        // A second tap asks for confirmation; only the positive button unfollows, bringing the
        // count back to 0.
        follow.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleAWhile();
        assertEquals(0, Backend.data(Backend.get(otherToken, "account/profile/")).get("follower_count").getAsInt());
    }

    @Test
    public void bindNoticeAcceptsAPendingRequest() {
        otherInvitesMe();
        MainTabActivity main = mainTab(2);
        // Row 3 of the notices is the bind notice; it opens the bind list with the pending
        // request.
        clickRow((ListView) main.findViewById(R.id.list), 3);
        Intent bind = nextStarted(main);
        BindListActivity activity = Robolectric.buildActivity(BindListActivity.class, bind).setup().get();
        idleAWhile();
        ListView list = (ListView) activity.findViewById(R.id.list);
        // One pending request, from the second account.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小明", text(row, R.id.user_nick_name));
        // The action button accepts the request, then the role's timeline opens.
        row.findViewById(R.id.btn_action).performClick();
        idleAWhile();
        assertEquals(FeedsTimeLineActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // The list item itself is updated to Bound, without reloading.
        assertEquals(com.evralin.shaihei.models.Invitation.InvitationStatus.Bound,
                ((com.evralin.shaihei.models.Invitation) list.getAdapter().getItem(0)).getStatus());
    }

    @Test
    public void myPageHeaderOpensEditProfileAndSettings() throws Exception {
        // my avatar (the default one, nothing uploaded) is a picture
        try (java.io.InputStream avatar = new java.net.URL(me.get("avatar").getAsString()).openStream()) {
            assertNotNull(android.graphics.BitmapFactory.decodeStream(avatar));
        }
        MainTabActivity main = mainTab(3);
        ListView roles = (ListView) main.findViewById(R.id.roles_relation_list);
        View header = roles.getAdapter().getView(0, null, roles);
        // On one's own page the follow button reads as edit info and opens the profile editor.
        assertEquals(ctx.getString(R.string.btn_edit_info), text(header, R.id.btn_follow_userid));
        header.findViewById(R.id.btn_follow_userid).performClick();
        assertEquals(UserInfoActivity_.class.getName(), nextStarted(main).getComponent().getClassName());

        Menu menu = new MenuBuilder(main);
        // Fills a new MenuBuilder through onCreatePanelMenu; the first item's action view opens
        // settings.
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        menu.getItem(0).getActionView().performClick();
        assertEquals(SettingsActivity_.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void myPageRoleRowShowsItsFeedAndOpensInviteAddFeedAndTimeline() throws Exception {
        // A second role for the logged-in account, in school 1, with one feed in its scene.
        int scene = Backend.data(Backend.post(myToken, "scenes/members/", "nickname", "阿北", "sex", "M", "school_id", 1)).get("scene_id").getAsInt();
        Backend.postFeed(myToken, scene, "阳光男孩");
        // The account is marked verified; setState gets a null context here.
        Account.currentAccount().setState(Account.AccountState.Authenticated, null);
        MainTabActivity main = mainTab(3);
        final ListView roles = (ListView) main.findViewById(R.id.roles_relation_list);
        // header, my own role (made at sign-up), the new role
        waitUntil(() -> roles.getAdapter().getCount() == 3);
        // Position 2 is the new role, after the header and the role made at sign-up.
        View row = roles.getAdapter().getView(2, null, roles);
        assertEquals("阿北", text(row, R.id.presenter_nickname));
        // The role's big feed picture is stretched with FIT_XY.
        assertEquals(ImageView.ScaleType.FIT_XY, ((ImageView) row.findViewById(R.id.big_feed_img)).getScaleType());

        // The feed action opens an invite for that role's scene.
        row.findViewById(R.id.feed_action).performClick();
        Intent invite = nextStarted(main);
        assertEquals(InviteActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals(scene, ((Role) invite.getSerializableExtra(InviteActivity.BINDING_ROLE_EXTRA)).getSceneId());
        // The add button opens the posting screen.
        row.findViewById(R.id.add_feed).performClick();
        assertEquals(SendFeedActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // Tapping the row itself opens the role's timeline.
        clickRow(roles, 2);
        assertEquals(FeedsTimeLineActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void myPageShowsTheRolesOfWhoLogsInNext() throws Exception {
        MainTabActivity main = mainTab(3);
        final ListView roles = (ListView) main.findViewById(R.id.roles_relation_list);
        // Two rows: the header and the logged-in account's own role.
        waitUntil(() -> roles.getAdapter().getCount() == 2);
        // the server logout goes out on its own: it is answered before the next login
        final String token = ctx.getSharedPreferences("config", Context.MODE_PRIVATE).getString("tokenKey", "");
        Account.logout(ctx);
        // Waits until the server rejects the old token, so the logout is settled before the next
        // login.
        waitUntil(() -> Backend.get(token, "account/profile/").get("errcode").getAsInt() != 200);
        final AtomicReference<Object[]> got = new AtomicReference<Object[]>();
        // Logs in as the second account while the same screen stays open.
        Account.login("13900000002", "abc123", ctx, (error, person) -> got.set(new Object[] { error, person }));
        waitFor(got);
        // The open page reloads: still two rows, and row 1 now shows the new account's role.
        waitUntil(() -> roles.getAdapter().getCount() == 2
                && "小明".equals(text(roles.getAdapter().getView(1, null, roles), R.id.presenter_nickname)));
    }

    @Test
    public void myPageInfoTabShowsSchoolAndTagsAndOpensFansAndSchool() {
        MainTabActivity main = mainTab(3);
        ListView list = (ListView) main.findViewById(R.id.roles_relation_list);
        // The basic_info control switches the header to the info view; rows 1 and 2 are then the
        // info and tag rows.
        list.getAdapter().getView(0, null, list).findViewById(R.id.basic_info).performClick();
        View info = list.getAdapter().getView(1, null, list);
        // No one follows the logged-in account yet, so the fans count is 0.
        assertEquals("0", text(info, R.id.user_fans_count));
        assertEquals(me.getAsJsonObject("school").get("name").getAsString(), text(info, R.id.user_school));
        View tags = list.getAdapter().getView(2, null, list);
        assertEquals(2, ((ViewGroup) tags.findViewById(R.id.tags)).getChildCount());
        assertEquals("你好", text(tags, R.id.user_slogan));

        // The fans count opens the relationship screen flagged as a fans list.
        info.findViewById(R.id.user_fans_count).performClick();
        Intent fans = nextStarted(main);
        assertEquals(RelationShipActivity.class.getName(), fans.getComponent().getClassName());
        assertTrue(fans.getBooleanExtra(RelationShipActivity.KEY_IS_FANS_LIST, false));
        // The school name opens the school's feeds.
        info.findViewById(R.id.user_school).performClick();
        assertEquals(SchoolFeedsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void followingListOffersPopularUsersToWhoFollowsNobody() throws Exception {
        MainTabActivity main = mainTab(3);
        ListView list = (ListView) main.findViewById(R.id.roles_relation_list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.basic_info).performClick();
        // Row 1's following count opens the relationship screen for the following list.
        list.getAdapter().getView(1, null, list).findViewById(R.id.user_follow_count).performClick();
        open(RelationShipActivity.class, nextStarted(main));

        // With nobody followed, that screen shows a popup of popular users.
        final PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        final GridView users = (GridView) popup.getContentView().findViewById(R.id.popular_users);
        waitUntil(() -> users.getAdapter().getCount() == 1);
        // The only popular user is the second account.
        assertEquals(otherId, ((Person) users.getAdapter().getItem(0)).getAccountId());
    }

    @Test
    public void someonesPageShowsTheirRolesAndInfo() throws Exception {
        // The second account posts once, which gives it a role with a feed.
        Backend.postFeed(otherToken, "阿花", "F", "可爱");
        Person other = new com.google.gson.Gson().fromJson(Backend.data(Backend.get(otherToken, "account/profile/")), Person.class);
        PersonalActivity activity = open(PersonalActivity.class,
                new Intent(ctx, PersonalActivity.class).putExtra(PersonalActivity.PRESENTER_KEY, other));
        final ListView list = (ListView) activity.findViewById(R.id.roles_relation_list);
        // Two rows: the header and that role.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("阿花", text(row, R.id.presenter_nickname));
        // On another account's page the role row hides the feed action.
        assertEquals(View.GONE, row.findViewById(R.id.feed_action).getVisibility());
        clickRow(list, 1);
        assertEquals(FeedsTimeLineActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        list.getAdapter().getView(0, null, list).findViewById(R.id.basic_info).performClick();
        View info = list.getAdapter().getView(1, null, list);
        // The info view of another account hides the fans section.
        assertEquals(View.GONE, info.findViewById(R.id.fans_layout).getVisibility());
        assertEquals(other.getSchoolName(), text(info, R.id.user_school));
    }

    @Test
    public void commentsNoticeListsTheCommentOnMyFeed() throws Exception {
        // The logged-in account posts a feed and the second account comments on it.
        long feed = Backend.postFeed(myToken, "阿北", "M", "阳光").get("id").getAsLong();
        Backend.data(Backend.post(otherToken, "feeds/comments/", "feed_id", feed, "content", "真帅"));
        MainTabActivity main = mainTab(2);
        final ListView notices = (ListView) main.findViewById(R.id.list);
        // Row 0 of the notices is the comments notice; its unread count turns 1 once the counts
        // load.
        waitUntil(() -> "1".equals(text(notices.getAdapter().getView(0, null, notices), R.id.unread_count)));
        clickRow(notices, 0);
        Intent comments = nextStarted(main);
        assertEquals(RelatedCommentsActivity.class.getName(), comments.getComponent().getClassName());

        RelatedCommentsActivity activity = open(RelatedCommentsActivity.class, comments);
        final ListView list = noticeList(activity);
        // Waits until an adapter is set and holds at least one row beyond headers and footers.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount() + list.getHeaderViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("真帅", text(row, R.id.comment_content));
        // A comment row opens its feed's detail screen.
        clickRow(list, list.getHeaderViewsCount());
        assertEquals(FeedDetailActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void likesNoticeListsWhoLikedMyFeed() throws Exception {
        long feed = Backend.postFeed(myToken, "阿北", "M", "阳光").get("id").getAsLong();
        // The second account likes the logged-in account's feed.
        Backend.data(Backend.post(otherToken, "feeds/like/", "feed_id", feed, "is_like", true));
        // The likes notice is gated for unverified accounts, so the account is marked verified
        // first.
        Account.currentAccount().setState(Account.AccountState.Authenticated, null);
        MainTabActivity main = mainTab(2);
        clickRow((ListView) main.findViewById(R.id.list), 1);
        Intent likes = nextStarted(main);
        assertEquals(AttitudeListActivity2.class.getName(), likes.getComponent().getClassName());

        AttitudeListActivity2 activity = open(AttitudeListActivity2.class, likes);
        final ListView list = noticeList(activity);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount() + list.getHeaderViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("小明", text(row, R.id.user_nick_name));
        // The row names the liker and shows the like text.
        assertEquals(ctx.getString(R.string.txt_like), text(row, R.id.content));
    }

    @Test
    public void recommendedNoticeListsAFeedAboutMyBoundRole() throws Exception {
        JsonObject request = otherInvitesMe();
        // The logged-in account accepts the bind request; the server answers errcode 200.
        assertEquals(200, Backend.post(myToken, "bindrequest/bind/", "id", request.get("id").getAsLong()).get("errcode").getAsInt());
        // The second account posts into the bound role's scene.
        Backend.postFeed(otherToken, request.get("scene_id").getAsInt(), "她很好");
        MainTabActivity main = mainTab(2);
        // Row 4 of the notices is the recommended feeds notice.
        clickRow((ListView) main.findViewById(R.id.list), 4);
        Intent recommended = nextStarted(main);
        assertEquals(RelatedFeedsActivity.class.getName(), recommended.getComponent().getClassName());

        RelatedFeedsActivity activity = open(RelatedFeedsActivity.class, recommended);
        final ListView list = noticeList(activity);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount() + list.getHeaderViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("她很好", text(row, R.id.content));
        // The row shows the feed text and the poster's nickname.
        assertEquals("小明", text(row, R.id.user_nick_name));
    }

    @Test
    public void bindHistoryCancelsASentRequest() throws Exception {
        // The logged-in account creates a role and sends a bind request for it to the second
        // account.
        int scene = Backend.data(Backend.post(myToken, "scenes/members/", "nickname", "阿北", "sex", "M", "school_id", 1)).get("scene_id").getAsInt();
        Backend.data(Backend.post(myToken, "bindrequest/", "scene_id", scene, "type", 0, "recevier_id", otherId));
        BindListActivity activity = open(BindListActivity.class, new Intent(ctx, BindListActivity.class));
        // right_btn switches the bind list to the history of sent requests.
        shadowOf(activity).clickMenuItem(R.id.right_btn);
        ListView list = (ListView) activity.findViewById(R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        // A sent, unanswered request shows the inviting state.
        assertEquals(ctx.getString(R.string.invite_state_inviting), text(row, R.id.btn_action));

        row.findViewById(R.id.btn_action).performClick();
        // Confirming the dialog cancels the request; the wait ends when its status seen by the
        // receiver is no longer 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> Backend.data(Backend.get(otherToken, "bindrequest/")).getAsJsonArray("invited")
                .get(0).getAsJsonObject().get("status").getAsInt() != 1);
    }

    @Test
    public void bindHistoryUnbindsAnAcceptedRole() throws Exception {
        JsonObject request = otherInvitesMe();
        // The request is accepted first, so the history row shows the accepted state.
        assertEquals(200, Backend.post(myToken, "bindrequest/bind/", "id", request.get("id").getAsLong()).get("errcode").getAsInt());
        BindListActivity activity = open(BindListActivity.class, new Intent(ctx, BindListActivity.class));
        shadowOf(activity).clickMenuItem(R.id.right_btn);
        ListView list = (ListView) activity.findViewById(R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(ctx.getString(R.string.invite_state_accepted_invitation), text(row, R.id.btn_action));

        row.findViewById(R.id.btn_action).performClick();
        // Confirming unbinds the role; the wait ends when the logged-in account's profile lists no
        // nicknames.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> Backend.data(Backend.get(myToken, "account/profile/")).getAsJsonArray("nicknames").size() == 0);
    }
}
