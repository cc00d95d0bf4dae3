/*
 * Exercises FeedDetailActivity under Robolectric against Backend. setUp registers a second user,
 * the owner of most feeds here, and logs the viewer in; open loads a feed's details from the
 * backend, parses them into a Feed, launches the screen with it and waits for its loading dialog
 * to close. more drives the right-button popup menu by label, confirm presses a dialog's positive
 * button, and comments reads the feed's comments back from the backend, so each action is checked
 * both on screen and on the server. After each test the screen is destroyed and all requests still
 * queued in WebCaller's static queue are cancelled.
 */
package com.evralin.shaihei.ui.feed;

import static com.evralin.shaihei.testsupport.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.Accuse;
import com.evralin.shaihei.models.Feed;
import com.evralin.shaihei.models.Greet;
import com.evralin.shaihei.testsupport.Backend;
import com.evralin.shaihei.ui.chat.ChatActivity_;
import com.evralin.shaihei.ui.personal.AccuseActivity2_;
import com.evralin.xgvolleyex.WebCaller;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A feed's detail screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedDetailScreensTest {
    /**
     * Token of the other user, who owns most feeds and writes the first comment.
     */
    private String otherToken;
    private String myToken;
    /**
     * The other user's numeric id, compared with the id the backend stores for the target of a
     * reply.
     */
    private int otherId;
    private ActivityController<FeedDetailActivity> screen;


    @Before
    public void setUp() throws Exception {
        Backend.reset();
        otherToken = Backend.register("13900000051", "abc123", "小美", "F");
        otherId = Backend.data(Backend.get(otherToken, "account/profile/")).get("id").getAsInt();
        myToken = Backend.register("13900000050", "abc123", "小帅", "M");
        // Logging out first removes any account an earlier test left in the static Account state.
        Account.logoutLocally();
        final AtomicReference<Object> got = new AtomicReference<>();
        Account.login("13900000050", "abc123", RuntimeEnvironment.getApplication(), (e, p) -> got.set(p));
        waitFor(() -> got.get() != null);
    }

    @After
    public void closeTheScreen() {
        if (screen != null) screen.pause().stop().destroy();
        // The request queue is static and outlives the screen, so every queued request is
        // cancelled to keep late answers from reaching the next test.
        RequestQueue queue = ReflectionHelpers.getStaticField(WebCaller.class, "requestQueue");
        if (queue != null) queue.cancelAll(request -> true);
    }

    private FeedDetailActivity open(long feedId) throws Exception {
        // The Gson object is turned into JSON text and parsed again, because the Feed parser takes
        // an org.json JSONObject.
        JsonObject item = Backend.data(Backend.get(myToken, "feeds/" + feedId + "/details/"));
        Feed feed = Feed.getFeedFromFeedJsonObject(new JSONObject(item.toString()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedDetailActivity.class).putExtra("feed", feed);
        screen = Robolectric.buildActivity(FeedDetailActivity.class, intent).setup();
        final FeedDetailActivity detail = screen.get();
        // The screen shows a loading dialog while it fetches the details; tests only act once it
        // is gone.
        waitFor(() -> !detail.loadingDialog.isShowing());
        return detail;
    }

    private static ListView list(FeedDetailActivity detail) {
        // The comment list is a pull-to-refresh widget. Its inner ListView has header rows, so
        // comment positions start after getHeaderViewsCount.
        return detail.commentList.getRefreshableView();
    }

    private JsonArray comments(long feedId) {
        return Backend.data(Backend.post(myToken, "feeds/" + feedId + "/comments/", "page", 1)).getAsJsonArray("users");
    }

    /** Opens More and taps the row with this label. */
    private static void more(FeedDetailActivity detail, String label) {
        // The right button opens a popup whose content is a ListView. Each item's toString is
        // matched against the label and clicked with a null view; a label that is not in the menu
        // fails the test with an AssertionError.
        shadowOf(detail).clickMenuItem(R.id.right_btn);
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (label.equals(menu.getAdapter().getItem(i).toString())) {
                menu.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + label + " in the menu");
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void commentsTakeEmojiRepliesAndOnlyOwnAreDeleted() throws Exception {
        // The feed starts with one comment by its owner, so the adapter count is 1.
        long id = Backend.postFeed(otherToken, "阿花", "F", "看看").get("id").getAsLong();
        Backend.post(otherToken, "feeds/comments/", "feed_id", id, "content", "好看吗");
        final FeedDetailActivity detail = open(id);
        final ListView list = list(detail);
        // Position of the first comment in the list, past its header rows.
        final int first = list.getHeaderViewsCount();
        assertEquals(1, detail.commentAdapter.getCount());

        EditText edit = (EditText) detail.findViewById(R.id.edit_comment);
        edit.setText("好看");
        detail.findViewById(R.id.add_face_btn).performClick();
        // Running the main looper for 300 ms lets the emoji panel finish showing before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(detail.emojiFragment.isHidden());
        // The emoji grid is the second child of the panel's root view; tapping item 0 appends that
        // emoji to the text being edited.
        GridView emoji = (GridView) ((ViewGroup) detail.emojiFragment.getView()).getChildAt(1);
        emoji.performItemClick(null, 0, 0);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> detail.commentAdapter.getCount() == 2);
        // The stored comment is the typed text followed by the two UTF-16 chars of the first
        // emoji, so it reaches the server intact.
        assertEquals("好看\uD83D\uDE00", comments(id).get(1).getAsJsonObject().get("content").getAsString());

        // Tapping the owner's comment turns the next send into a reply to them, shown in the hint.
        // The backend then records the owner's id as the commented user.
        list.performItemClick(null, first, 0);
        assertEquals("回复小美", edit.getHint().toString());
        edit.setText("谢谢");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> detail.commentAdapter.getCount() == 3);
        assertEquals(otherId, comments(id).get(2).getAsJsonObject().getAsJsonObject("commented").get("id").getAsInt());

        // The long-press listener is called directly. The owner's comment only shows a toast,
        // while our own comment, one row below, asks for confirmation and is deleted, leaving two
        // comments both on screen and on the server.
        list.getOnItemLongClickListener().onItemLongClick(list, null, first, 0);
        assertEquals(detail.getString(R.string.not_allow_to_delete_comment), ShadowToast.getTextOfLatestToast());
        list.getOnItemLongClickListener().onItemLongClick(list, null, first + 1, 0);
        confirm();
        waitFor(() -> detail.commentAdapter.getCount() == 2);
        assertEquals(2, comments(id).size());
    }

    @Test
    public void likeAndShitCountAtOnceAndTheUpdatedFeedGoesBack() throws Exception {
        long id = Backend.postFeed(otherToken, "阿花", "F", "看看").get("id").getAsLong();
        final FeedDetailActivity detail = open(id);
        View like = detail.findViewById(R.id.like);
        like.performClick();
        // The count changes on the tap itself, before the server has answered.
        assertEquals("1", ((android.widget.TextView) like).getText().toString());
        // the second tap after the first answer: each answer carries both counts as the server had them
        waitFor(() -> detail.feed.isLike());
        detail.findViewById(R.id.shit).performClick();
        assertEquals("1", ((android.widget.TextView) detail.findViewById(R.id.shit)).getText().toString());
        waitFor(() -> detail.feed.isLike() && detail.feed.isShit());
        // Read with the owner's token: the server holds one like and one shit, stored as
        // like_count and unlike_count.
        JsonObject counts = Backend.data(Backend.get(otherToken, "feeds/" + id + "/details/")).getAsJsonObject("feed");
        assertEquals(1, counts.get("like_count").getAsInt());
        assertEquals(1, counts.get("unlike_count").getAsInt());

        // Finishing returns RESULT_OK with the updated feed under returnedFeed, carrying the like
        // and its count.
        detail.finish();
        Feed returned = (Feed) shadowOf(detail).getResultIntent().getSerializableExtra("returnedFeed");
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(returned.isLike());
        assertEquals(1, returned.getLikeNum());
    }

    @Test
    public void strangersFeedIsSharedThroughTheShareBoard() throws Exception {
        long id = Backend.postFeed(otherToken, "阿花", "F", "看看").get("id").getAsLong();
        FeedDetailActivity detail = open(id);
        more(detail, "分享");
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(board.isShowing());
        // The share board is an alert dialog whose title ends with this feed's share link.
        assertTrue(shadowOf(board).getTitle().toString().endsWith(" http://127.0.0.1:18090/share/feeds/" + id + "/share/"));
    }

    @Test
    public void strangersFeedIsReportedWithItsReasons() throws Exception {
        long id = Backend.postFeed(otherToken, "阿花", "F", "看看").get("id").getAsLong();
        FeedDetailActivity detail = open(id);
        more(detail, "举报");
        // The report screen gets the report type and the feed id as extras; ticking the first
        // reason and pressing the right button sends the report, and the screen finishes.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(AccuseActivity2_.class.getName(), intent.getComponent().getClassName());
        assertEquals(Accuse.AccuseType.AccuseFeed, intent.getSerializableExtra("accuseType"));
        assertEquals(id, intent.getLongExtra("accusedFeedId", 0));

        final AccuseActivity2_ accuse = Robolectric.buildActivity(AccuseActivity2_.class, intent).setup().get();
        ((CheckBox) accuse.findViewById(R.id.first_accuse)).setChecked(true);
        shadowOf(accuse).clickMenuItem(R.id.right_btn);
        waitFor(accuse::isFinishing);
    }

    @Test
    public void greetOnAStrangersFeedOpensTheChat() throws Exception {
        long id = Backend.postFeed(otherToken, "阿花", "F", "看看").get("id").getAsLong();
        FeedDetailActivity detail = open(id);
        // The account is marked Authenticated before the menu is used. The chat intent carries a
        // Greet whose role belongs to the feed's scene.
        Account.currentAccount().setState(Account.AccountState.Authenticated, null);
        more(detail, "勾搭");
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity_.class.getName(), chat.getComponent().getClassName());
        Greet greet = (Greet) chat.getSerializableExtra("greet");
        assertEquals(detail.feed.getSceneId(), greet.getRole().getSceneId());
    }

    @Test
    public void ownFeedIsDeleted() throws Exception {
        long id = Backend.postFeed(myToken, "阿花", "F", "我发的").get("id").getAsLong();
        final FeedDetailActivity detail = open(id);
        // The viewer owns this feed, so the menu offers delete; after confirming, the screen
        // finishes and the details request returns errcode 4040.
        more(detail, "删除");
        confirm();
        waitFor(detail::isFinishing);
        assertEquals(4040, Backend.get(myToken, "feeds/" + id + "/details/").get("errcode").getAsInt());
    }

    @Test
    public void presenteeHidesTheFeedThenMayNotShareItAndShowsItAgain() throws Exception {
        // The other user creates a role and invites the viewer to it by id; once bound, the viewer
        // is the presentee of feeds posted in that scene.
        int scene = Backend.data(Backend.post(otherToken, "scenes/members/", "nickname", "阿帅", "sex", "M", "school_id", 1)).get("scene_id").getAsInt();
        long invite = Backend.data(Backend.post(otherToken, "bindrequest/", "scene_id", scene, "type", 1, "recevier_id",
                Backend.data(Backend.get(myToken, "account/profile/")).get("id").getAsInt())).get("id").getAsLong();
        assertEquals(200, Backend.post(myToken, "bindrequest/bind/", "id", invite).get("errcode").getAsInt());
        long id = Backend.postFeed(otherToken, scene, "说的就是你").get("id").getAsLong();

        final FeedDetailActivity detail = open(id);
        // Hiding sets the feed's status to 1. On the next open, share is refused with a message,
        // and unhiding sets the status back to 0.
        more(detail, "屏蔽");
        confirm();
        waitFor(detail::isFinishing);
        assertEquals(1, Backend.data(Backend.get(myToken, "feeds/" + id + "/details/")).getAsJsonObject("feed").get("status").getAsInt());

        final FeedDetailActivity again = open(id);
        more(again, "分享");
        assertEquals(again.getString(R.string.not_allow_presentee_to_share), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        more(again, "取消屏蔽");
        confirm();
        waitFor(again::isFinishing);
        assertEquals(0, Backend.data(Backend.get(myToken, "feeds/" + id + "/details/")).getAsJsonObject("feed").get("status").getAsInt());
    }
}
