/*
 * Hosts the four tab fragments under fixed tags and switches between them with attach and detach,
 * restoring the selected tab from the saved state. A MainEventReceiver lives from onCreate to
 * onDestroy and keeps the message badge, notice badge and me red dot current, and onResume
 * recomputes all three. onCreate also starts push and asks Counter for the notice numbers.
 */
package com.evralin.shaihei.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Counter;
import com.evralin.shaihei.models.collectors.Conversations;
import com.evralin.shaihei.pushstuffs.PushManager;
import com.evralin.shaihei.ui.chat.ConversationListFragment_;
import com.evralin.shaihei.ui.index.ExploreFragment2;
import com.evralin.shaihei.ui.personal.NoticeFragment2;
import com.evralin.shaihei.ui.personal.PersonalFragment_;
import com.evralin.shaihei.util.BroadcastHelper;
import com.evralin.shaihei.util.InviteMarks;
import com.evralin.shaihei.util.UpdateHelper;

/**
 * The main screen: four tabs (0 explore, 1 messages, 2 notices, 3 me) with their badges. A push
 * or notification start selects the tab named by "targetTabIndex" and opens the screen named by
 * "targetPageName" with the extras passed on. An expired session leads back to the cover.
 */
public class MainTabActivity extends BaseNormalActivity {
	public static final String EXTRA_IS_LAUNCHER_BY_PUSH = "isLauncherByPush";
	public static final String EXTRA_TARGET_TAB_INDEX = "targetTabIndex";
	public static final String EXTRA_TARGET_PAGE_NAME = "targetPageName";
	/**
	 * Fragment tags by tab index. Their order must match the tab bar's children, because selectTab
	 * and onTabClick use the same index for both.
	 */
	private static final String[] TAB_TAGS = new String[] { "explore", "messages", "notices", "me" };

