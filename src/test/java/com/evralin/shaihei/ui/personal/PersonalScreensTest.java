package com.evralin.shaihei.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.view.View;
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
import com.evralin.shaihei.ui.feed.FeedsTimeLineActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Personal screens from the main tabs: my page (QR popup), notices (fans, like gate), someone's
 * page (follow / unfollow), bind invitations (accept). The data is made by a second account
 * through the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalScreensTest {
    private Context ctx;
    private JsonObject me;
    private String otherToken;
    private int otherId;

    @Before
    public void setUp() {
        Backend.reset();
        ctx = RuntimeEnvironment.getApplication();
        Account.logoutLocally();
        String myToken = Backend.register("13900000001", "abc123", "小红", "F");
        me = Backend.data(Backend.get(myToken, "account/profile/"));
        otherToken = Backend.register("13900000002", "abc123", "小明", "M");
        otherId = Backend.data(Backend.get(otherToken, "account/profile/")).get("id").getAsInt();
        final AtomicReference<Object[]> got = new AtomicReference<Object[]>();
        Account.login("13900000001", "abc123", ctx, new OperationCallback<Person>() {
            @Override
            public void onResultReceived(JRError error, Person person) {
                got.set(new Object[] { error, person });
            }
        });
        waitFor(got);
        assertTrue(Account.isLogin());
    }

    /**
     * Screens of a test stay registered with the one LocalBroadcastManager (a static) and would
     * answer the next test's broadcasts with this test's token: start each test with a new one.
     */
    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    private static void waitFor(AtomicReference<?> ref) {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            idle();
        }
        assertNotNull("callback did not run", ref.get());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void idleAWhile() {
        for (int i = 0; i < 30; i++) idle();
    }

    private MainTabActivity mainTab(int index) {
        Intent intent = new Intent(ctx, MainTabActivity.class).putExtra(MainTabActivity.EXTRA_TARGET_TAB_INDEX, index);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
        idleAWhile();
        return main;
    }

    private static Intent nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", next);
        return next;
    }

    private static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void myPageShowsQrPopupAndCopiesTheId() {
        MainTabActivity main = mainTab(3);
        ListView roles = (ListView) main.findViewById(R.id.roles_relation_list);
        View header = roles.getAdapter().getView(0, null, roles);
        assertEquals("小红", ((TextView) header.findViewById(R.id.user_nickname)).getText().toString());

        header.findViewById(R.id.qrcode).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String uniqueId = me.get("uniqueId").getAsString();
        assertEquals("ID:" + uniqueId, ((TextView) popup.getContentView().findViewById(R.id.user_id)).getText().toString());
        popup.getContentView().findViewById(R.id.btn_copy).performClick();
        ClipboardManager cb = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(uniqueId, cb.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void fansNoticeOpensTheFansListWithTheNewFan() {
        Backend.post(otherToken, "users/follows/", "followed_id", me.get("id").getAsInt());
        MainTabActivity main = mainTab(2);
        clickRow((ListView) main.findViewById(R.id.list), 5);
        Intent fans = nextStarted(main);
        assertEquals(RelationShipActivity.class.getName(), fans.getComponent().getClassName());

        RelationShipActivity activity = Robolectric.buildActivity(RelationShipActivity.class, fans).setup().get();
        idleAWhile();
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) activity.findViewById(R.id.list)).getRefreshableView();
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("小明", ((TextView) row.findViewById(R.id.nickname)).getText().toString());
        // follow back
        row.findViewById(R.id.follow_status).performClick();
        idleAWhile();
        assertEquals(1, Backend.data(Backend.get(otherToken, "account/profile/")).get("follower_count").getAsInt());
    }

    @Test
    public void likeNoticeSendsAnUnverifiedAccountToVerification() {
        Account.currentAccount().setState(Account.AccountState.UnAuthenticated, ctx);
        MainTabActivity main = mainTab(2);
        clickRow((ListView) main.findViewById(R.id.list), 1);
        assertEquals(VerifyIdentityActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void someonesPageFollowsAndUnfollowsAfterConfirming() {
        Person other = new com.google.gson.Gson().fromJson(Backend.data(Backend.get(otherToken, "account/profile/")), Person.class);
        Intent intent = new Intent(ctx, PersonalActivity.class).putExtra(PersonalActivity.PRESENTER_KEY, other);
        PersonalActivity activity = Robolectric.buildActivity(PersonalActivity.class, intent).setup().get();
        idleAWhile();
        ListView roles = (ListView) activity.findViewById(R.id.roles_relation_list);
        TextView follow = (TextView) roles.getChildAt(0).findViewById(R.id.btn_follow_userid);
        follow.performClick();
        idleAWhile();
        assertTrue(follow.isSelected());
        assertEquals(1, Backend.data(Backend.get(otherToken, "account/profile/")).get("follower_count").getAsInt());

        follow.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleAWhile();
        assertEquals(0, Backend.data(Backend.get(otherToken, "account/profile/")).get("follower_count").getAsInt());
    }

    @Test
    public void bindNoticeAcceptsAPendingRequest() {
        int scene = Backend.data(Backend.post(otherToken, "scenes/members/", "nickname", "小红", "sex", "F", "school_id", 1)).get("scene_id").getAsInt();
        Backend.data(Backend.post(otherToken, "bindrequest/", "scene_id", scene, "type", 0, "recevier_id", me.get("id").getAsInt()));
        MainTabActivity main = mainTab(2);
        clickRow((ListView) main.findViewById(R.id.list), 3);
        Intent bind = nextStarted(main);
        BindListActivity activity = Robolectric.buildActivity(BindListActivity.class, bind).setup().get();
        idleAWhile();
        ListView list = (ListView) activity.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.btn_action).performClick();
        idleAWhile();
        assertEquals(FeedsTimeLineActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals(com.evralin.shaihei.models.Invitation.InvitationStatus.Bound,
                ((com.evralin.shaihei.models.Invitation) list.getAdapter().getItem(0)).getStatus());
    }
}
