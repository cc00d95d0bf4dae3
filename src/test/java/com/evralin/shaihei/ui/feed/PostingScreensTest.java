package com.evralin.shaihei.ui.feed;

import static com.evralin.shaihei.testsupport.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.models.Person;
import com.evralin.shaihei.models.Role;
import com.evralin.shaihei.models.School;
import com.evralin.shaihei.models.collectors.Roles;
import com.evralin.shaihei.testsupport.Backend;
import com.evralin.shaihei.testsupport.DeviceMediaStore;
import com.evralin.shaihei.ui.bind.InviteActivity;
import com.evralin.shaihei.util.InviteMarks;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Posting a feed from ChooseFeedTypeDialog: role (created on the spot), picture from the album
 * grid and its crop, text, send to the backend stand-in; and the give-up question on back.
 */
@RunWith(RobolectricTestRunner.class)
public class PostingScreensTest {

    /**
     * Used for registration, for the login in setUp, and for the fresh backend logins that read
     * feeds back.
     */
    private static final String PHONE = "13911112222";
    /**
     * Static so that FakeMediaProvider, which Robolectric instantiates itself, can read it; each
     * setUp points it at a new temp file.
     */
    private static File picture;

    /** MediaStore's image table: one picture in one directory. */
    public static class FakeMediaProvider extends DeviceMediaStore {
        /**
         * Ignores the Uri, projection, selection and sort order, so every image query sees exactly
         * one row.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only the DATA column exists, holding the picture's absolute path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture.getAbsolutePath()});
            return cursor;
        }

        /** MediaStore.scanFile, run when a file Uri goes to the camera: the file's content Uri. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Answers every method the same way, whatever the arguments.
            Bundle out = new Bundle();
            // Content Uri with id 1 under the external images table, returned as EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1));
            return out;
        }
    }

    /**
     * The backend is reset before registering, so each test starts with only this account and the
     * role made at registration.
     */
    @Before
    public void setUp() throws Exception {
        Backend.reset();
        Backend.register(PHONE, "abc123", "xiaoming", "M");
        // Holds either the Person or the JRError; waitFor polls until one arrives, and the assert
        // then fails the test on a login error.
        final AtomicReference<Object> done = new AtomicReference<>();
        Account.login(PHONE, "abc123", RuntimeEnvironment.getApplication(), new OperationCallback<Person>() {
            @Override
            public void onResultReceived(JRError error, Person person) {
                done.set(error == null ? person : error);
            }
        });
        waitFor(() -> done.get() != null);
        assertTrue(done.get() instanceof Person);
        // Written after login, so the picture exists before any test registers the provider that
        // points at it.
        picture = jpeg(File.createTempFile("album", ".jpg"));
    }

    /**
     * Compresses a blank 40x40 ARGB bitmap as JPEG at quality 90 into f and returns f. It serves
     * both as the album picture and to fill crop output files, since no real crop runs here.
     */
    private static File jpeg(File f) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return f;
    }


