/*
 * Shows a school's feeds in a pull-to-refresh list, with a header holding participant avatars and
 * a participant count. Loading is chained: loadData shows a loading HUD and reloads the school's
 * persons through PersonsLoadCallback, which on success requests the first feed page with this
 * activity as callback. onResultReceived passes that result to onFeedsLoaded, which hides the HUD
 * and sets the pull mode. Pulling down reloads the feeds and pulling up loads more. Tapping the
 * header opens SchoolUserListActivity with the persons as JSON; tapping a feed opens its detail
 * screen, and the returned copy replaces the original in place.
 */
package com.evralin.shaihei.ui.school;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Feed;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.models.Person;
import com.evralin.shaihei.models.School;
import com.evralin.shaihei.models.collectors.Persons;
import com.evralin.shaihei.models.collectors.SchoolFeeds;
import com.evralin.shaihei.ui.BaseNormalActivity;
import com.evralin.shaihei.ui.adapter.ExploreFeedAdapter;
import com.evralin.shaihei.ui.feed.FeedDetailActivity;
import com.evralin.shaihei.util.ShareHelper;
import com.evralin.shaihei.util.ShareHelper.ShareInfo;
import com.evralin.shaihei.view.FlowLayout;
import com.evralin.shaihei.view.GJImageView;
import com.evralin.xgvolleyex.utils.JsonParser;

import java.util.List;

public class SchoolFeedsActivity extends BaseNormalActivity implements OnItemClickListener,  OnRefreshListener2<ListView>, ShareInfo, OperationCallback {
    /**
     * Intent extra key for the School whose feeds are shown; its value must be a Serializable
     * School.
     */
    public final static String EXTRA_SCHOOL = "currentSchool";
    
    private PullToRefreshListView feedList;
    private ExploreFeedAdapter feedsAdapter;
    private FlowLayout avatarLayout;
    /**
     * Package-visible, like loadingDialog, feeds and persons below, because PersonsLoadCallback
     * reads and updates them directly.
     */
    TextView userNumText;
    ProgressHud loadingDialog;


    SchoolFeeds feeds;
    Persons persons;
    
    private School school;
    /**
     * Request code for the feed detail screen, matched in onActivityResult.
     */
    private final static int REQUEST_FEED_DETAIL = 0x2D;

    @Override
    public void onResultReceived(JRError error, Object result) {
        // Only feed loads use this activity as their callback, so the result is treated as the
        // loaded feed list.
        onFeedsLoaded(error, (List<Feed>) result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_feeds);
        school = (School) getIntent().getSerializableExtra(EXTRA_SCHOOL);
        // Created before setupListView, which builds the adapter over this collection's items.
        feeds = new SchoolFeeds(school);
        
        setupActionBar();
        setupListView();
               
        loadData();
    }

    private void setupActionBar() {
        ActionBar ab = getSupportActionBar();
        if(null != ab && null != school) {
            ab.setTitle(school.getName());
        }
    }

    private void setupListView() {
        feedList = (PullToRefreshListView) findViewById(R.id.school_feeds_list);
        ListView list = feedList.getRefreshableView();
        // Added before the adapter is set, as ListView requires on releases before KitKat.
        list.addHeaderView(createHeader());
        // The adapter is built once, on the feeds' item list; later loads are shown through
        // notifyDataSetChanged.
        feedsAdapter = new ExploreFeedAdapter(this, feeds.getItems());
        feedsAdapter.setStatsProvider(this);
        feedList.setAdapter(feedsAdapter);
        feedList.setOnRefreshListener(this);
        feedList.setOnItemClickListener(this);
        ((ListView) feedList.getRefreshableView()).setSelector(new ColorDrawable(Color.TRANSPARENT));
    }
    
