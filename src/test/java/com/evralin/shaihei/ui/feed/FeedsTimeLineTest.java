/*
 * Tests FeedsTimeLineActivity, which shows a role's timeline inside an XGBridgeWebView. setUp
 * registers the user, creates a role in a scene, has a friend bind to it, logs in, marks the
 * account Authenticated, loads the role from Roles and opens the timeline with the scene id,
 * presenter and role as extras. page acts as the page's script: it finds the bridge object
 * registered under NATIVE_NAME, invokes its methods by name, then idles the main looper so the
 * native handlers' posted work runs. Tests check the loaded URL and the script sent back to the
 * page, the share and unbind menu, and the greet button shown only to another user.
 */
package com.evralin.shaihei.ui.feed;

import static com.evralin.shaihei.testsupport.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.Greet;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.models.Person;
import com.evralin.shaihei.models.Role;
import com.evralin.shaihei.models.collectors.Roles;
import com.evralin.shaihei.testsupport.Backend;
import com.evralin.shaihei.ui.chat.ChatActivity_;
import com.evralin.shaihei.view.XGPullToRefreshWebView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.xg.webview.XGBridgeWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A role's timeline: the bundled page is loaded into the bridge web view and, once the page says
 * it is ready, gets its data; the page's calls reach the native handlers (Robolectric's WebView
 * runs no JavaScript, so the test calls the bridge object the way the page does).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedsTimeLineTest {

    private static final String PHONE = "13922223333";
    private FeedsTimeLineActivity timeline;
    private XGBridgeWebView webView;
    private String token;
    private int sceneId;
    private Person presenter;
    private Role role;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        // a role of mine, bound to a friend
        token = Backend.register(PHONE, "abc123", "xiaoming", "M");
        sceneId = Backend.data(Backend.post(token, "scenes/members/", "nickname", "小美", "sex", "F", "school_id", 1))
                .get("scene_id").getAsInt();
        // An invite of type 1 with no receiver; the friend accepts it, binding the role.
        long invite = Backend.data(Backend.post(token, "bindrequest/", "scene_id", sceneId, "type", 1)).get("id").getAsLong();
        String friend = Backend.register("13922224444", "abc123", "xiaomei", "F");
        assertEquals(200, Backend.post(friend, "bindrequest/bind/", "id", invite).get("errcode").getAsInt());

        final AtomicReference<Object> done = new AtomicReference<>();
        Account.login(PHONE, "abc123", RuntimeEnvironment.getApplication(), new OperationCallback<Person>() {
            @Override
            public void onResultReceived(JRError error, Person person) {
                done.set(error == null ? person : error);
            }
        });
        waitFor(() -> done.get() != null);
        // Marked Authenticated so the account counts as verified for the rest of setUp and the
        // tests.
        Account.currentAccount().setState(Account.AccountState.Authenticated, null);
        final AtomicReference<List<Role>> roles = new AtomicReference<>();
        Roles.getInstance().loadMoreItems(RuntimeEnvironment.getApplication(), new OperationCallback<List<Role>>() {
            @Override
            public void onResultReceived(JRError error, List<Role> items) {
                roles.set(items);
            }
        });
        waitFor(() -> roles.get() != null);
        // The user has exactly one role, the one created above.
        role = roles.get().get(0);
        presenter = Account.currentAccount().getPerson();
        openTimeline();
    }

    /**
     * presenter keeps the first user even when another account is logged in later, so the reopened
     * screen still shows the first user's scene.
     */
    private void openTimeline() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedsTimeLineActivity.class)
                .putExtra(FeedsTimeLineActivity.EXTRA_SCENE_ID, sceneId)
                .putExtra(FeedsTimeLineActivity.EXTRA_PRESENTER, presenter)
                .putExtra(FeedsTimeLineActivity.EXTRA_PRESENTEE, role);
        timeline = Robolectric.buildActivity(FeedsTimeLineActivity.class, intent).setup().get();
        // The bridge web view is the refreshable view inside the pull-to-refresh container.
        webView = ((XGPullToRefreshWebView) timeline.findViewById(R.id.webview)).getRefreshableView();
    }


    /** What the page does: XGBridgeNative.ready() / send(name, data, callbackId). */
    private void page(String method, Object... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface(XGBridgeWebView.NATIVE_NAME);
        // getMethods returns only public methods; setAccessible is still needed because invoking a
        // public method of a non-public class from outside its package otherwise fails.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageGetsTheSceneAndPostsForThePresentee() throws Exception {
        assertEquals("file:///android_asset/dist/index.html#/feedsTimeLine", shadowOf(webView).getLastLoadedUrl());
        page("ready");
        // Answers reach the page as xgBridge.receive calls. The wait covers the native side
        // loading the scene before it sends headInit with the role's nickname.
        waitFor(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).startsWith("xgBridge.receive(\"headInit\""));
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("小美"));

        // The page's post action, sent with null data and no callback id, opens SendFeedActivity
        // with the role to post about.
        page("send", "postPresentee", null, null);
        Intent post = shadowOf(timeline).getNextStartedActivity();
        assertEquals(SendFeedActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("小美", ((Role) post.getSerializableExtra(SendFeedActivity.RECOMMENDING_ROLE_KEY)).getRoleNickname());
    }

    @Test
    public void unbindAsksFirstThenUnbindsTheRole() throws Exception {
        timeline.onOptionsItemSelected(new RoboMenuItem(R.id.right_btn));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) menu.getContentView();
        // The menu has two rows: share at 0 and unbind at 1. Unbinding asks for confirmation,
        // finishes the screen, and leaves the role with no bound user on the server.
        assertEquals(2, items.getAdapter().getCount());
        items.performItemClick(null, 1, 1);
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(timeline::isFinishing);

        JsonElement role = Backend.get(token, "scenes/members/").getAsJsonArray("data").get(0);
        assertTrue(((JsonObject) role).get("user").isJsonNull());
    }

    @Test
    public void shareOpensTheBoardWithTheSceneLink() {
        timeline.onOptionsItemSelected(new RoboMenuItem(R.id.right_btn));
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, 0, 0);
        CharSequence title = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
        // The share board's title ends with this scene's share path.
        assertTrue(title.toString().endsWith("/scenes/" + sceneId + "/share/"));
    }

    @Test
    public void aStrangerGreetsAndTheChatOpens() throws Exception {
        // my own scene: no greet button
        assertEquals(View.GONE, timeline.findViewById(R.id.btn_greet).getVisibility());

        Backend.register("13922225555", "abc123", "xiaogang", "M");
        final AtomicReference<Object> done = new AtomicReference<>();
        Account.login("13922225555", "abc123", RuntimeEnvironment.getApplication(), new OperationCallback<Person>() {
            @Override
            public void onResultReceived(JRError error, Person person) {
                done.set(error == null ? person : error);
            }
        });
        waitFor(() -> done.get() != null);
        Account.currentAccount().setState(Account.AccountState.Authenticated, null);
        // The timeline is reopened while the other user is logged in, so the greet button now
        // shows.
        openTimeline();
        View greet = timeline.findViewById(R.id.btn_greet);
        assertEquals(View.VISIBLE, greet.getVisibility());
        greet.performClick();

        Intent chat = shadowOf(timeline).getNextStartedActivity();
        assertEquals(ChatActivity_.class.getName(), chat.getComponent().getClassName());
        assertEquals("小美", ((Greet) chat.getSerializableExtra("greet")).getRole().getRoleNickname());
        // The greet also reaches the server: the role's seduceNum rises to 1, and the wait covers
        // the request still being in flight when the chat opens.
        waitFor(() -> Backend.get(token, "scenes/members/").getAsJsonArray("data").get(0).getAsJsonObject()
                .get("seduceNum").getAsInt() == 1);
    }
}
