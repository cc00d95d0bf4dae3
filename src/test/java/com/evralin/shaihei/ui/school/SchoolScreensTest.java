/*
 * Checks the school page end to end against the test backend. A helper resets the backend,
 * registers two accounts and logs in as one. It then creates a role at SCHOOL and sends a feed
 * with a small picture, waiting on each callback in turn. The test opens SchoolFeedsActivity with
 * SCHOOL as an extra, waits for that feed and checks the title and member count. Clicking the last
 * header must start SchoolUserListActivity, whose list shows both members, and clicking a member
 * must start PersonalActivity with a Person.
 */
package com.evralin.shaihei.ui.school;

import static com.evralin.shaihei.testsupport.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.Feed;
import com.evralin.shaihei.models.Person;
import com.evralin.shaihei.models.Role;
import com.evralin.shaihei.models.School;
import com.evralin.shaihei.testsupport.Backend;
import com.evralin.shaihei.ui.personal.PersonalActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A school's page, opened from its name: its feeds and its members. */
@RunWith(RobolectricTestRunner.class)
public class SchoolScreensTest {
    /**
     * The same School goes to the role in the setup and to the intent extra, so the feed and the
     * page share one school.
     */
    private static final School SCHOOL = new School(1, "中山大学", false, "zhongshandaxue");


    /** Two members of the school; the logged-in one posts a feed about a role of that school. */
    private void twoMembersAndAFeed() throws Exception {
        // Clears earlier data so that the member count and feed list depend only on what this
        // helper creates.
        Backend.reset();
        Backend.register("13900000031", "abc123", "小西", "F");
        Backend.register("13900000030", "abc123", "小东", "M");
        Context ctx = RuntimeEnvironment.getApplication();
        // One holder serves every callback, and each waitFor polls it until that step's result
        // arrives.
        final AtomicReference<Object> got = new AtomicReference<>();
        Account.login("13900000030", "abc123", ctx, (e, p) -> got.set(p));
        waitFor(() -> got.get() != null);
        Role role = new Role();
        role.setNickName("阿西");
        role.setSex(true);
        role.setSchool(SCHOOL);
        // Cleared before each new call, or the waitFor after it would pass at once on the previous
        // result.
        got.set(null);
        role.create(ctx, (e, r) -> got.set(r));
        waitFor(() -> got.get() != null);
        Role created = (Role) got.get();
        File picture = File.createTempFile("pic", ".jpg");
        FileOutputStream out = new FileOutputStream(picture);
        // Writes a real 20 by 20 JPEG, so Feed.send gets an existing file to attach.
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        got.set(null);
        Feed.send("同校的好朋友", Uri.fromFile(picture), created, ctx,
                (e, f) -> got.set(f));
        waitFor(() -> got.get() != null);
    }

    @Test
    public void schoolPageShowsItsFeedsAndMembers() throws Exception {
        twoMembersAndAFeed();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchoolFeedsActivity.class)
                .putExtra(SchoolFeedsActivity.EXTRA_SCHOOL, SCHOOL);
        final SchoolFeedsActivity page = Robolectric.buildActivity(SchoolFeedsActivity.class, intent).setup().get();
        // Waits until the page's feed list holds the single feed sent in the setup.
        waitFor(() -> page.feeds.getItems().size() == 1);

        assertEquals("中山大学", page.getSupportActionBar().getTitle().toString());
        // Expects both registered accounts to be counted, though only the logged-in one made a
        // role at this school.
        assertEquals("2", page.userNumText.getText().toString());
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.school_feeds_list)).getRefreshableView();
        // Position headers minus one is the last header row, and clicking it must start the member
        // list, as the next assert requires.
        list.performItemClick(null, list.getHeaderViewsCount() - 1, 0);
        Intent members = shadowOf(page).getNextStartedActivity();
        assertEquals(SchoolUserListActivity.class.getName(), members.getComponent().getClassName());

        SchoolUserListActivity users = Robolectric.buildActivity(SchoolUserListActivity.class, members).setup().get();
        ListView userList = ((PullToRefreshListView) users.findViewById(R.id.user_list)).getRefreshableView();
        // Adapter count less headers and footers gives the number of member rows.
        assertEquals(2, userList.getAdapter().getCount() - userList.getHeaderViewsCount() - userList.getFooterViewsCount());
        // Position headers count is the first member row.
        userList.performItemClick(null, userList.getHeaderViewsCount(), 0);
        Intent personal = shadowOf(users).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), personal.getComponent().getClassName());
        assertTrue(personal.getSerializableExtra(PersonalActivity.PRESENTER_KEY) instanceof Person);
    }
}
