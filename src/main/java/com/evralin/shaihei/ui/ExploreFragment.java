/*
 * Shows three pull-to-refresh feed lists (female, male, subscription) under a radio-tab bar placed
 * in the action bar, and only the checked tab's list is visible. Each position in listViews,
 * adapters and feedsList belongs to the same tab, and the checked radio button's index selects it.
 * Loads run on the Feeds collections with this fragment as callback, and their results refill the
 * current tab's adapter. A source picker reloads the two gender lists. A broadcast receiver reacts
 * to deleted or sent feeds, login changes, notice counts and a double click on the first tab.
 */
package com.evralin.shaihei.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.Counter;
import com.evralin.shaihei.models.Feed;
import com.evralin.shaihei.models.FeedFilter.Category;
import com.evralin.shaihei.models.FeedFilter.Source;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.models.collectors.Feeds;
import com.evralin.shaihei.ui.adapter.FeedListAdapter;
import com.evralin.shaihei.ui.feed.FeedDetailActivity;
import com.evralin.shaihei.util.BroadcastHelper;
import com.evralin.customcomponents.ProgressHud;

import java.util.ArrayList;
import java.util.List;

public class ExploreFragment extends Fragment implements OnClickListener,
		OnItemClickListener, OnCheckedChangeListener,
		PullToRefreshBase.OnRefreshListener2, OperationCallback,
		ItemPickerPopup.ItemSelectListener<Source> {

	/**
	 * Position of the subscription tab in all three lists and among the radio buttons.
	 */
	private static final int FOLLOW_TAB_INDEX = 2;
	private static final int REQUEST_FEED_DETAIL = 123;
	private BroadcastReceiver receiver;
	private View contentView;
	private View tabView;
	private TextView filterBtn;
	private TextView emptyView;
	private RadioGroup filterTabs;
	private ArrayList<FeedListAdapter> adapters;
	private ArrayList<Feeds> feedsList;
	private ArrayList<PullToRefreshListView> listViews;
	private Category currentCategory;
	private View followRedDot;

	@Override
	public void onResultReceived(JRError error, Object result) {
		// Every load started with this fragment as callback arrives here; the result is applied to
		// whichever tab is checked when it arrives.
		onFeedsLoaded(error, (List<Feed>) result);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate and removed in onDestroy, so broadcasts are handled while the
		// fragment is paused or its view is gone.
		registerReceiver();
	}

	private void registerReceiver() {
		if (receiver == null) {
			receiver = new FeedActionReceiver();
		}
		String[] events = {
				"feedDeleted",
				"loginStateChanged",
				"sentANewFeed",
				"noticeNumUpdated",
				"firstTabDoubleClicked"
		};
		// Registered on the application context under these five action names, which
		// FeedActionReceiver compares against.
		BroadcastHelper.registerReceiverForActions(events, getActivity().getApplicationContext(), receiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			BroadcastHelper.unregisterReceiver(getActivity(), receiver);
			// Cleared so that a later onCreate builds a fresh receiver.
			receiver = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation so lists and loaded items survive; a
		// reused view is first removed from its old parent, because a view that already has a
		// parent can't be added again.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_explore, container,
					false);
			emptyView = (TextView) contentView.findViewById(R.id.empty_view);
			setupListViews();
		} else {
			ViewGroup parent = (ViewGroup) contentView.getParent();
			if (parent != null) {
				parent.removeView(contentView);
			}
		}

		// Feeds are built only once, on the first view creation.
		if (feedsList == null) {
			initFeeds();
		}
		return contentView;
	}

	private void setupListViews() {
		// The order here (female, male, follow) must match feedsList and the radio buttons, since
		// all of them are indexed by the same tab position.
		listViews = new ArrayList<PullToRefreshListView>(3);

		PullToRefreshListView femaleList = (PullToRefreshListView) contentView
				.findViewById(R.id.female_list);
		PullToRefreshListView maleList = (PullToRefreshListView) contentView
				.findViewById(R.id.male_list);
		PullToRefreshListView followList = (PullToRefreshListView) contentView
				.findViewById(R.id.follow_list);

		femaleList.setOnItemClickListener(this);
		maleList.setOnItemClickListener(this);
		followList.setOnItemClickListener(this);

		femaleList.setOnRefreshListener(this);
		maleList.setOnRefreshListener(this);
		followList.setOnRefreshListener(this);

		listViews.add(femaleList);
		listViews.add(maleList);
		listViews.add(followList);

		adapters = new ArrayList<FeedListAdapter>(3);
		for (PullToRefreshListView listView : listViews) {
			// Each adapter starts empty and is filled from its Feeds when a load arrives or its
			// tab is checked.
			FeedListAdapter adapter = new FeedListAdapter(
					getActivity().getApplicationContext(),
					new ArrayList<Feed>());

			adapters.add(adapter);
			listView.setAdapter(adapter);
		}
	}

	private void initFeeds() {
		// All three collections start with the default source; later only the two gender
		// collections change source, in onItemSelected.
		Source source = Feeds.getDefaultSource(getActivity());
		Feeds femaleFeeds = new Feeds(getActivity(), Category.Female, source);
		Feeds maleFeeds = new Feeds(getActivity(), Category.Male, source);
		Feeds followFeeds = new Feeds(getActivity(), Category.Subscription,
				source);

		feedsList = new ArrayList<Feeds>(3);
		feedsList.add(femaleFeeds);
		feedsList.add(maleFeeds);
		feedsList.add(followFeeds);

		reloadAllTabs();
	}

	private void reloadAllTabs() {
		// Tab positions are compared with the category ordinal, so Category's order must be
		// Female, Male, Subscription, matching feedsList.
		currentCategory = Feeds.getDefaultCategory(getActivity());

		for (int i = 0; i < listViews.size(); i++) {
			PullToRefreshListView listView = listViews.get(i);
			Feeds feeds = feedsList.get(i);

			// The visible tab's loads report to this fragment; hidden tabs load with a null
			// callback, so their results reach the adapter only when the tab is checked.
			if (i == currentCategory.ordinal()) {
				listView.setVisibility(View.VISIBLE);

				feeds.reloadItems(getActivity(), true, this);
				feeds.reloadItems(getActivity(), this);
			} else {
				listView.setVisibility(View.GONE);
				feeds.reloadItems(getActivity(), true, null);
				feeds.reloadItems(getActivity(), null);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		updateActionBar(((AppCompatActivity) getActivity()).getSupportActionBar());
	}

	private void updateActionBar(ActionBar supportActionBar) {
		supportActionBar.setTitle("");
		supportActionBar.setDisplayHomeAsUpEnabled(false);

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (tabView == null) {
			// The tab bar is built once; check() runs before the listener is attached below, so
			// the initial selection does not call onCheckedChanged.
			tabView = inflater.inflate(R.layout.explore_tab_layout, null);
			filterTabs = (RadioGroup) tabView.findViewById(R.id.filter_tabs);
			filterBtn = (TextView) tabView.findViewById(R.id.filter_btn);

			filterBtn.setText(Feeds.getDefaultSource(getActivity())
					.getSourceName());
			filterTabs.check(currentCategory.getAttachedBtnId());

			if (currentCategory == Category.Subscription) {
				filterBtn.setVisibility(View.GONE);
			}

			// 显示红点
			followRedDot = tabView.findViewById(R.id.follow_red_dot);
			updateFollowRedDot();
		}

		// Listeners are attached on each resume and dropped again in onPause.
		filterTabs.setOnCheckedChangeListener(this);
		filterBtn.setOnClickListener(this);

		supportActionBar.setDisplayShowCustomEnabled(true);
		supportActionBar.setCustomView(tabView, new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onPause() {
		super.onPause();
		ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		// Takes the tab bar out of the action bar while paused; onResume puts it back.
		supportActionBar.setCustomView((View) null);
		supportActionBar.setDisplayShowCustomEnabled(false);

		filterTabs.setOnCheckedChangeListener(null);
		filterBtn.setOnClickListener(null);
	}

	private int getCurrentTabIndex() {
		// Before the tab bar exists, the default category's ordinal gives the tab; afterwards the
		// checked button's position in the RadioGroup does, e.g. the third button gives 2, the
		// follow tab.
		if (filterTabs == null) {
			return currentCategory.ordinal();
		} else {
			int checkId = filterTabs.getCheckedRadioButtonId();
			return filterTabs.indexOfChild(filterTabs.findViewById(checkId));
		}
	}

	public void onFeedsLoaded(JRError error, List<Feed> result) {
		int currentIndex = getCurrentTabIndex();
		PullToRefreshListView listView = listViews.get(currentIndex);
		// The refresh spinner stops before the error check, so a failed load does not leave the
		// list refreshing.
		listView.onRefreshComplete();

		if (showErrorIfAny(error)) {
			return;
		}
		FeedListAdapter adapter = adapters.get(currentIndex);
		Feeds feeds = feedsList.get(currentIndex);
		// The adapter is refilled from the tab's Feeds collection rather than from the passed
		// list.
		adapter.clear();
		adapter.addAll(feeds.getItems());
		adapter.notifyDataSetChanged();

		updateListMode(currentIndex);
		updateEmptyView(currentIndex, adapter);
	}

	/* 更新空列表提示 */
	private void updateEmptyView(int index, FeedListAdapter adapter) {
		// On an empty list the follow tab shows its own hint, and the gender tabs show a
		// same-school hint when the female collection's source is SameSchool.
		if (adapter.getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			if (index == FOLLOW_TAB_INDEX) {
				// 关注列表
				emptyView.setText(R.string.empty_follow_feed_hint);
			} else {
				if (feedsList.get(0).filter.getSourceValue() == Source.SameSchool
						.getStrValue()) {
					// 同校
					emptyView.setText(R.string.empty_same_school_feed_hint);
				}
			}
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	private boolean showErrorIfAny(JRError error) {
		if (error != null) {
			// The error shows for 3000 ms, and onFeedsLoaded then returns without touching the
			// adapter.
			ProgressHud.showError(getActivity().getApplicationContext(), error.getReason(getActivity()), 3000);
			return true;
		}
		return false;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The tab index is read from the RadioGroup rather than from checkedId.
		int index = getCurrentTabIndex();
		setFilterBtnVisible(index);

		FeedListAdapter adapter = adapters.get(index);
		// Switching tabs refills the adapter from its collection, which picks up loads that
		// finished while the tab was hidden.
		adapter.clear();
		adapter.addAll(feedsList.get(index).getItems());
		updateListMode(getCurrentTabIndex());

		adapter.notifyDataSetChanged();

		for (int i = 0; i < listViews.size(); i++) {
			PullToRefreshListView listView = listViews.get(i);
			if (i == index) {
				listView.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.GONE);
			}
		}

		// The checked tab is saved as the last filter, stored under its category's parameter name.
		Feeds.saveLastFilter(getActivity(), Category.values()[index]
				.getParaName());
		updateEmptyView(index, adapter);
	}

	private void setFilterBtnVisible(int index) {
		// The source picker applies only to the gender tabs, so its button hides on the follow
		// tab.
		if (index != FOLLOW_TAB_INDEX) {
			filterBtn.setVisibility(View.VISIBLE);
		} else {
			filterBtn.setVisibility(View.GONE);
		}
	}

	private void updateListMode(int index) {
		PullToRefreshListView listView = listViews.get(index);
		// BOTH also enables pull-up to load more; once there are no more items, only pull-down
		// refresh remains.
		if (feedsList.get(index).isHasMoreItems()) {
			listView.setMode(Mode.BOTH);
		} else {
			listView.setMode(Mode.PULL_FROM_START);
		}
	}

	/* 重新拉取当前Tab标签的帖子列表 */
	private void reloadCurrentTab() {
		int index = getCurrentTabIndex();
		feedsList.get(index).reloadItems(getActivity(), this);
	}

	private void finishRefresh() {
		int index = getCurrentTabIndex();
		PullToRefreshListView listView = listViews.get(index);
		// Puts the current list into pull-down mode and shows it refreshing; the list then reports
		// the refresh to onPullDownToRefresh, which reloads the tab.
		listView.setMode(Mode.PULL_FROM_START);
		listView.setRefreshing();
	}

	@Override
	public void onClick(View v) {
		// Each click builds a new picker listing every Source, drops it below the tab bar, and
		// receives the choice in onItemSelected.
		ItemPickerPopup<Source> dialog = new ItemPickerPopup<Source>(
				getActivity(), Source.values());
		dialog.showAsDropDown(tabView);
		dialog.setItemSelectListener(this);
	}

	@Override
	public void onItemSelected(Source selectedItem) {
		Feeds.saveLastSource(getActivity(), selectedItem);

		// Only the female and male collections take the new source; the follow collection keeps
		// its own.
		Feeds femaleFeeds = feedsList.get(0);
		femaleFeeds.filter.setSource(selectedItem);
		Feeds maleFeeds = feedsList.get(1);
		maleFeeds.filter.setSource(selectedItem);

		int index = getCurrentTabIndex();
		// Both gender tabs reload without a callback, and a visible gender tab is then reloaded
		// once more with this fragment as callback so its list updates; e.g. on the male tab
		// (index 1), the male feeds load twice.
		femaleFeeds.reloadItems(getActivity(), null);
		maleFeeds.reloadItems(getActivity(), null);

		if (index != feedsList.size() - 1) {
			// 未打开关注tab
			reloadCurrentTab();
		}
		filterBtn.setText(selectedItem.getSourceName());
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		reloadCurrentTab();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Pull-up asks the current tab's collection for the next page, and onFeedsLoaded then
		// refills the adapter.
		feedsList.get(getCurrentTabIndex()).loadMoreItems(getActivity(), this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), FeedDetailActivity.class);
		Feed item = (Feed) parent.getAdapter().getItem(position);
		intent.putExtra("feed", item);
		// The feed travels as a serializable extra, and the detail screen can send back an updated
		// copy under returnedFeed.
		startActivityForResult(intent, REQUEST_FEED_DETAIL);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_FEED_DETAIL:
			if (data != null) {
				Feed feed = (Feed) data.getSerializableExtra("returnedFeed");
				if (feed != null) {
					int index = getCurrentTabIndex();

					// The returned feed is replaced in all three collections, since one feed can
					// appear in several tabs; only the visible adapter is refilled now, and the
					// others are refilled when their tab is checked.
					for (Feeds feeds : feedsList) {
						feeds.replaceFeed(feed);
					}

					Feeds feeds = feedsList.get(index);
					FeedListAdapter adapter = adapters.get(index);
					adapter.clear();
					adapter.addAll(feeds.getItems());
					adapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}

	private void updateFollowRedDot() {
		if (followRedDot != null) {
			// The red dot on the follow tab shows while the shared counter reports new
			// subscription feeds.
			if (Counter.getInstance().getNewSubscriptionFeedCount() > 0) {
				followRedDot.setVisibility(View.VISIBLE);
			} else {
				followRedDot.setVisibility(View.GONE);
			}
		}
	}

	private void addSentFeed(Feed feed) {
		// A newly sent feed goes first in the matching gender tab's collection and adapter, then
		// that tab is checked, and onCheckedChanged is also called directly to refill and show it.
		if (feed.getPresentee().isMale()) {
			feedsList.get(1).addFeedAtIndex(feed, 0);
			adapters.get(1).addFeedAt(feed, 0);

			filterTabs.check(Category.Male.getAttachedBtnId());
			onCheckedChanged(filterTabs, Category.Male.getAttachedBtnId());
		} else {
			feedsList.get(0).addFeedAtIndex(feed, 0);
			adapters.get(0).addFeedAt(feed, 0);

			filterTabs.check(Category.Female.getAttachedBtnId());
			onCheckedChanged(filterTabs, Category.Female.getAttachedBtnId());
		}
	}

	class FeedActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// These action names match the ones registered in registerReceiver.
			if (action.equals("feedDeleted")) {
				// 删除成功时，重新加载
				reloadCurrentTab();
			} else if (action.equals("loginStateChanged")) {
				// 登录时，重新加载
				if (Account.isLogin()) {
					// After login, the follow tab reloads with this fragment as callback if it is
					// showing; otherwise it reloads without one, ready for when it is checked.
					if (getCurrentTabIndex() == FOLLOW_TAB_INDEX) {
						reloadCurrentTab();
					} else {
						feedsList.get(FOLLOW_TAB_INDEX).reloadItems(
								context.getApplicationContext(), null);
					}
				}
			} else if (action.equals("sentANewFeed")) {
				// 刚发送一条新帖
				Feed feed = (Feed) intent.getSerializableExtra("data");
				// The new feed comes from the data extra.
				addSentFeed(feed);
			} else if (action.equals("noticeNumUpdated")) {
				// 更新关注红点
				updateFollowRedDot();
			} else if (action.equals("firstTabDoubleClicked")) {
				// firstTabDoubleClicked starts a visible refresh of the current list.
				finishRefresh();
			}
		}
	}
}