    private View createHeader() {
        // Inflated with the list as parent but not attached, so its layout params resolve while
        // addHeaderView does the attaching.
        View header = getLayoutInflater().inflate(R.layout.header_school_feeds, (ViewGroup)feedList.getRefreshableView(), false);
        userNumText = (TextView) header.findViewById(R.id.school_user_num);
        avatarLayout = (FlowLayout) header.findViewById(R.id.user_avatars);
        return header;
    }

    private void loadData() {
        // Replaced on each call; PersonsLoadCallback reads this field when the load finishes.
        persons = new Persons(school);
        if(null == loadingDialog) {
            loadingDialog = ProgressHud.showSimpleHud(this, getString(R.string.loading));            
        } else {
            loadingDialog.show();
        }
        persons.reloadItems(getApplicationContext(), new PersonsLoadCallback(this));
    }

    void showAvatars(List<Person> avatarUrlList) {
        if(null == avatarUrlList || avatarUrlList.isEmpty()) {
            return;
        }
        
        int size = getResources().getDimensionPixelSize(R.dimen.school_feeds_user_avatar_size);
        for(Person user : avatarUrlList) {
            GJImageView avatarIv = createAvatarView(user, size);
            
            // Each avatar is added as a square child of side size, so the flow layout wraps them
            // into rows.
            FlowLayout.FlowLayoutParams lp = new FlowLayout.FlowLayoutParams(size, size);
            avatarLayout.addView(avatarIv, lp);
        }
        
    }

    private GJImageView createAvatarView(Person user, int size) {
        GJImageView avatar = new GJImageView(getApplicationContext());
        avatar.setStubImage(R.drawable.mandefault);
        // A corner radius of half the size plus the oval flag gives a circle; for example, a 96px
        // size gives a radius of 48.
        avatar.setCornerRadius(size / 2.0f);
        avatar.setBorderColor(Color.TRANSPARENT);
        avatar.setOval(true);
        avatar.loadImage(user.getAvatarUrl());
        return avatar;
    }

    public void onFeedsLoaded(JRError error, List<Feed> loadedFeeds) {
        // Closes the HUD that has been up since loadData; later pull-driven loads find it already
        // hidden.
        if(null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        
        feedList.onRefreshComplete();
        if (null != error) {
            ProgressHud.showError(getApplicationContext(), error.getReason(getApplicationContext()), 3000);
        } else {
            feedsAdapter.notifyDataSetChanged();
            // BOTH enables pull-up for the next page, while PULL_FROM_START leaves only refresh
            // once no more pages remain. On error the mode is left as it was.
            if (feeds.isHasMoreItems()) {
                feedList.setMode(Mode.BOTH);
            } else {
                feedList.setMode(Mode.PULL_FROM_START);
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        feeds.reloadItems(getApplicationContext(), this);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        feeds.loadMoreItems(getApplicationContext(), this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This adapter wraps the header, so positions count it; the header row has no item and
        // yields null.
        Feed feed = (Feed) parent.getAdapter().getItem(position);
        if(null == feed) { // 显示参加的用户...
            Intent i = new Intent(this, SchoolUserListActivity.class);
            String json = JsonParser.toJson(persons);
            i.putExtra(SchoolUserListActivity.EXTRA_SCHOOL_PERSONS, json);
            startActivity(i);
        } else {
            ShareHelper.logEvent(getApplicationContext(), "feed_photo_click", null, null, getShareTitle());
            Intent i = new Intent(this, FeedDetailActivity.class);
            i.putExtra("feed", feed);
            // Started for a result so that an edited feed can come back through onActivityResult.
            startActivityForResult(i, REQUEST_FEED_DETAIL);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case REQUEST_FEED_DETAIL:
                Feed returnedFeed = (Feed) data.getSerializableExtra("returnedFeed");
                if(null != returnedFeed){
                    // Replaces the matching feed in the collection, then redraws the rows in place
                    // without reloading.
                    feeds.replaceFeed(returnedFeed);
                    feedsAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
            }
        
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getShareTitle() {
        // Share information: the title is fixed, and no image or link is offered.
        return "school";
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }
    
    
}
