/*
 * Runs the app's entry screens under Robolectric against the local backend: Splash's guide and its
 * routing on later starts, CoverActivity's buttons, MainTabActivity's tabs, push landing and
 * expired session, and the about screen. The stored versionCode preference decides whether Splash
 * shows the guide, so tests that expect routing first set it to the current version. Tests that
 * need a logged-in user call savedLogin, which resets the backend and logs in through Account, so
 * the app's own storage holds the session. Backend replies arrive on other threads, so the static
 * helpers idle the main looper repeatedly and pop started intents until one appears or a bound is
 * reached.
 */
package com.evralin.shaihei.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.Counter;
import com.evralin.shaihei.testsupport.Backend;
import com.evralin.shaihei.ui.account.LoginActivity_;
import com.evralin.shaihei.ui.account.RegisterActivity;
import com.evralin.shaihei.ui.chat.ConversationListFragment;
import com.evralin.shaihei.ui.index.ExploreFragment2;
import com.evralin.shaihei.ui.personal.NoticeFragment2;
import com.evralin.shaihei.ui.personal.PersonalFragment;
import com.evralin.shaihei.ui.personal.RelatedCommentsActivity;
import com.evralin.shaihei.util.ApiConfig;
import com.evralin.shaihei.util.Preferences;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The start and the shell's screens: guide, auto-login, cover, main tabs, about us.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {
    Context app;

    @Before
    public void setUp() {
        // The server is started but not reset here; only tests that create accounts or rely on a
        // fresh server clear it.
        Backend.ensureStarted();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstStartShowsTheGuideAndItsStartButtonOpensCover() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertNull(splash.getSupportActionBar());
        View start = splash.findViewById(R.id.btn_start);
        // The start button is hidden on the first guide page; paging to index 3 must make it
        // visible.
        assertEquals(View.GONE, start.getVisibility());

        ((ViewPager) splash.findViewById(R.id.viewFlipper_images)).setCurrentItem(3);
        idle();
        assertEquals(View.VISIBLE, start.getVisibility());

        start.performClick();
        assertEquals(CoverActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Leaving the guide stores the current version code, which later starts compare against to
        // skip the guide.
        assertEquals(ApiConfig.getVersionCode(app), Preferences.getInt2(app, "versionCode", 0));
    }

    @Test
    public void laterStartWithoutSavedLoginOpensCover() {
        // Storing the current version first makes Splash skip the guide, so btn_start is not in
        // its layout at all, as the null check below shows.
        Preferences.putInt2(app, "versionCode", ApiConfig.getVersionCode(app));
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        idle();
        assertEquals(null, splash.findViewById(R.id.btn_start));
        Intent next = nextStarted(splash);
        assertEquals(CoverActivity.class.getName(), next.getComponent().getClassName());
        // The default of true means this only passes if the extra is present and set to false.
        assertFalse(next.getBooleanExtra(CoverActivity.EXTRA_MODEL_MODE, true));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterStartWithSavedLoginOpensMainTabs() throws Exception {
        savedLogin("13900000050");
        Preferences.putInt2(app, "versionCode", ApiConfig.getVersionCode(app));
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Auto-login goes through the backend, so the test waits for the next screen instead of
        // reading it at once.
        Intent next = waitForStarted(splash);
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void coverOpensLoginAndRegister() {
        CoverActivity cover = Robolectric.buildActivity(CoverActivity.class).setup().get();
        viewWithText(cover, R.string.btn_login).performClick();
        assertEquals(LoginActivity_.class.getName(), nextStarted(cover).getComponent().getClassName());
        viewWithText(cover, R.string.btn_register).performClick();
        Intent register = nextStarted(cover);
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        // The default of true means isThirdParty must be present and set to false.
        assertFalse(register.getBooleanExtra("isThirdParty", true));
    }

    @Test
    public void thirdPartyLoginWithoutPhoneGoesOnToRegisterWithPhone() {
        // A fresh backend has no account for the third-party login, so the flow is expected to go
        // on to registration.
        Backend.reset();
        CoverActivity cover = Robolectric.buildActivity(CoverActivity.class).setup().get();
        viewWithText(cover, R.string.btn_weixin).performClick();
        Intent register = waitForStarted(cover);
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertTrue(register.getBooleanExtra("isThirdParty", false));
        assertNotNull(register.getStringExtra("bindId"));
        assertEquals(SHARE_MEDIA.WEIXIN, register.getSerializableExtra("shareMedia"));
        assertTrue(cover.isFinishing());
    }

    @Test
    public void pushStartLandsOnItsTabAndScreen() throws Exception {
        savedLogin("13900000051");
        // These are the extras a push puts on the Splash intent, sent here straight to
        // MainTabActivity.
        Intent push = new Intent(app, MainTabActivity.class)
                .putExtra("isLauncherByPush", true)
                .putExtra("targetTabIndex", 2)
                .putExtra("targetPageName", RelatedCommentsActivity.class.getName())
                .putExtra("counterItemType", Counter.CountType.Comment);
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class, push).setup();
        MainTabActivity main = controller.get();

        // Tab index 2 from the intent must select both the third fragment and the third tab
        // button.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.tab_content) instanceof NoticeFragment2);
        assertTrue(((ViewGroup) main.findViewById(R.id.tab_bar)).getChildAt(2).isSelected());
        Intent target = nextStarted(main);
        assertEquals(RelatedCommentsActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(Counter.CountType.Comment, target.getSerializableExtra("counterItemType"));

        // the user picks the messages, then the screen is recreated (turned): the push's screen is not opened again
        ((ViewGroup) main.findViewById(R.id.tab_bar)).getChildAt(1).performClick();
        // After the user has picked tab 1, recreating the activity must keep tab 1 and must not
        // start the push's screen a second time.
        main = controller.recreate().get();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(((ViewGroup) main.findViewById(R.id.tab_bar)).getChildAt(1).isSelected());
        // its loads answer before the next test's backend
        for (int i = 0; i < 20; i++) {
            // Each idle runs posted work, sleeps 10 ms and runs again, so 20 rounds give the late
            // replies about 200 ms.
            idle();
        }
    }

    @Test
    public void expiredSessionReturnsToCover() {
        // The saved token is not one the backend issued, so the first authenticated load is
        // expected to be refused.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("tokenKey", "expired").commit();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(app, MainTabActivity.class).putExtra("targetTabIndex", 2)).setup().get();

        Intent cover = null;
        // The test polls up to 200 rounds of idle, each with a 10 ms sleep, for the refusal to
        // start CoverActivity.
        for (int i = 0; i < 200 && cover == null; i++) {
            idle();
            cover = nextStarted(main);
        }
        assertNotNull(cover);
        assertEquals(CoverActivity.class.getName(), cover.getComponent().getClassName());
        // The default of false means EXTRA_MODEL_MODE must be present and set to true on this
        // route.
        assertTrue(cover.getBooleanExtra(CoverActivity.EXTRA_MODEL_MODE, false));
        assertTrue(main.isFinishing());
    }

    @Test
    public void aboutUsShowsTheVersionAndReplaysTheGuide() {
        AboutUsActivity_ about = Robolectric.buildActivity(AboutUsActivity_.class).setup().get();
        assertEquals("当前版本 1.2", ((TextView) about.findViewById(R.id.current_version)).getText().toString());
        assertEquals(about.getString(R.string.title_about_us), about.getSupportActionBar().getTitle());

        viewWithText(about, R.string.btn_welcome).performClick();
        Intent guide = nextStarted(about);
        assertEquals(Splash.class.getName(), guide.getComponent().getClassName());

        // With the current version stored, Splash would normally skip the guide; the guide intent
        // from about still shows it, with btn_start present but hidden, and a tap on the first
        // page finishes Splash.
        Preferences.putInt2(app, "versionCode", ApiConfig.getVersionCode(app));
        Splash splash = Robolectric.buildActivity(Splash.class, guide).setup().get();
        assertEquals(View.GONE, splash.findViewById(R.id.btn_start).getVisibility());
        ViewPager pages = (ViewPager) splash.findViewById(R.id.viewFlipper_images);
        pages.getChildAt(0).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainTabsShowTheirFourFragments() throws Exception {
        savedLogin("13900000052");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tab_bar);
        Class<?>[] fragments = { ExploreFragment2.class, ConversationListFragment.class, NoticeFragment2.class,
                PersonalFragment.class };
        // Tabs are clicked in order, with 20 idle rounds after each click so the fragment's loads
        // can settle before its state is checked.
        for (int i = 0; i < 4; i++) {
            tabs.getChildAt(i).performClick();
            for (int j = 0; j < 20; j++) {
                idle();
            }
            android.support.v4.app.Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.tab_content);
            assertTrue(fragments[i].isInstance(shown));
            assertTrue(shown.isResumed());
            assertNotNull(shown.getView());
            assertTrue(tabs.getChildAt(i).isSelected());
            // For the message and notice tabs only, the action bar title must equal the text of
            // the tab button's first child.
            if (i == 1 || i == 2) {
                assertEquals(((TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(0)).getText(),
                        main.getSupportActionBar().getTitle());
            }
        }
        assertFalse(main.isFinishing());
    }

    /** Registers an account and logs in through the app, so its token and chat password are saved. */
    static void savedLogin(String phone) throws Exception {
        // The reset removes every other account, so each test using this starts with only this
        // phone registered.
        Backend.reset();
        Backend.register(phone, "abc123", "小壳", "F");
        final AtomicReference<Object> got = new AtomicReference<>();
        // The callback stores its second argument; the loop ends once that value is non-null, and
        // the assertion fails if 200 idle rounds pass without one.
        Account.login(phone, "abc123", RuntimeEnvironment.getApplication(), (e, p) -> got.set(p));
        for (int i = 0; i < 200 && got.get() == null; i++) {
            idle();
        }
        assertNotNull(got.get());
    }

    static Intent waitForStarted(Activity activity) {
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            idle();
            next = nextStarted(activity);
        }
        assertNotNull(next);
        return next;
    }

    /**
     * The first idle runs queued work, the sleep lets other threads post replies, and the second
     * idle runs those replies.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static View viewWithText(Activity activity, int text) {
        // Views are matched by their visible text rather than by id, using the string resource the
        // screen shows.
        return findText(activity.getWindow().getDecorView(), activity.getString(text));
    }

    private static View findText(View view, String text) {
        // contentEquals compares styled or plain text by its characters; the search is depth-first
        // and returns the first match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when no view shows the text, so a later performClick throws
        // NullPointerException and the test fails.
        return null;
    }
}