	ViewGroup tabBar;
	TextView messageBadge;
	TextView noticeBadge;
	View meRedDot;
	int currentTab = -1;
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// The tab screen is the root, so the up arrow that the base class turned on is turned
			// off again.
			actionBar.setDisplayHomeAsUpEnabled(false);
		}
		tabBar = (ViewGroup) findViewById(R.id.tab_bar);
		messageBadge = (TextView) findViewById(R.id.message_badge);
		noticeBadge = (TextView) findViewById(R.id.notice_badge);
		meRedDot = findViewById(R.id.me_red_dot);

		receiver = new MainEventReceiver();
		// Any action that MainEventReceiver does not name in a branch falls to the message badge
		// update, so a new action added here needs its own branch if it means anything else.
		BroadcastHelper.registerReceiverForActions(new String[] { "sessionExpired", "noticeNumUpdated",
				"newMessageReceived", "imMsgRead", "gotANewGreet", "inviteMarkDeleted" }, getApplicationContext(), receiver);

		new PushManager(this).startPush();
		Counter.getInstance().getAllNoticeNumFromWeb();
		UmengUpdateAgent.a(new UmengUpdateCallback(this));
		UmengUpdateAgent.b(this);

		// Only a fresh start reads the launch extras. After a recreate the saved tab wins, and the
		// push target is not opened a second time.
		if (savedInstanceState == null) {
			selectTab(getIntent().getIntExtra(EXTRA_TARGET_TAB_INDEX, 0));
			openTargetPage(getIntent());
		} else {
			// Fragments restored by the FragmentManager keep their tags, so selectTab reattaches
			// them instead of adding new ones.
			selectTab(savedInstanceState.getInt("currentTab", 0));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentTab", currentTab);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The counts are read again from the models on every return to the screen, so the badges
		// are right even for changes that sent no broadcast.
		updateNoticeBadge();
		updateMessageBadge();
		updateMeRedDot();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastHelper.unregisterReceiver(this, receiver);
		Counter.getInstance().releaseCounter();
	}

	/**
	 * Creates the fragment of one tab.
	 */
	Fragment createTabFragment(int index) {
		switch (index) {
		case 0:
			return new ExploreFragment2();
		case 1:
			return new ConversationListFragment_();
		case 2:
			return new NoticeFragment2();
		default:
			return new PersonalFragment_();
		}
	}

	/**
	 * Attaches the fragment of this tab (creating it the first time) and detaches the others, so
	 * only the shown tab is resumed and adds to the action bar and menu.
	 */
	void selectTab(int index) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < TAB_TAGS.length; i++) {
			// Fragments are found by tag, so a detached fragment keeps its state and is reattached
			// rather than created again.
			Fragment fragment = fm.findFragmentByTag(TAB_TAGS[i]);
			if (i == index) {
				if (fragment == null) {
					ft.add(R.id.tab_content, createTabFragment(i), TAB_TAGS[i]);
				} else {
					ft.attach(fragment);
				}
			} else if (fragment != null && !fragment.isDetached()) {
				ft.detach(fragment);
			}
			tabBar.getChildAt(i).setSelected(i == index);
		}
		// commit is asynchronous, so the fragment is attached after this method returns, and a tab
		// that sets its own title when resumed overrides the label set below.
		ft.commit();
		// The tab's own label; a tab with its own title (explore's strip, me) sets it when resumed.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Expects each tab child to be a ViewGroup whose first child is the label TextView;
			// any other layout throws ClassCastException.
			actionBar.setTitle(((TextView) ((ViewGroup) tabBar.getChildAt(index)).getChildAt(0)).getText());
		}
		currentTab = index;
	}

	public void onTabClick(View view) {
		// The index is the view's position in tabBar, so onTabClick must be bound to the bar's
		// direct children; any other view gives -1.
		int index = tabBar.indexOfChild(view);
		if (index == currentTab) {
			// Tapping the explore tab again refreshes the feeds shown.
			if (index == 0) {
				BroadcastHelper.sendLocalBroadcast("firstTabDoubleClicked", getApplicationContext());
			}
		} else {
			selectTab(index);
		}
	}

	/**
	 * Opens the screen named by a push, handing it the push's extras.
	 */
	private void openTargetPage(Intent intent) {
		String pageName = intent.getStringExtra(EXTRA_TARGET_PAGE_NAME);
		// Needs both the push flag and a non-empty page name. The name is a full class name
		// resolved against this package, and every extra of the launch intent is copied to the new
		// screen.
		if (intent.getBooleanExtra(EXTRA_IS_LAUNCHER_BY_PUSH, false) && !TextUtils.isEmpty(pageName)) {
			Intent target = new Intent();
			target.setClassName(this, pageName);
			target.putExtras(intent);
			startActivity(target);
		}
	}

	/**
	 * Called with the update check's answer when a new version is out.
	 */
	void saveChannel(String channel) {
		UpdateHelper.saveNewDownload(getApplicationContext(), channel);
		updateMeRedDot();
	}

	final void updateNoticeBadge() {
		showCount(noticeBadge, Counter.getInstance().getAllNoticeSum());
	}

	final void updateMessageBadge() {
		showCount(messageBadge, Conversations.getInstance().getTotalUnreadCount());
	}

	final void updateMeRedDot() {
		// Either source shows the dot: a pending invite mark, or an update recorded by
		// saveChannel.
		boolean show = InviteMarks.hasPendingInvites(getApplicationContext())
				|| UpdateHelper.hasNewDownload(getApplicationContext());
		meRedDot.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void showCount(TextView badge, int count) {
		// Zero and negative counts hide the badge. Example: 3 shows "3", and 0 hides it.
		if (count > 0) {
			badge.setText(String.valueOf(count));
			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(View.GONE);
		}
	}

	final void goToCover() {
		Intent intent = new Intent(this, CoverActivity.class);
		intent.putExtra(CoverActivity.EXTRA_MODEL_MODE, true);
		startActivity(intent);
		// Finishing this screen means back does not return to the tabs after the session has
		// expired.
		finish();
	}

	class MainEventReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// sessionExpired leaves the screen. newMessageReceived, imMsgRead and gotANewGreet all
			// share the last branch.
			if (action.equals("sessionExpired")) {
				goToCover();
			} else if (action.equals("noticeNumUpdated")) {
				updateNoticeBadge();
			} else if (action.equals("inviteMarkDeleted")) {
				updateMeRedDot();
			} else {
				updateMessageBadge();
			}
		}
	}
}
