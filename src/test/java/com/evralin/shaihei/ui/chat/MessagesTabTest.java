/*
 * Drives the main screen's messages tab under Robolectric for a presenter whose scene has one
 * accepted greet with two group messages in it and one greet still unanswered. setUp builds that
 * data through Backend, sends the greeter's two messages through EMChatManager, then logs the
 * presenter in. Each test opens the tab through messagesTab, which waits for the tab's two rows:
 * the accepted conversation and the greeted summary row. Every started screen is kept in started
 * so it can be torn down, and after each test the Conversations and Account singletons are emptied
 * so the next test starts logged out. row forces a measure and layout so list children exist
 * before they are read.
 */
package com.evralin.shaihei.ui.chat;

import static com.evralin.shaihei.ui.chat.ChatScreensTest.PASSWORD;
import static com.evralin.shaihei.testsupport.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.Person;
import com.evralin.shaihei.models.collectors.Conversations;
import com.evralin.shaihei.testsupport.Backend;
import com.evralin.shaihei.ui.AppForegroundTracker;
import com.evralin.shaihei.ui.MainTabActivity;
import com.evralin.shaihei.ui.Splash;
import com.evralin.shaihei.ui.account.VerifyIdentityActivity;
import com.evralin.shaihei.ui.personal.AttitudeListActivity2;
import com.evralin.shaihei.ui.personal.BindListActivity;
import com.evralin.shaihei.ui.personal.RelatedCommentsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The messages tab of the presenter, who accepted one greet (two messages came in) and has another
 * not answered yet: unread counts, reading, deleting, the header rows, the greeted list, and the
 * notification while the app is in the background.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTabTest {
    /**
     * Used both to register the presenter and to log in. PASSWORD comes from ChatScreensTest, so
     * both test classes use the same one.
     */
    static final String PRESENTER = "13900000041";

    Context ctx;
    String presenter;
    String groupId;
    String greeterUid;
    /**
     * Controllers in start order. leaveScreens walks and then empties this list, and the
     * notification test relies on that to leave the app with no started screen.
     */
    final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // a fresh app start: no screen of it is started (the count is static, other tests may leave screens)
        ReflectionHelpers.setStaticField(AppForegroundTracker.class, "startedCount", 0);
        Backend.reset();
        presenter = Backend.register(PRESENTER, PASSWORD, "小北", "M");
        String greeter = Backend.register("13900000040", PASSWORD, "小南", "F");
        String other = Backend.register("13900000042", PASSWORD, "小西", "F");
        // The presenter joins a scene; both greets below are sent to the scene_id this returns.
        int scene = Backend.data(Backend.post(presenter, "scenes/members/", "nickname", "阿北", "school_id", 1))
                .get("scene_id").getAsInt();
        long accepted = Backend.data(Backend.post(greeter, "greet/", "scene_id", scene, "content", "嗨"))
                .get("greet_id").getAsLong();
        // This greet is never answered, so it is the only entry the greeted list shows and the
        // reason the summary row reads a count of 1.
        Backend.data(Backend.post(other, "greet/", "scene_id", scene, "content", "你好呀"));
        // Agreeing with status 1 returns the chat group id that fromGreeter sends to.
        groupId = Backend.data(Backend.post(presenter, "greet/agree/", "id", accepted, "status", 1))
                .get("easemob_group_id").getAsString();
        // The greeter's uniqueId, not the registration token, is what a chat message carries as
        // its sender.
        greeterUid = Backend.data(Backend.get(greeter, "account/profile/")).get("uniqueId").getAsString();
        // Both messages are sent before the presenter logs in, and the first test expects the tab
        // to count them as 2 unread with the second one shown as the last message.
        fromGreeter("在吗");
        fromGreeter("聊聊");

        final AtomicReference<Object> got = new AtomicReference<>();
        // The callback stores the error when there is one, so a failed login ends the wait and
        // then fails the assertion below rather than passing it.
        Account.login(PRESENTER, PASSWORD, ctx, (e, p) -> got.set(e != null ? e : p));
        waitFor(() -> got.get() != null);
        assertTrue(got.get() instanceof Person);
    }

    @After
    public void leave() {
        leaveScreens();
        // the app's singletons outlive this test's app: the next one starts logged out, with no chats
        Conversations.getInstance().clear();
        Account.logoutLocally();
    }

    /**
     * Each controller goes through pause, stop and destroy so no screen of the app stays started.
     * Idling the main looper afterwards runs whatever those callbacks posted.
     */
    void leaveScreens() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The chat stand-in carries a text of the greeter's to the group. */
    void fromGreeter(String text) throws Exception {
        // setFrom makes the message appear to come from the greeter, and GroupChat with the
        // receipt set to groupId delivers it to the accepted greet's group. The wait on SUCCESS
        // keeps two calls in a row from racing, so the last one sent is the last one shown.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setFrom(greeterUid);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setReceipt(groupId);
        message.addBody(new TextMessageBody(text));
        EMChatManager.getInstance().sendMessage(message, null);
        waitFor(() -> message.status == EMMessage.Status.SUCCESS);
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume. Idling before returning lets
        // the work those steps posted finish.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Tab 1 of the main screen, once its conversations are loaded. */
    ListView messagesTab() throws Exception {
        // Tab index 1 is the messages tab. The fragment manager can hold more fragments than the
        // one shown, so only a visible ConversationListFragment_ is taken.
        MainTabActivity main = start(MainTabActivity.class,
                new Intent(ctx, MainTabActivity.class).putExtra(MainTabActivity.EXTRA_TARGET_TAB_INDEX, 1));
        ConversationListFragment_ tab = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof ConversationListFragment_ && f.isVisible()) tab = (ConversationListFragment_) f;
        }
        final ListView list = (ListView) tab.getView().findViewById(R.id.list);
        // Two rows once loaded: row 0 is the conversation with the greeter, row 1 the greeted
        // summary.
        waitFor(() -> list.getAdapter().getCount() == 2);
        return list;
    }

    /**
     * The list is measured and laid out at 480 by 800 by hand, because its children only exist
     * after a layout pass. getChildAt counts from the first visible row: for position 1 with first
     * visible 0, child 1 is returned. The idle first lets adapter changes land before the layout.
     */
    static View row(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void confirm() {
        // The positive button of the most recently shown dialog; the idle runs the work its click
        // posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unreadCountsClearWhenReadAndALongPressDeletes() throws Exception {
        ListView list = messagesTab();
        TextView unread = (TextView) row(list, 0).findViewById(R.id.unread_count);
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals("2", unread.getText().toString());
        assertEquals("聊聊", ((TextView) row(list, 0).findViewById(R.id.message)).getText().toString());
        assertEquals(String.format(ctx.getString(R.string.txt_greeted_num), 1),
                ((TextView) row(list, 1).findViewById(R.id.name)).getText().toString());

        // The item click only records the intent, so the chat screen is started by hand with it.
        // Opening the chat is what clears the unread badge checked below.
        list.performItemClick(row(list, 0), 0, 0);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity_.class.getName(), chat.getComponent().getClassName());
        start(ChatActivity_.class, chat);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.unread_count).getVisibility());

        // Long press asks for confirmation; after confirming, only the greeted summary row is
        // left.
        row(list, 0).performLongClick();
        confirm();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void theHeaderRowsOpenCommentsLikesShitsAndInvites() throws Exception {
        ListView list = messagesTab();
        // The header rows live in the list's parent view, not among the list items.
        View tab = (View) list.getParent();
        // likes and shits wait for the account to be verified
        Class<?>[] screens = { RelatedCommentsActivity.class, VerifyIdentityActivity.class, VerifyIdentityActivity.class,
                BindListActivity.class };
        int[] rows = { R.id.header_comment, R.id.header_like, R.id.header_shit, R.id.header_invite };
        for (int i = 0; i < rows.length; i++) {
            tab.findViewById(rows[i]).performClick();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }

        // once the card is passed, the next start (a new process) opens them
        Backend.passStudentCard(presenter, PRESENTER);
        final AtomicReference<Object> got = new AtomicReference<>();
        Account.logoutLocally();
        Account.autoLogin(ctx, (e, p) -> got.set(p));
        waitFor(() -> got.get() != null);
        for (int row : new int[] { R.id.header_like, R.id.header_shit }) {
            tab.findViewById(row).performClick();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(AttitudeListActivity2.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void theGreetRowListsTheUnansweredGreets() throws Exception {
        ListView list = messagesTab();
        // Row 1 is the greeted summary row; it opens the list of greets not yet answered.
        list.performItemClick(row(list, 1), 1, 1);
        Intent greeted = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        GreetedListActivity_ greets = start(GreetedListActivity_.class, greeted);
        ListView greetList = (ListView) greets.findViewById(R.id.list);
        assertEquals(1, greetList.getAdapter().getCount());
        assertEquals("你好呀", ((TextView) row(greetList, 0).findViewById(R.id.message)).getText().toString());

        // Tapping a greet opens a chat with its sender; long pressing and confirming removes it
        // from the list, leaving it empty.
        greetList.performItemClick(row(greetList, 0), 0, 0);
        Intent chat = shadowOf(greets).getNextStartedActivity();
        assertEquals(ChatActivity_.class.getName(), chat.getComponent().getClassName());

        row(greetList, 0).performLongClick();
        confirm();
        assertEquals(0, greetList.getAdapter().getCount());
    }

    @Test
    public void aMessageIsNotifiedOnlyWhileTheAppIsInTheBackground() throws Exception {
        NotificationManager notifications = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tab is opened once so the app is listening for messages, then every screen is
        // stopped so the app is in the background.
        messagesTab();
        leaveScreens();
        fromGreeter("睡了吗");
        waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The notification's content intent opens Splash with targetTabIndex 1, so tapping it
        // leads back to the messages tab.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Splash.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("targetTabIndex", 0));

        notifications.cancelAll();
        // With the tab started again the app is in the foreground, so the next message must not
        // produce a notification.
        ListView list = messagesTab();
        fromGreeter("醒醒");
        // the tab shows it (it hears of it first), then the notifier has had its turn
        waitFor(() -> "醒醒".equals(((TextView) row(list, 0).findViewById(R.id.message)).getText().toString()));
        // The sleep gives the notifier time to act after the tab has updated, so the assertion
        // below has a chance to catch a late notification.
        Thread.sleep(100);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }
}