    /**
     * Checks that the intent targets the expected class before building it with the full setup()
     * lifecycle, so a wrong route fails here rather than later.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void postForAFriendCreatesTheRoleSendsAndInvites() throws Exception {
        ChooseFeedTypeDialog chooser = Robolectric.setupActivity(ChooseFeedTypeDialog.class);
        // The chooser's buttons are the first child of the content view.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        // The second button leads to the flow that offers a role list.
        buttons.getChildAt(1).performClick();
        final SendFeedActivity send = start(SendFeedActivity.class, shadowOf(chooser).getNextStartedActivity());

        // role: the list's first row creates one; my own role (made at registration) follows it
        final ListView roles = (ListView) send.findViewById(R.id.list);
        // Two rows: the create-role row and the account's own role; the adapter fills
        // asynchronously, hence the wait.
        waitFor(() -> roles.getAdapter().getCount() == 2);
        roles.performItemClick(null, 0, 0);
        // Tapping row 0 starts AddRoleActivity_ for a result; its intent is kept so the result can
        // be returned under it.
        Intent addRoleIntent = shadowOf(send).getNextStartedActivityForResult().intent;
        final AddRoleActivity_ addRole = start(AddRoleActivity_.class, addRoleIntent);
        ((EditText) addRole.findViewById(R.id.role_nickname)).setText("小美");
        addRole.findViewById(R.id.female).performClick();
        addRole.findViewById(R.id.role_school).performClick();
        // The school picker is not run; its result is faked with a School under the selectedSchool
        // extra.
        shadowOf(addRole).receiveResult(shadowOf(addRole).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("selectedSchool", new School(2, "华南理工大学", true, "huananligongdaxue")));
        ((ViewGroup) addRole.findViewById(R.id.sex_group).getParent()).getChildAt(4).performClick();
        // The preceding click on the fifth child of the sex group's parent is what makes the
        // screen finish, asynchronously.
        waitFor(addRole::isFinishing);
        // Delivered under the original request intent so SendFeedActivity can match it to its role
        // request.
        shadowOf(send).receiveResult(addRoleIntent, Activity.RESULT_OK, shadowOf(addRole).getResultIntent());

        // picture: the album list shows the picture's directory, its grid cell goes to the crop
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        // Once a role is set, SendFeedActivity starts the picture picker by itself.
        Intent selectIntent = shadowOf(send).getNextStartedActivityForResult().intent;
        SelectPictureActivity select = start(SelectPictureActivity.class, selectIntent);
        ListView dirs = (ListView) select.findViewById(R.id.id_list_dir);
        ((ViewGroup) select.findViewById(R.id.bottom_bar)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, dirs.getVisibility());
        // Two rows from a one-picture provider; row 1 is chosen below.
        assertEquals(2, dirs.getAdapter().getCount());
        dirs.performItemClick(null, 1, 1);
        GridView grid = (GridView) select.findViewById(R.id.gridview);
        // Cell 0 is the camera tile (see cameraTileTakesAPictureAndCropsIt), so cell 1 is the
        // picture.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        Intent crop = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(picture), crop.getData());
        // No crop activity runs, so a JPEG is written at the EXTRA_OUTPUT path before RESULT_OK is
        // reported with no data.
        jpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(select).receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(select.isFinishing());
        shadowOf(send).receiveResult(selectIntent, Activity.RESULT_OK, shadowOf(select).getResultIntent());

        // text, then send
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) send.findViewById(R.id.edit_feed)).setText("这是小美");
        // Triggers the send through the options menu item; the upload is asynchronous, hence the
        // wait for finishing.
        send.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.right_btn));
        waitFor(send::isFinishing);

        Intent invite = shadowOf(send).getNextStartedActivity();
        assertEquals(InviteActivity.class.getName(), invite.getComponent().getClassName());
        // The role sent along is the one created on the role screen.
        Role role = (Role) invite.getSerializableExtra("bindingRole");
        assertEquals("小美", role.getRoleNickname());
        // the unbound role is marked for an invite (an ActiveAndroid row) until it is shown
        assertTrue(InviteMarks.shouldShowInvite(role.getSceneId(), send));
        assertTrue(InviteMarks.hasPendingInvites(send));
        // Reads page 1 of the role's scene feeds with a fresh token; exactly one feed must exist,
        // holding the typed text.
        JsonObject page = Backend.data(Backend.post(Backend.login(PHONE, "abc123"), "scenes/" + role.getSceneId() + "/feeds/", "page", 1));
        JsonArray feeds = page.getAsJsonArray("feeds");
        assertEquals(1, feeds.size());
        assertEquals("这是小美", feeds.get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void postAboutMyselfSkipsTheRoleAndInvitesNobody() throws Exception {
        // Without a friend role to choose, this path relies on the account's own role, so the test
        // waits for it to load first.
        waitFor(() -> Roles.getInstance().getCurrentUserRole() != null);
        ChooseFeedTypeDialog chooser = Robolectric.setupActivity(ChooseFeedTypeDialog.class);
        ViewGroup buttons = (ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        // The first button posts about oneself.
        buttons.getChildAt(0).performClick();
        SendFeedActivity send = start(SendFeedActivity.class, shadowOf(chooser).getNextStartedActivity());

        // no role page: the picture picker opens at once
        Intent selectIntent = shadowOf(send).getNextStartedActivityForResult().intent;
        assertEquals(SelectPictureActivity.class.getName(), selectIntent.getComponent().getClassName());
        // The picker is not built; its result is given directly as the picture's file Uri.
        shadowOf(send).receiveResult(selectIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();
        // The label shows the nickname given at registration.
        assertEquals("xiaoming", ((TextView) send.findViewById(R.id.selected_role_name)).getText().toString());
        ((EditText) send.findViewById(R.id.edit_feed)).setText("我自己");
        send.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.right_btn));
        waitFor(send::isFinishing);

        // The loop drains every started intent and checks that none of them opens InviteActivity.
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        for (Intent started; (started = shadowOf(send).getNextStartedActivity()) != null; )
            assertNotEquals(InviteActivity.class.getName(), started.getComponent().getClassName());
        Role self = Roles.getInstance().getCurrentUserRole();
        // The post lands in the scene of the account's own role.
        JsonObject page = Backend.data(Backend.post(Backend.login(PHONE, "abc123"), "scenes/" + self.getSceneId() + "/feeds/", "page", 1));
        assertEquals("我自己", page.getAsJsonArray("feeds").get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void cameraTileTakesAPictureAndCropsIt() throws Exception {
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        ActivityController<SelectPictureActivity> screen = Robolectric.buildActivity(SelectPictureActivity.class).setup();
        ((GridView) screen.get().findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The activity is rebuilt while the camera is in front, so the crop assertions below pass
        // only if the new instance still knows the camera's file.
        SelectPictureActivity select = screen.recreate().get(); // while the camera is in front
        shadowOf(select).receiveResult(camera, Activity.RESULT_OK, null);
        // the camera's file goes to the crop
        Intent crop = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals("file", crop.getData().getScheme());
        assertTrue(new File(crop.getData().getPath()).exists());
        // As above, the crop output is written by hand before RESULT_OK.
        jpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(select).receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(select.isFinishing());
        // After the crop, the result carries a data Uri.
        assertNotNull(shadowOf(select).getResultIntent().getData());
    }

    @Test
    public void chooseRoleReturnsTheTappedRole() throws Exception {
        // Started with no intent; the list loads the create row and the account's role.
        ChooseRoleActivity choose = Robolectric.setupActivity(ChooseRoleActivity.class);
        final ListView roles = (ListView) choose.findViewById(R.id.list);
        waitFor(() -> roles.getAdapter().getCount() == 2);
        // Row 1 is the account's own role, so tapping it finishes the screen at once with the role
        // in EXTRA_RETURNED_ROLE.
        roles.performItemClick(null, 1, 1);
        assertTrue(choose.isFinishing());
        Role role = (Role) shadowOf(choose).getResultIntent().getSerializableExtra(ChooseRoleActivity.EXTRA_RETURNED_ROLE);
        assertEquals("xiaoming", role.getRoleNickname());
    }

    @Test
    public void backAsksBeforeGivingUp() {
        ActivityController<SendFeedActivity> controller = Robolectric.buildActivity(SendFeedActivity.class).setup();
        SendFeedActivity send = controller.get();
        // The first back press only asks; the screen stays open while the dialog shows.
        send.onBackPressed();
        assertTrue(!send.isFinishing());
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing happens through main-thread work, so the looper is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(send.isFinishing());
    }
}
