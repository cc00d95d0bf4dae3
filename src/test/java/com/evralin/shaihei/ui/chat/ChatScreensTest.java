/*
 * Robolectric tests of the chat screen between two accounts of the Backend helper. setUp registers
 * both accounts and creates a scene member for the presenter, which greets are aimed at. login
 * closes every tracked screen, logs the current user out and waits until the server rejects the
 * old token, then logs in through Account. Screens started through start or added to open are
 * destroyed by leaveChats, and tearDown also clears the conversation collector and the local
 * login. Most tests act as one account, switch with login, and check what the other account sees
 * through conversations() and openChat.
 */
package com.evralin.shaihei.ui.chat;

import static com.evralin.shaihei.testsupport.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.VoiceRecorder;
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
import com.evralin.shaihei.testsupport.DeviceMediaStore;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import android.widget.AbsListView;
import com.amap.api.maps2d.MapView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The chat screen between two accounts of the backend stand-in, the chat stand-in carrying the
 * messages: a greet and its acceptance, each kind of message, resending, older messages, and the
 * viewers of received messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
    /**
     * The greeter starts a chat, and the presenter owns the role that is greeted.
     */
    static final String GREETER = "13900000030";
    static final String PRESENTER = "13900000031";
    static final String PASSWORD = "abc123";

    Context ctx;
    /**
     * The presenter's scene member, parsed with Gson from the backend's answer. Greets are aimed
     * at it.
     */
    Role role;
    /**
     * Tokens from registration, used for direct backend calls apart from whoever is logged into
     * the app.
     */
    String greeterToken;
    String presenterToken;


    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        Backend.reset();
        presenterToken = Backend.register(PRESENTER, PASSWORD, "小北", "M");
        greeterToken = Backend.register(GREETER, PASSWORD, "小南", "F");
        // The POST creates the member with a nickname, school id and sex, and its data becomes the
        // Role.
        role = new Gson().fromJson(Backend.data(Backend.post(presenterToken, "scenes/members/",
                "nickname", "阿北", "school_id", 1, "sex", "F")), Role.class);
    }

    /** The chats are left (their receivers are app-wide). */
    @After
    public void tearDown() {
        leaveChats();
        // the app's singletons outlive this test's app: the next one starts logged out, with no chats
        Conversations.getInstance().clear();
        Account.logoutLocally();
    }

    void leaveChats() {
        // Each screen is taken through pause, stop and destroy in lifecycle order.
        for (ActivityController<?> controller : open) {
            controller.pause().stop().destroy();
        }
        // Clearing the list keeps a later call from destroying the same screens again.
        open.clear();
    }

    /** Logs in through the app (which logs into chat too); the one logged in before is logged out. */
    void login(String phone) throws Exception {
        // Screens are left before logging out.
        leaveChats();
        if (Account.isLogin()) {
            // the server logout goes out on its own; wait for it, so it cannot take the next token
            final String old = ctx.getSharedPreferences("config", Context.MODE_PRIVATE).getString("tokenKey", "");
            Account.logout(ctx);
            // The old token is polled until the profile call no longer returns errcode 200,
            // meaning the server logout has taken effect.
            waitFor(() -> Backend.get(old, "account/profile/").get("errcode").getAsInt() != 200);
        }
        final AtomicReference<Object> got = new AtomicReference<>();
        // The result holds the error or the person, and the assertion message shows whichever
        // arrived.
        Account.login(phone, PASSWORD, ctx, (e, p) -> got.set(e != null ? e : p));
        waitFor(() -> got.get() != null);
        assertTrue(String.valueOf(got.get()), got.get() instanceof Person);
    }

    /** The user's conversations as the messages tab loads them. */
    static List<Conversation> conversations() throws Exception {
        final AtomicReference<Object> got = new AtomicReference<>();
        // reloadItems answers asynchronously, and its callback stores the error or the list.
        Conversations.getInstance().reloadItems(RuntimeEnvironment.getApplication(),
                new OperationCallback<List<Conversation>>() {
                    @Override
                    public void onResultReceived(JRError error, List<Conversation> items) {
                        got.set(error != null ? error : items);
                    }
                });
        waitFor(() -> got.get() != null);
        // On failure the message is the error's reason.
        assertTrue(got.get() instanceof JRError ? ((JRError) got.get()).getReason(RuntimeEnvironment.getApplication()) : "", got.get() instanceof List);
        // The collector's items are returned, not the list the callback received.
        return Conversations.getInstance().getItems();
    }

    /** Screens open now; the user leaves them before logging out. */
    final List<ActivityController<?>> open = new ArrayList<>();

    <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start and resume, and the controller is tracked so leaveChats can
        // destroy it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        open.add(controller);
        return controller.get();
    }

    ChatActivity_ openChat(Greet greet) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity_.class)
                .putExtra(ChatActivity.EXTRA_GREET, greet);
        ChatActivity_ chat = start(ChatActivity_.class, intent);
        // Idling runs the work the chat posted while it was opening.
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    static void type(ChatActivity_ chat, String text) {
        ((EditText) chat.findViewById(R.id.et_message)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
    }

    static EMMessage last(ChatActivity_ chat) {
        // The newest message is the adapter's last item.
        return (EMMessage) chat.messageAdapter.getItem(chat.messageAdapter.getCount() - 1);
    }

    static String text(EMMessage message) {
        // Valid only for text messages.
        return ((TextMessageBody) message.getBody()).getMessage();
    }

    static void waitSent(ChatActivity_ chat) throws Exception {
        // waitSent polls until the newest message reaches SUCCESS.
        waitFor(() -> last(chat).status == EMMessage.Status.SUCCESS);
    }

    @Test
    public void aGreetGoesToTheBackendAndTheReplyAcceptsIt() throws Exception {
        login(GREETER);
        // This greet exists only in the app so far. Until it is accepted, the list has a header
        // and the "more" button is hidden.
        ChatActivity_ chat = openChat(Greet.getGreetWithRole(role, null));
        ListView list = (ListView) chat.findViewById(R.id.list);
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(View.GONE, chat.findViewById(R.id.btn_more).getVisibility());

        // The first message sends the greet itself.
        type(chat, "你好");
        waitSent(chat);
        // The presenter's greets on the backend hold the typed text as content.
        assertEquals("你好", Backend.post(presenterToken, "users/greets/")
                .getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonObject("content").get("content").getAsString());

        // Switching login logs the greeter out first.
        login(PRESENTER);
        Conversation greeted = conversations().get(0);
        assertEquals(1, greeted.getUnReadMsgCount());
        ChatActivity_ reply = openChat(greeted.getGreet());
        assertEquals("你好", text(last(reply)));
        // Opening the chat marks the greet as read on the backend, so the unread list is empty.
        assertEquals(0, Backend.get(presenterToken, "greet/unread/").getAsJsonArray("data").size());

        // The reply ends in a surrogate pair, which has to come through unchanged.
        type(reply, "好呀\uD83D\uDE00");
        waitSent(reply);
        ListView replyList = (ListView) reply.findViewById(R.id.list);
        // the acceptance is broadcast after the message is sent
        waitFor(() -> replyList.getHeaderViewsCount() == 0);
        // Once the greet is accepted the "more" panel becomes available.
        assertEquals(View.VISIBLE, reply.findViewById(R.id.btn_more).getVisibility());

        login(GREETER);
        Conversation accepted = conversations().get(0);
        // The greeter sees the relation as established after the reply.
        assertTrue(accepted.isRelationEstablished());
        assertEquals(1, accepted.getUnReadMsgCount());
        ChatActivity_ again = openChat(accepted.getGreet());
        assertEquals("好呀\uD83D\uDE00", text(last(again)));
        // Opening the chat clears the unread count on this same Conversation object.
        assertEquals(0, accepted.getUnReadMsgCount());
    }

    /** A greet the presenter accepted (on the backend): the chat is open to every kind of message. */
    Greet acceptedGreet() throws Exception {
        // The greet is created on the backend for the role's scene, and the agree call then
        // accepts it.
        long greetId = Backend.data(Backend.post(greeterToken, "greet/", "scene_id", role.getSceneId(),
                "content", "嗨")).get("greet_id").getAsLong();
        Backend.data(Backend.post(presenterToken, "greet/agree/", "id", greetId, "status", 1));
        // The greeter logs in after both backend calls, so the loaded conversation already shows
        // the greet accepted.
        login(GREETER);
        return conversations().get(0).getGreet();
    }

    static File file(String name, int size) throws IOException {
        // The file is placed in the app's cache directory and filled with size zero bytes.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    /** One of the buttons of the "more" panel: album, camera, location, video. */
    static Intent more(ChatActivity_ chat, int button) {
        // (the panel stays open while the chat is not paused by the screen it opened)
        if (chat.findViewById(R.id.more).getVisibility() != View.VISIBLE) {
            // After the click the test idles 300 ms before the panel is checked.
            chat.findViewById(R.id.btn_more).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertEquals(View.VISIBLE, chat.findViewById(R.id.more).getVisibility());
        ((ViewGroup) chat.findViewById(R.id.more)).getChildAt(button).performClick();
        // This is the intent the panel button started.
        return shadowOf(chat).getNextStartedActivity();
    }

    static void touch(View view, int action, float y) {
        // Down and event time are both now, and x is fixed at 10.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    static List<EMMessage.Type> types(ChatActivity_ chat) {
        // Message types are listed in adapter order.
        List<EMMessage.Type> types = new ArrayList<>();
        for (int i = 0; i < chat.messageAdapter.getCount(); i++) {
            types.add(((EMMessage) chat.messageAdapter.getItem(i)).getType());
        }
        return types;
    }

    @Test
    public void textPictureLocationVideoAndVoiceReachTheOtherSide() throws Exception {
        // The greet has to be accepted, or the "more" panel would be hidden.
        ChatActivity_ chat = openChat(acceptedGreet());
        // Earlier messages such as the greet are counted here, so the sent sublist starts after
        // them.
        int before = chat.messageAdapter.getCount();

        // text with an emoji from the panel
        ((EditText) chat.findViewById(R.id.et_message)).setText("看这个");
        // The first emoji of the panel's grid, child 1 of the fragment's view, is appended to the
        // typed text.
        chat.findViewById(R.id.iv_emoticons_normal).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        GridView grid = (GridView) ((ViewGroup) chat.emojiconsFragment.getView()).getChildAt(1);
        grid.performItemClick(null, 0, 0);
        String typed = ((EditText) chat.findViewById(R.id.et_message)).getText().toString();
        assertTrue(typed.length() > "看这个".length());
        chat.findViewById(R.id.btn_send).performClick();
        waitSent(chat);

        // a picture from the album, after its preview
        Intent pick = more(chat, 0);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // An album answer opens a preview first, and nothing is sent yet.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("photo.png", 64))));
        Intent preview = shadowOf(chat).getNextStartedActivity();
        assertEquals(ShowBitImageActivity_.class.getName(), preview.getComponent().getClassName());
        ShowBitImageActivity_ previewer = start(ShowBitImageActivity_.class, preview);
        // clickMenuItem returns true when the menu item was handled, and right_btn confirms the
        // preview.
        assertTrue(shadowOf(previewer).clickMenuItem(R.id.right_btn));
        // The preview's result is what sends the picture.
        shadowOf(chat).receiveResult(preview, shadowOf(previewer).getResultCode(), shadowOf(previewer).getResultIntent());
        waitSent(chat);

        // my location, from the map in pick mode
        Intent pickLocation = more(chat, 2);
        // The map is started with the pick intent, and right_btn returns the shown location.
        MapActivity map = start(MapActivity.class, pickLocation);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(map).clickMenuItem(R.id.right_btn));
        shadowOf(chat).receiveResult(pickLocation, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        waitSent(chat);
        assertEquals(23.1291, ((LocationMessageBody) last(chat).getBody()).getLatitude(), 1e-6);

        // a short video from the camera
        Intent record = more(chat, 3);
        File video = file("clip.mp4", 256);
        // The duration is given as 6000 ms for the clip's path, so the chat can read it when
        // sending.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
        shadowOf(chat).receiveResult(record, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        waitSent(chat);

        // a voice message: hold, talk for 3 seconds, let go
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Switching to voice mode shows the press-to-speak button.
        chat.findViewById(R.id.btn_set_mode_voice).performClick();
        View talk = chat.findViewById(R.id.btn_press_to_speak);
        assertEquals(View.VISIBLE, talk.getVisibility());
        // Pressing down starts the recorder.
        touch(talk, MotionEvent.ACTION_DOWN, 10);
        // The recorder is read from a private field, and an empty file is created at its output
        // path.
        VoiceRecorder recorder = ReflectionHelpers.getField(chat, "voiceRecorder");
        new FileOutputStream(recorder.getVoiceFilePath()).close();
        // Three seconds pass on the main looper while the button is held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Releasing the button sends the recording.
        touch(talk, MotionEvent.ACTION_UP, 10);
        waitSent(chat);

        // Only the messages sent in this test are kept, which should be five in order.
        List<EMMessage.Type> sent = types(chat).subList(before, chat.messageAdapter.getCount());
        assertEquals(java.util.Arrays.asList(EMMessage.Type.TXT, EMMessage.Type.IMAGE, EMMessage.Type.LOCATION,
                EMMessage.Type.VIDEO, EMMessage.Type.VOICE), sent);

        login(PRESENTER);
        ChatActivity_ other = openChat(conversations().get(0).getGreet());
        List<EMMessage.Type> got = types(other);
        // The last five messages on the presenter's side match in type and order.
        assertEquals(sent, got.subList(got.size() - 5, got.size()));
        // The first of the five messages is the text with the emoji.
        assertEquals(typed, text((EMMessage) other.messageAdapter.getItem(got.size() - 5)));
    }

    /** The list row that shows the message at position (after the header, if any). */
    static View row(ChatActivity_ chat, int position) {
        ListView list = (ListView) chat.findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting position + header count scrolls the row into view.
        list.setSelection(position + list.getHeaderViewsCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // The list is laid out at 480 x 800 so the visible rows become children.
        list.layout(0, 0, 480, 800);
        // Child indexes start at the first visible position. For example, with 1 header, position
        // 20 and first visible 15, the child is 6.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    @Test
    public void aFailedPictureIsSentAgainFromItsRow() throws Exception {
        ChatActivity_ chat = openChat(acceptedGreet());
        File photo = file("photo.png", 64);
        Intent pick = more(chat, 0);
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent preview = shadowOf(chat).getNextStartedActivity();
        // the picture is gone from the album before the preview sends it
        assertTrue(photo.delete());
        // An OK preview result with no data sends the picture, which now fails because its file is
        // gone.
        shadowOf(chat).receiveResult(preview, Activity.RESULT_OK, null);
        waitFor(() -> last(chat).status == EMMessage.Status.FAIL);
        int position = chat.messageAdapter.getCount() - 1;
        View failure = row(chat, position).findViewById(R.id.chat_failure);
        assertEquals(View.VISIBLE, failure.getVisibility());

        // The file is written again so the resend can succeed.
        file("photo.png", 64);
        failure.performClick();
        // Tapping the failure icon asks for confirmation, and the positive button resends.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitSent(chat);
        // The failure icon is hidden once the resend succeeds.
        assertEquals(View.GONE, row(chat, position).findViewById(R.id.chat_failure).getVisibility());

        login(PRESENTER);
        ChatActivity_ other = openChat(conversations().get(0).getGreet());
        assertEquals(EMMessage.Type.IMAGE, last(other).getType());
    }

    /** Scrolls the list to its top and lets it come to rest there. */
    static void scrollToTop(ChatActivity_ chat) {
        ListView list = (ListView) chat.findViewById(R.id.list);
        // Passing minus the header count selects list position 0, the very top.
        row(chat, -list.getHeaderViewsCount());
        // The list's scroll listener is read from a private field and told the scroll is idle,
        // which is when older messages load.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void olderMessagesLoadWhenScrolledToTheTop() throws Exception {
        ChatActivity_ chat = openChat(acceptedGreet());
        // Twenty-two text messages are sent, each waited on before the next.
        for (int i = 0; i < 22; i++) {
            type(chat, "第" + i + "条");
            waitSent(chat);
        }

        login(PRESENTER);
        ChatActivity_ other = openChat(conversations().get(0).getGreet());
        // The first load shows 15 messages, and the top scroll loads the other 7, since 22 − 15 =
        // 7.
        assertEquals(15, other.messageAdapter.getCount());
        assertEquals("第21条", text(last(other)));
        scrollToTop(other);
        assertEquals(22, other.messageAdapter.getCount());
        assertEquals("第0条", text((EMMessage) other.messageAdapter.getItem(0)));
        // A second scroll at the top finds nothing older, so the count stays at 22.
        scrollToTop(other);
        assertEquals(22, other.messageAdapter.getCount());
    }

    /** The chat stand-in carries a message of the greeter's to the group as if the greeter sent it. */
    void fromGreeter(Greet greet, EMMessage.Type type, MessageBody body) throws Exception {
        // The message is built as the greeter's group message to the greet's group and is sent
        // through EMChatManager, bypassing the screen.
        EMMessage message = EMMessage.createSendMessage(type);
        message.setFrom(greet.getGreeter().getPersonId());
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setReceipt(greet.getGroupId());
        message.addBody(body);
        EMChatManager.getInstance().sendMessage(message, null);
        waitFor(() -> message.status == EMMessage.Status.SUCCESS);
    }

    @Test
    public void aPhotoTakenWhileTheChatIsRecreatedIsSent() throws Exception {
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        ActivityController<ChatActivity_> screen = Robolectric.buildActivity(ChatActivity_.class,
                new Intent().putExtra(ChatActivity.EXTRA_GREET, acceptedGreet())).setup();
        open.add(screen);
        // Button 1 starts the camera.
        Intent camera = more(screen.get(), 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test writes the photo to the camera's output file.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        java.nio.file.Files.write(photo.toPath(), new byte[64]);
        // The camera file's Uri has to survive recreation.
        ChatActivity_ chat = screen.recreate().get(); // while the camera is in front
        // The camera answers with null data, so the restored camera file is used.
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        waitSent(chat);
        assertEquals(EMMessage.Type.IMAGE, last(chat).getType());
    }

    @Test
    public void receivedPictureLocationVideoAndVoiceOpenTheirViewers() throws Exception {
        // The greet is accepted before the presenter logs in to receive messages.
        acceptedGreet();
        login(PRESENTER);
        Greet greet = conversations().get(0).getGreet();
        File voice = file("voice.amr", 32);
        // The voice file is given a 3000 ms length, so playback ends within the four seconds idled
        // below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        fromGreeter(greet, EMMessage.Type.IMAGE, new ImageMessageBody(file("big.png", 64)));
        fromGreeter(greet, EMMessage.Type.LOCATION, new LocationMessageBody("广州塔", 23.1066, 113.3245));
        fromGreeter(greet, EMMessage.Type.VIDEO, new VideoMessageBody(file("clip.mp4", 256),
                file("thumb.jpg", 16).getAbsolutePath(), 6, 256));
        fromGreeter(greet, EMMessage.Type.VOICE, new VoiceMessageBody(voice, 3));
        ChatActivity_ chat = openChat(greet);
        // The four messages sent above are the last four, and image is the index of the first of
        // them.
        int image = chat.messageAdapter.getCount() - 4;

        row(chat, image).findViewById(R.id.chat_image).performClick();
        Intent big = shadowOf(chat).getNextStartedActivity();
        assertEquals(ShowBitImageActivity_.class.getName(), big.getComponent().getClassName());
        start(ShowBitImageActivity_.class, big);

        row(chat, image + 1).findViewById(R.id.chat_location).performClick();
        Intent place = shadowOf(chat).getNextStartedActivity();
        MapActivity map = start(MapActivity.class, place);
        // The map opens centred on the message's latitude.
        assertEquals(23.1066, ((MapView) map.findViewById(R.id.map)).getMap().getCameraPosition().target.latitude, 1e-6);

        row(chat, image + 2).findViewById(R.id.chat_video).performClick();
        Intent video = shadowOf(chat).getNextStartedActivity();
        assertEquals(ShowVideoActivity.class.getName(), video.getComponent().getClassName());
        ShowVideoActivity player = start(ShowVideoActivity.class, video);
        // The progress view is hidden for a video that is already on the device.
        assertEquals(View.GONE, player.progressContainer.getVisibility());
        // a video that neither this device nor the server has: the download fails and says so
        ShadowToast.reset();
        ShowVideoActivity failed = start(ShowVideoActivity.class, new Intent(video)
                .putExtra(ShowVideoActivity.EXTRA_LOCAL_PATH, new File(video.getStringExtra(ShowVideoActivity.EXTRA_LOCAL_PATH) + ".gone").getPath())
                .putExtra(ShowVideoActivity.EXTRA_REMOTE_URL, "file:///nowhere/clip.mp4"));
        // The test waits for the progress view to hide, and then a toast must have been shown.
        waitFor(() -> failed.progressContainer.getVisibility() == View.GONE);
        assertNotNull(ShadowToast.getLatestToast());

        View voiceRow = row(chat, image + 3);
        // An unheard voice message shows its unread dot.
        assertEquals(View.VISIBLE, voiceRow.findViewById(R.id.chat_voice_unread).getVisibility());
        voiceRow.findViewById(R.id.chat_voice).performClick();
        assertTrue(VoiceMessagePlayer.isPlaying);
        // Playing the voice message marks it as listened.
        assertTrue(last(chat).isListened());
        // After 4 s, longer than the 3000 ms set for the file, playback has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(!VoiceMessagePlayer.isPlaying);
    }
}
