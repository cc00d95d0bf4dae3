/*
 * Notice-detail screen that lists either the user's fans or the accounts they follow, chosen by
 * the KEY_IS_FANS_LIST intent extra. KEY_IS_NEED_UNREAD_FLAG is passed to the RelationShips
 * collector and also decides whether the footer shows. Tapping a row opens that person's page for
 * a result. When that page returns, the list reloads if the current account's subscription count
 * differs from the adapter's row count.
 */
package com.evralin.shaihei.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.Person;
import com.evralin.shaihei.models.RelationShip;
import com.evralin.shaihei.models.collectors.DistinctCollector;
import com.evralin.shaihei.models.collectors.RelationShips;
import com.evralin.shaihei.ui.adapter.RelationShipListAdapter;

import java.util.ArrayList;
import java.util.List;

public class RelationShipActivity extends BaseNoticeDetailActivity {
	/**
	 * Intent extra key that callers such as PersonalInfoAdapter set to choose the fans list (true)
	 * or the following list (false).
	 */
	public static final String KEY_IS_FANS_LIST = "isFansList";
	public static final String KEY_IS_NEED_UNREAD_FLAG = "isNeedUnreaFlag";
	/**
	 * Request code used to recognise the return from a personal page.
	 */
	private static final int REQUEST_PERSONAL = 5;
	
	private boolean isFansList;

	private boolean isNeedUnreadFlag;

	private List<RelationShip> relationShipList;

	private RelationShipListAdapter adapter3;

	private RelationShips relationShips;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both flags default to false, so an intent without extras shows the following list with
		// no footer.
		this.isFansList = getIntent().getBooleanExtra(KEY_IS_FANS_LIST, false);
		this.isNeedUnreadFlag = getIntent().getBooleanExtra(KEY_IS_NEED_UNREAD_FLAG, false);
		ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
        	if(isFansList) {
        		actionBar.setTitle(R.string.title_fans_list);
        	}
        	else {
        		actionBar.setTitle(R.string.title_subscription_list);
        	}
        }
        
        // Only the following list posts a RelationShipTask to the root layout. It runs later on
        // the UI thread, after onCreate returns.
        if(!isFansList) {
			View header = findViewById(R.id.root_layout);
			header.post(new RelationShipTask(this));
        }
	}
	
	@Override
	protected DistinctCollector createCollector() {
		if(relationShips == null) {
			// The flags are read here too, so the collector gets the right values even if it is
			// requested before onCreate reads them.
			this.isFansList = getIntent().getBooleanExtra(KEY_IS_FANS_LIST, false);
			this.isNeedUnreadFlag = getIntent().getBooleanExtra(KEY_IS_NEED_UNREAD_FLAG, false);
			relationShips = new RelationShips(isFansList, isNeedUnreadFlag);
		}
		return relationShips;
	}

	@Override
	protected boolean shouldShowFooter() {
		return isNeedUnreadFlag;
	}

	@Override
	protected BaseAdapter createAdapter() {
		// The list and adapter are each created once. adapter3 is also the count that initViews
		// compares against.
		if(relationShipList == null) {
			relationShipList = new ArrayList<RelationShip>();
		}
		
		if(adapter3 == null) {
			adapter3 = new RelationShipListAdapter(this, isFansList, relationShipList);
		}
		return adapter3;
	}
	
	/**
	 * Does the same as a row tap, minus the analytics event, for callers that already hold the
	 * RelationShip. A null value does nothing.
	 */
	public void openPersonalPage(RelationShip ship) {
		if(ship != null) {
			Intent intent = new Intent(this, PersonalActivity.class);
			intent.putExtra("presenter", ship.getWithWhom());
			startActivityForResult(intent, REQUEST_PERSONAL);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_PERSONAL) {
			// Any return from a personal page triggers the check, whatever the result code.
			initViews();
		}
	}
	
	private void initViews() {
		Person p = Account.currentAccount().getPerson();
		// Example: if the account's subscription count reads 9 while the adapter still has 10
		// rows, the collector reloads its items.
		if(p.getSubcriptionCount() != adapter3.getCount()) {
			relationShips.reloadItems(getApplicationContext(), this);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only taps on the fans list log an analytics event.
		if(isFansList) {
			com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(),"fans_cell_click");
		}
		
		RelationShip relation = (RelationShip) parent.getAdapter().getItem(position);
		if(relation != null) {
			Intent intent = new Intent(this, PersonalActivity.class);
			intent.putExtra("presenter", relation.getWithWhom());

			startActivityForResult(intent, REQUEST_PERSONAL);
		}
	}
	
	@Override
	protected int getEmptyTextRes() {
		// Reads the flag from the intent rather than the field, so it holds whichever method sets
		// the field first.
		boolean isFansList = getIntent().getBooleanExtra(KEY_IS_FANS_LIST, false);
		return isFansList ? R.string.empty_fans_list : R.string.empty_subscription_list;
	}

	@Override
	protected List getItemList() {
		return relationShipList;
	}

	/**
	 * Returns the same root layout view that onCreate posts to.
	 */
	View getAnchorView() {
		return findViewById(R.id.root_layout);
	}
}
