/*
 * Exercises the app's models end to end against the backend through the real web layer. setUp
 * gives each test a reset backend and a locally logged-out account. The helpers build users, roles
 * and feeds; each test then calls a model method with a Result and blocks in waitFor, which idles
 * the main looper until Volley has delivered. Some steps act as a second user directly on the
 * backend, so the model under test sees data it did not create.
 */
package com.evralin.shaihei.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.base.application.BaseApplication;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.easemob.chat.EMChat;
import com.evralin.shaihei.models.collectors.Feeds;
import com.evralin.shaihei.models.collectors.Persons;
import com.evralin.shaihei.models.collectors.RelationShips;
import com.evralin.shaihei.testsupport.Backend;
import com.evralin.shaihei.util.ApiConfig;
import com.evralin.shaihei.util.BroadcastHelper;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The models against the backend stand-in, through the app's own web layer (Volley delivers on
 * the main looper, so the tests idle it until the callback ran).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class NetworkModelsTest {

    private Context ctx;

    /** What a callback received: the error, or the result when there was none. */
    static class Result<T> implements OperationCallback<T> {
        /**
         * Set inside the callback on the main looper and read by the waiting loop. An array keeps
         * error and item together, so one null check covers both.
         */
        final AtomicReference<Object[]> got = new AtomicReference<>();

        @Override
        public void onResultReceived(JRError error, T item) {
            // Storing a non-null array, even for a null item, is what ends waitFor.
            got.set(new Object[]{error, item});
        }

        T await() {
            Object[] r = waitFor(got);
            // A returned error fails the test with its code and reason instead of passing a null
            // item on.
            if (r[0] != null) throw new AssertionError("error " + ((JRError) r[0]).getCode() + " " + ((JRError) r[0]).getReason(null));
            return (T) r[1];
        }

        JRError awaitError() {
            return (JRError) waitFor(got)[0];
        }
    }

    static <T> T waitFor(AtomicReference<T> ref) {
        // At most 500 rounds of idle plus a 10 ms sleep, so roughly five seconds before giving up.
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Reaching here with nothing set means the callback never ran in time.
        assertNotNull("callback did not run", ref.get());
        return ref.get();
    }

    @Before
    public void setUp() {
        // Resets the backend and prepares configuration, the chat SDK and the counter. The local
        // logout keeps a session from carrying over between tests.
        Backend.reset();
        ctx = RuntimeEnvironment.getApplication();
        ApiConfig.initialize(ctx);
        EMChat.getInstance().init(ctx);
        Counter.getInstance().init(ctx);
        Account.logoutLocally();
    }

    private Person registerAndLogIn(String phone, String nickname, boolean female) {
        Result<Double> code = new Result<>();
        // The verify-code request yields 0 on success, which must hold before registering.
        Account.getVerifyCode(phone, Account.TYPE_VERIFY_REGISTER, ctx, code);
        assertEquals(0d, code.await(), 0);
        Person p = new Person();
        p.setNickname(nickname);
        p.setSex(female);
        // Registration uploads the avatar from a real JPEG file on disk.
        p.setLocalAvatar(picture().getAbsolutePath());
        p.setSchoolValue(new School(1, "中山大学", false, "zhongshandaxue"));
        Result<Person> me = new Result<>();
        // Backend.lastCode supplies the code the backend issued for this phone, so no message has
        // to be received.
        Account.register(phone, Backend.lastCode(phone), "abc123", p, ctx, me);
        return me.await();
    }

    private File picture() {
        try {
            File f = File.createTempFile("pic", ".jpg");
            FileOutputStream out = new FileOutputStream(f);
            // A 20×20 bitmap compressed as JPEG at quality 90 gives a small valid image for avatar
            // and feed uploads.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return f;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private Role newRole(String nickname, boolean female) {
        Role role = new Role();
        role.setNickName(nickname);
        role.setSex(female);
        role.setSchool(new School(2, "华南理工大学", true, "huananligongdaxue"));
        Result<Role> created = new Result<>();
        // The role returned is the callback's item, not the local object built above.
        role.create(ctx, created);
        return created.await();
    }

    private Feed postFeed(String content, Role role) {
        Result<Feed> sent = new Result<>();
        Feed.send(content, Uri.fromFile(picture()), role, ctx, sent);
        return sent.await();
    }

    @Test
    public void registerThenLogOutAndLogInAgain() {
        Person me = registerAndLogIn("13900000001", "小红", true);
        assertEquals("小红", me.getNickname());
        assertTrue(Account.isLogin());

        Account.logout(ctx);
        assertFalse(Account.isLogin());
        Result<Person> again = new Result<>();
        Account.login("13900000001", "abc123", ctx, again);
        assertEquals("小红", again.await().getNickname());
        assertTrue(Account.isLogin());
    }

    @Test
    public void postedFeedIsInLatestFeedsAndTakesCommentsAndLikes() {
        registerAndLogIn("13900000002", "小明", false);
        Feed sent = postFeed("这是我的好朋友", newRole("阿花", true));

        // The role above was made female, matching the Female filter, so the new feed is expected
        // after one reload.
        Feeds latest = new Feeds(ctx, FeedFilter.Category.Latest, FeedFilter.SexFilter.Female);
        Result<List<Feed>> loaded = new Result<>();
        latest.reloadItems(ctx, loaded);
        loaded.await();
        Feed feed = latest.getFeedById(sent.getId());
        assertNotNull(feed);
        assertEquals("阿花", feed.getPresentee().getRoleNickname());

        Result<Comment> comment = new Result<>();
        feed.addComment("真不错", ctx, comment);
        assertNotNull(comment.await());
        Result<Object> liked = new Result<>();
        feed.toggleLikeState(ctx, liked);
        liked.await();
        // One toggle from an unliked feed leaves it liked with a count of one.
        assertTrue(feed.isLike());
        assertEquals(1, feed.getLikeNum());
    }

    @Test
    public void followSomeoneShowsInTheFollowList() {
        // A second user is created directly on the backend, and its id is read from its own
        // profile.
        String otherToken = Backend.register("13900000013", "abc123", "大壮", "M");
        String otherId = Backend.data(Backend.get(otherToken, "account/profile/")).get("uniqueId").getAsString();
        registerAndLogIn("13900000003", "小丽", true);

        Result<Person> found = new Result<>();
        Person.getInfo(otherId, ctx, found);
        Person other = found.await();
        Result<Object> followed = new Result<>();
        other.toggleSubscription(ctx, followed);
        followed.await();

        RelationShips follows = new RelationShips(false);
        Result<List<RelationShip>> loaded = new Result<>();
        follows.reloadItems(ctx, loaded);
        loaded.await();
        // Exactly one relationship: the user just followed.
        assertEquals(1, follows.getItems().size());
        assertEquals("大壮", follows.getItems().get(0).getWithWhom().getNickname());
    }

    @Test
    public void greetTheRoleOfAnotherUsersFeed() {
        registerAndLogIn("13900000014", "小王", false);
        Role role = newRole("小美", true);
        postFeed("推荐小美", role);
        // The first user logs out so the greeting comes from a different account than the role's
        // owner.
        Account.logout(ctx);

        registerAndLogIn("13900000004", "小李", false);
        Greet greet = Greet.getGreetWithRole(role, "你好");
        Result<Greet> sent = new Result<>();
        greet.send(ctx, sent);
        sent.await();
        assertTrue(greet.getGreetId() > 0);
    }

    @Test
    public void greetContentsAMonthApartKeepTheirTimeOrder() {
        Greet greet = new Greet();
        Greet.GreetContent first = new Greet.GreetContent();
        first.id = 1;
        first.createTime = "2015-01-01 10:00:00";
        Greet.GreetContent later = new Greet.GreetContent();
        later.id = 2;
        later.createTime = "2015-01-31 10:00:00";
        // The earlier content is added first; index 0 must still hold id 1 after both are added,
        // even though their times are a month apart.
        greet.addGreetContent(first);
        greet.addGreetContent(later);
        assertEquals(1, greet.getGreetContents().get(0).id);
    }

    @Test
    public void counterCountsALikeOnMyFeed() {
        registerAndLogIn("13900000005", "小周", false);
        Feed feed = postFeed("我的朋友", newRole("小芳", true));
        String otherToken = Backend.register("13900000015", "abc123", "路人", "M");
        // The like is made by another user on the backend, so only a notice-count fetch can reveal
        // it.
        Backend.data(Backend.post(otherToken, "feeds/like/", "is_like", true, "feed_id", feed.getId()));

        final AtomicReference<Intent> updated = new AtomicReference<>();
        // Registered before the fetch so the noticeNumUpdated broadcast cannot be missed.
        BroadcastHelper.registerReceiver("noticeNumUpdated", ctx, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updated.set(intent);
            }
        });
        Counter.getInstance().getAllNoticeNumFromWeb();
        // Counts are read only after the broadcast signals they arrived.
        waitFor(updated);
        Counter.getInstance().releaseCounter();
        assertEquals(1, Counter.getInstance().getLikeCount());
    }

    @Test
    public void schoolSearchByName() {
        Result<List<School>> found = new Result<>();
        PublicData.getInstance().getSchoolListByName(ctx, "北京", found);
        List<School> schools = found.await();
        assertEquals("北京大学", schools.get(0).getName());
        assertEquals('B', schools.get(0).getFirstCharOfSlug());
    }

    @Test
    public void expiredSessionLogsOutLocallyAndBroadcasts() {
        registerAndLogIn("13900000006", "小赵", true);
        final AtomicReference<Intent> expired = new AtomicReference<>();
        BroadcastHelper.registerReceiver("sessionExpired", ctx, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                expired.set(intent);
            }
        });
        // Sessions for this phone are expired on the backend, so the next authenticated call
        // fails.
        Backend.ensureStarted().expireSessions("13900000006");

        Result<Person> info = new Result<>();
        Account.getUserInfo(ctx, info);
        // The expired session surfaces as a 401 error in the callback.
        assertEquals(401, info.awaitError().getCode());
        // Besides the error, the app broadcasts sessionExpired and clears the local login.
        waitFor(expired);
        assertFalse(Account.isLogin());
    }

    @Test
    public void pagingStopsWhenNextIsEmpty() {
        registerAndLogIn("13900000007", "小孙", true);
        Persons users = new Persons(new School(1, "中山大学", false, "zhongshandaxue"));
        Result<List<Person>> loaded = new Result<>();
        users.reloadItems(ctx, loaded);
        loaded.await();
        // Only the user just registered is at this school, and the empty next page means no more
        // items.
        assertEquals(1, users.getItems().size());
        assertFalse(users.isHasMoreItems());
    }
}
