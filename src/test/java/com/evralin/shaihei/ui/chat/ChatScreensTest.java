package com.evralin.shaihei.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.Conversation;
import com.evralin.shaihei.models.Greet;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.models.Person;
import com.evralin.shaihei.models.Role;
import com.evralin.shaihei.models.collectors.Conversations;
import com.evralin.shaihei.testsupport.Backend;
import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The chat screen between two accounts of the backend stand-in, the chat stand-in carrying the
 * messages: a greet and its acceptance, each kind of message, resending, older messages, and the
 * viewers of received messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
    static final String GREETER = "13900000030";
    static final String PRESENTER = "13900000031";
    static final String PASSWORD = "abc123";

    Context ctx;
    Role role;
    String greeterToken;
    String presenterToken;

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.call());
    }

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        Backend.reset();
        presenterToken = Backend.register(PRESENTER, PASSWORD, "小北", "M");
        greeterToken = Backend.register(GREETER, PASSWORD, "小南", "F");
        role = new Gson().fromJson(Backend.data(Backend.post(presenterToken, "scenes/members/",
                "nickname", "阿北", "school_id", 1, "sex", "F")), Role.class);
    }

    /** Logs in through the app (which logs into chat too); the one logged in before is logged out. */
    void login(String phone) throws Exception {
        if (Account.isLogin()) {
            // the server logout goes out on its own; wait for it, so it cannot take the next token
            final String old = ctx.getSharedPreferences("config", Context.MODE_PRIVATE).getString("tokenKey", "");
            Account.logout(ctx);
            waitFor(() -> Backend.get(old, "account/profile/").get("errcode").getAsInt() != 200);
        }
        final AtomicReference<Object> got = new AtomicReference<>();
        Account.login(phone, PASSWORD, ctx, (e, p) -> got.set(e != null ? e : p));
        waitFor(() -> got.get() != null);
        assertTrue(String.valueOf(got.get()), got.get() instanceof Person);
    }

    /** The user's conversations as the messages tab loads them. */
    static List<Conversation> conversations() throws Exception {
        final AtomicReference<Object> got = new AtomicReference<>();
        Conversations.getInstance().reloadItems(RuntimeEnvironment.getApplication(),
                new OperationCallback<List<Conversation>>() {
                    @Override
                    public void onResultReceived(JRError error, List<Conversation> items) {
                        got.set(error != null ? error : items);
                    }
                });
        waitFor(() -> got.get() != null);
        assertTrue(got.get() instanceof JRError ? ((JRError) got.get()).getReason(RuntimeEnvironment.getApplication()) : "", got.get() instanceof List);
        return Conversations.getInstance().getItems();
    }

    static ChatActivity_ openChat(Greet greet) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity_.class)
                .putExtra(ChatActivity.EXTRA_GREET, greet);
        ChatActivity_ chat = Robolectric.buildActivity(ChatActivity_.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    static void type(ChatActivity_ chat, String text) {
        ((EditText) chat.findViewById(R.id.et_message)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
    }

    static EMMessage last(ChatActivity_ chat) {
        return (EMMessage) chat.messageAdapter.getItem(chat.messageAdapter.getCount() - 1);
    }

    static String text(EMMessage message) {
        return ((TextMessageBody) message.getBody()).getMessage();
    }

    static void waitSent(ChatActivity_ chat) throws Exception {
        waitFor(() -> last(chat).status == EMMessage.Status.SUCCESS);
    }

    @Test
    public void aGreetGoesToTheBackendAndTheReplyAcceptsIt() throws Exception {
        login(GREETER);
        ChatActivity_ chat = openChat(Greet.getGreetWithRole(role, null));
        ListView list = (ListView) chat.findViewById(R.id.list);
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(View.GONE, chat.findViewById(R.id.btn_more).getVisibility());

        type(chat, "你好");
        waitSent(chat);
        assertEquals("你好", Backend.post(presenterToken, "users/greets/")
                .getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonObject("content").get("content").getAsString());

        login(PRESENTER);
        Conversation greeted = conversations().get(0);
        assertEquals(1, greeted.getUnReadMsgCount());
        ChatActivity_ reply = openChat(greeted.getGreet());
        assertEquals("你好", text(last(reply)));
        assertEquals(0, Backend.get(presenterToken, "greet/unread/").getAsJsonArray("data").size());

        type(reply, "好呀\uD83D\uDE00");
        waitSent(reply);
        ListView replyList = (ListView) reply.findViewById(R.id.list);
        assertEquals(0, replyList.getHeaderViewsCount());
        assertEquals(View.VISIBLE, reply.findViewById(R.id.btn_more).getVisibility());

        login(GREETER);
        Conversation accepted = conversations().get(0);
        assertTrue(accepted.isRelationEstablished());
        assertEquals(1, accepted.getUnReadMsgCount());
        ChatActivity_ again = openChat(accepted.getGreet());
        assertEquals("好呀\uD83D\uDE00", text(last(again)));
        assertEquals(0, accepted.getUnReadMsgCount());
    }
}
