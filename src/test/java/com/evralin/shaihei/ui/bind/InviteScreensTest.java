/*
 * Drives the invite screen through its four ways of inviting a friend, each test starting from the
 * same state built in setUp: a fresh backend with two registered accounts, the second one logged
 * into the app, and a role created under that login. The list of ways is clicked by position. The
 * activity that click starts is read from the shadow and built by hand, and dialogs are confirmed
 * through the latest alert dialog. Results are checked on the screens and by asking the backend,
 * with the other account's token, how many bind requests it has received.
 */
package com.evralin.shaihei.ui.bind;

import static com.evralin.shaihei.testsupport.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.PhoneContact;
import com.evralin.shaihei.models.Role;
import com.evralin.shaihei.models.School;
import com.evralin.shaihei.testsupport.Backend;
import com.google.gson.JsonObject;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Inviting a friend to bind a role, from the invite screen, against the backend stand-in: by ID,
 * by a scanned QR code, by WeChat, from the phone's contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteScreensTest {
    /**
     * The role created in setUp under the logged-in account; every invite is for binding this
     * role, and it is passed to the screens as an extra.
     */
    private Role role;
    private String myToken;
    private String otherToken;
    /**
     * Numeric account id of the invitee, compared against result extras and searched persons; it
     * differs from otherUniqueId, which is what gets typed or scanned.
     */
    private int otherId;
    /** The other's ID as their QR popup shows it. */
    private String otherUniqueId;


    @Before
    public void setUp() throws Exception {
        // Reset comes first so that every test starts with no bind requests and the invite counts
        // below start from zero.
        Backend.reset();
        // The invitee registers first and only its token and profile are kept; the inviter
        // registers second and is the account logged into the app.
        otherToken = Backend.register("13900000021", "abc123", "小北", "M");
        JsonObject other = Backend.data(Backend.get(otherToken, "account/profile/"));
        otherId = other.get("id").getAsInt();
        otherUniqueId = other.get("uniqueId").getAsString();
        myToken = Backend.register("13900000020", "abc123", "小南", "F");
        Context ctx = RuntimeEnvironment.getApplication();
        // One AtomicReference carries each callback's result out to the test thread, where waitFor
        // polls it.
        final AtomicReference<Object> got = new AtomicReference<>();
        Account.login("13900000020", "abc123", ctx, (e, p) -> got.set(p));
        waitFor(() -> got.get() != null);
        Role r = new Role();
        r.setNickName("阿北");
        r.setSex(false);
        r.setSchool(new School(1, "中山大学", false, "zhongshandaxue"));
        // Clearing is needed because the login result is still held, and the wait below would
        // otherwise pass at once.
        got.set(null);
        r.create(ctx, (e, created) -> got.set(created));
        waitFor(() -> got.get() != null);
        // The object handed to the create callback is kept as the role, not r.
        role = (Role) got.get();
    }

    /**
     * Each call builds a new invite screen through setup, with the role as extra.
     */
    private InviteActivity openInvite() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteActivity.class)
                .putExtra(InviteActivity.BINDING_ROLE_EXTRA, role);
        return Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
    }

    /**
     * Positions used by the tests are 1 by ID, 2 by scanning, 3 by WeChat and 4 from contacts; the
     * click passes no view and id 0, so only the position selects the way.
     */
    private static void clickWay(InviteActivity invite, int position) {
        ListView list = (ListView) invite.findViewById(R.id.list);
        list.performItemClick(null, position, 0);
    }

    /** Bind requests the other user has received. */
    private int receivedInvites() {
        // Size of the invited array in the other account's bind requests; after one successful
        // invite it must be exactly 1.
        return Backend.data(Backend.get(otherToken, "bindrequest/")).getAsJsonArray("invited").size();
    }

    /**
     * Presses the positive button of the newest dialog and then drains the main looper, so work
     * posted by the click, such as finishing with a result, has run before the asserts.
     */
    private static void clickOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The ID path: the search screen finds the other account by the ID its QR popup shows, and
     * inviting is confirmed through a dialog; the search screen must end with RESULT_OK and the
     * invitee's account id.
     */
    @Test
    public void inviteByIdSendsTheBindRequest() throws Exception {
        InviteActivity invite = openInvite();
        clickWay(invite, 1);
        Intent search = shadowOf(invite).getNextStartedActivity();
        // The started class must be FindPersonActivity_ itself, since that class is then built
        // directly from this intent.
        assertEquals(FindPersonActivity_.class.getName(), search.getComponent().getClassName());
        final FindPersonActivity_ find = Robolectric.buildActivity(FindPersonActivity_.class, search).setup().get();

        ((EditText) find.findViewById(R.id.search_content)).setText(otherUniqueId);
        // Handlers are called directly with a null view; the search answers asynchronously, so the
        // result layout turning visible marks its end.
        find.onSearchClick(null);
        waitFor(() -> find.findViewById(R.id.result_layout).getVisibility() == View.VISIBLE);
        find.onInviteClick(null);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        clickOk();

        assertEquals(1, receivedInvites());
        assertEquals(Activity.RESULT_OK, shadowOf(find).getResultCode());
        assertEquals(otherId, shadowOf(find).getResultIntent().getIntExtra(InviteActivity.INVITED_PERSON_ID_EXTRA, 0));

        // searching again for this role shows the last invited person
        role.setLastInvitedPersonId(otherId);
        // A second search screen is built from a copy of the first intent carrying the updated
        // role; it must fill searchedPerson by itself from lastInvitedPersonId, with nothing
        // typed.
        final FindPersonActivity_ again = Robolectric.buildActivity(FindPersonActivity_.class,
                new Intent(search).putExtra(FindPersonActivity.BINDING_ROLE_EXTRA, role)).setup().get();
        waitFor(() -> again.searchedPerson != null);
        assertEquals(otherId, again.searchedPerson.getAccountId());
    }

    /**
     * The scanner's result is fed back to the invite screen, which must start the search screen
     * with the scanned ID; that screen hides its search field and loads the person without any
     * click.
     */
    @Test
    public void aScannedIdOpensThatPerson() throws Exception {
        InviteActivity invite = openInvite();
        clickWay(invite, 2);
        Intent scan = shadowOf(invite).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());

        shadowOf(invite).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra(ScannerActivity.PERSON_ID_EXTRA, otherUniqueId));
        Intent search = shadowOf(invite).getNextStartedActivity();
        final FindPersonActivity_ find = Robolectric.buildActivity(FindPersonActivity_.class, search).setup().get();

        waitFor(() -> find.searchedPerson != null);
        assertEquals(View.GONE, find.findViewById(R.id.search_field).getVisibility());
        assertEquals(otherId, find.searchedPerson.getAccountId());
    }

    /**
     * Only the backend is checked here: the inviter's own bind requests must come to hold exactly
     * one entry in the invite array.
     */
    @Test
    public void weChatInviteSharesAnOpenRequest() throws Exception {
        InviteActivity invite = openInvite();
        clickWay(invite, 3);
        waitFor(() -> Backend.data(Backend.get(myToken, "bindrequest/")).getAsJsonArray("invite").size() == 1);
    }

    /** The address book: one registered friend and one who is not. */
    public static class FakeContacts extends ContentProvider {
        /**
         * Rows are id, display name and phone; the first phone is the one registered in setUp and
         * the second belongs to no account, so only one contact can be invited inside the app.
         */
        static final String[][] PEOPLE = { { "1", "小北", "13900000021" }, { "2", "小东", "13900000022" } };

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The contacts uri gets every person, each flagged as having a phone; any other uri is
            // answered as a phone lookup whose first argument is a contact id, e.g. args {"2"}
            // gives one row with the second number, and an unknown id gives an empty cursor.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
                for (String[] p : PEOPLE) c.addRow(new Object[] { p[0], p[1], "1" });
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[] { Phone.NUMBER });
            for (String[] p : PEOPLE) if (p[0].equals(args[0])) c.addRow(new Object[] { p[2] });
            return c;
        }

        /**
         * Only query is used by the screens; the remaining operations return null or zero.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The provider is registered under the contacts authority before the invite screen opens, so
     * the contacts screen reads PEOPLE; only the registered contact's button is clicked, and it
     * must be the first person.
     */
    @Test
    public void contactsInviteTheRegisteredFriendInTheApp() throws Exception {
        Robolectric.buildContentProvider(FakeContacts.class).create(ContactsContract.AUTHORITY);
        InviteActivity invite = openInvite();
        clickWay(invite, 4);
        Intent open = shadowOf(invite).getNextStartedActivity();
        final ContactsActivity_ contacts = Robolectric.buildActivity(ContactsActivity_.class, open).setup().get();
        final ListView list = (ListView) contacts.findViewById(R.id.list);
        // The list has no adapter at first, so its rows are read only once one is set.
        waitFor(() -> list.getAdapter() != null);

        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView with no recycled view builds a fresh row per position; the PhoneContact is
            // taken from the invite button's tag, and rows without that button are skipped.
            View button = adapter.getView(i, null, list).findViewById(R.id.btn_invite);
            if (button != null && ((PhoneContact) button.getTag()).isPhoneRegistered()) {
                assertEquals("小北", ((PhoneContact) button.getTag()).getName());
                button.performClick();
            }
        }
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        clickOk();

        assertEquals(1, receivedInvites());
        // The contacts screen's result carries the invitee's account id under
        // INVITED_PERSON_EXTRA.
        assertEquals(otherId, shadowOf(contacts).getResultIntent().getIntExtra(ContactsActivity.INVITED_PERSON_EXTRA, 0));
    }
}
