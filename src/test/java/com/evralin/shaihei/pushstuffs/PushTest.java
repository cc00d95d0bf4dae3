/*
 * Exercises the app's push handling under Robolectric. One test registers an account on the local
 * backend, starts push and polls until the account holds a push id. The other tests feed click
 * payloads to MiPushClient.deliverMessage, drain the main looper and inspect the one activity that
 * was started. A test that expects the target screen directly must call appOnTop first; without a
 * reported task, the test expects the push to go through Splash instead.
 */
package com.evralin.shaihei.pushstuffs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evralin.shaihei.models.AttitudeRecord;
import com.evralin.shaihei.models.Counter;
import com.evralin.shaihei.models.Feed;
import com.evralin.shaihei.testsupport.Backend;
import com.evralin.shaihei.ui.MainTabActivity;
import com.evralin.shaihei.ui.Splash;
import com.evralin.shaihei.ui.feed.FeedDetailActivity;
import com.evralin.shaihei.ui.personal.AttitudeListActivity2;
import com.evralin.shaihei.ui.personal.BindListActivity;
import com.evralin.shaihei.ui.personal.RelatedCommentsActivity;
import com.evralin.shaihei.ui.personal.RelationShipActivity;
import com.evralin.shaihei.util.ApiConfig;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * Push registration (MiPush stand-in → receiver → backend stand-in) and the routing of a clicked
 * notification's payload, handed to the app's receiver as the MiPush stand-in hands it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushTest {

    /**
     * Taken fresh from RuntimeEnvironment in setUp; the shadows, preferences and started-activity
     * queue used below all hang off it.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** The app's task is on top (as getRunningTasks reports it), so pushes open screens directly. */
    private void appOnTop() {
        // Only one task is reported, with MainTabActivity on top and Splash at its base, so the
        // app appears to be in the foreground.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainTabActivity.class);
        task.baseActivity = new ComponentName(app, Splash.class);
        // setTasks fixes what getRunningTasks returns for the rest of the test, so one call covers
        // several clicks.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** Clicks a notification with this payload and returns the screen it started. */
    private Intent click(String payload) {
        // The payload goes to the app's receiver as a click, not as a pass-through message.
        MiPushClient.deliverMessage(app, MiPushClient.MESSAGE_CLICKED, payload);
        // Draining the main looper runs any work the receiver posted, so the start has happened
        // before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started for " + payload, started);
        // getNextStartedActivity pops from a queue, so a second non-null intent means two screens
        // were started; popping also keeps leftovers out of the next click in the same test.
        assertNull("one tap started more than one screen", shadowOf(app).getNextStartedActivity());
        return started;
    }

    private static String target(Intent intent) {
        // An implicit intent has no component, so this throws and the test fails rather than
        // comparing against null.
        return intent.getComponent().getClassName();
    }

    @Test
    public void registrationIdReachesTheAccountOnTheBackend() throws Exception {
        // Clearing the backend lets the fixed phone number register again on every run.
        Backend.reset();
        String token = Backend.register("13900000031", "abc123", "小推", "M");
        // commit writes synchronously, so the token is already stored when ApiConfig.initialize
        // and PushManager run.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("tokenKey", token).commit();
        ApiConfig.initialize(app);

        // as MainTabActivity starts it
        new PushManager(app).startPush();
        shadowOf(Looper.getMainLooper()).idle();

        String id = null;
        // The push id reaches the backend from another thread, so the test polls up to 300 times
        // at 10 ms (about three seconds) before it fails.
        for (int i = 0; i < 300 && id == null; i++) {
            Thread.sleep(10);
            id = Backend.pushToken("13900000031");
        }
        assertNotNull("no push id on the account", id);
        assertFalse(id.isEmpty());
    }

    @Test
    public void inviteAndUnbindOpenTheBindList() {
        appOnTop();
        Intent invite = click("{\"type\":\"invite\"}");
        assertEquals(BindListActivity.class.getName(), target(invite));
        assertEquals(BindListActivity.InvitationListType.InvitationNeedResponse,
                invite.getSerializableExtra("invitationType"));

        Intent unbind = click("{\"type\":\"unbind\",\"from\":\"recommendee\"}");
        assertEquals(BindListActivity.class.getName(), target(unbind));
        // Unbind opens the same list but without invitationType, which is what tells it apart from
        // an invite.
        assertNull(unbind.getSerializableExtra("invitationType"));
    }

    @Test
    public void bindAndGreetSelectTheirTabs() {
        appOnTop();
        Intent bind = click("{\"type\":\"bind\"}");
        assertEquals(MainTabActivity.class.getName(), target(bind));
        // The default -1 makes a missing extra fail instead of passing as 0; bind expects tab 2
        // and greet expects tab 1.
        assertEquals(2, bind.getIntExtra("targetTabIndex", -1));
        assertEquals(1, click("{\"type\":\"greet\"}").getIntExtra("targetTabIndex", -1));
    }

    @Test
    public void followOpensTheFansList() {
        appOnTop();
        Intent follow = click("{\"type\":\"follow\"}");
        assertEquals(RelationShipActivity.class.getName(), target(follow));
        assertTrue(follow.getBooleanExtra("isFansList", false));
        assertTrue(follow.getBooleanExtra("isNeedUnreaFlag", false));
        // The counter type travels with the screen extras, so the list can be tied to the NewFans
        // counter.
        assertEquals(Counter.CountType.NewFans, follow.getSerializableExtra("counterItemType"));
    }

    @Test
    public void commentOpensRelatedComments() {
        appOnTop();
        Intent comment = click("{\"type\":\"comment\"}");
        assertEquals(RelatedCommentsActivity.class.getName(), target(comment));
        assertEquals(Counter.CountType.Comment, comment.getSerializableExtra("counterItemType"));
    }

    @Test
    public void likeAndUnlikeOpenTheAttitudeList() {
        appOnTop();
        Intent like = click("{\"type\":\"like\"}");
        assertEquals(AttitudeListActivity2.class.getName(), target(like));
        assertEquals(AttitudeRecord.Attitude.Like, like.getSerializableExtra("attitude"));
        Intent unlike = click("{\"type\":\"unlike\"}");
        // Unlike maps to the Shit value for both the attitude and the counter type; there is no
        // separate unlike value.
        assertEquals(AttitudeRecord.Attitude.Shit, unlike.getSerializableExtra("attitude"));
        assertEquals(Counter.CountType.Shit, unlike.getSerializableExtra("counterItemType"));
    }

    @Test
    public void newFeedOpensItsDetail() {
        appOnTop();
        Intent feed = click("{\"type\":\"new_feed\",\"feed_id\":12345}");
        assertEquals(FeedDetailActivity.class.getName(), target(feed));
        // The numeric feed_id in the JSON comes back as the id of a whole Feed object: 12345 must
        // read back as 12345L.
        assertEquals(12345L, ((Feed) feed.getSerializableExtra("feed")).getId());
    }

    @Test
    public void whenNotOnTopThePushGoesThroughSplashWithItsTargetPage() {
        // No appOnTop here, so the shadow ActivityManager reports no task of the app, and the
        // click is expected to start Splash.
        Intent splash = click("{\"type\":\"follow\"}");
        assertEquals(Splash.class.getName(), target(splash));
        assertTrue(splash.getBooleanExtra("isLauncherByPush", false));
        // The real target travels as a class name, together with the extras the direct route would
        // carry, such as isFansList for follow.
        assertEquals(RelationShipActivity.class.getName(), splash.getStringExtra("targetPageName"));
        assertTrue(splash.getBooleanExtra("isFansList", false));
    }

    @Test
    public void unknownOrEmptyPayloadOpensNothing() {
        appOnTop();
        // disagree_greet is a type with no screen, and "not json" cannot be parsed; both are sent
        // before one idle, so a single null check covers both.
        MiPushClient.deliverMessage(app, MiPushClient.MESSAGE_CLICKED, "{\"type\":\"disagree_greet\"}");
        MiPushClient.deliverMessage(app, MiPushClient.MESSAGE_CLICKED, "not json");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
