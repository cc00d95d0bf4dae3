/*
 * Shows the timeline of feeds for one scene, a presenter and presentee pair, inside a bridged
 * WebView page that sits in a pull-to-refresh wrapper. onCreate reads the scene id, presenter and
 * presentee from the intent, builds a RoleFeeds collector, sets up the page, starts the first load
 * and registers the page's JavaScript handlers. Every load reports back through onResultReceived,
 * which pushes feed and header JSON into the page through pushInitData. The handler objects are
 * built with this activity, and package-visible methods such as openFeedDetail, getFeedFromJson,
 * sendFeed, shareTimeline and unbindRole are open to them. A "feedDeleted" receiver is registered
 * in onCreate and removed in onDestroy; each delete it hears reloads the list.
 */
package com.evralin.shaihei.ui.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.xg.webview.XGBridgeWebView;
import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.Conversation;
import com.evralin.shaihei.models.Feed;
import com.evralin.shaihei.models.Greet;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.models.Person;
import com.evralin.shaihei.models.Role;
import com.evralin.shaihei.models.collectors.Conversations;
import com.evralin.shaihei.models.collectors.RoleFeeds;
import com.evralin.shaihei.ui.BaseNormalActivity;
import com.evralin.shaihei.ui.ItemPickerPopup;
import com.evralin.shaihei.ui.account.VerifyIdentityActivity;
import com.evralin.shaihei.ui.chat.ChatActivity_;
import com.evralin.shaihei.util.ApiConfig;
import com.evralin.shaihei.util.BroadcastHelper;
import com.evralin.shaihei.util.DialogHelper;
import com.evralin.shaihei.util.ShareHelper;
import com.evralin.shaihei.view.XGPullToRefreshWebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedsTimeLineActivity extends BaseNormalActivity implements PullToRefreshBase.OnRefreshListener2, OperationCallback, ItemPickerPopup.ItemSelectListener<String> {

    /**
     * The two request codes tell results apart in onActivityResult: a feed detail can hand back an
     * edited feed to merge, and a successful send closes this timeline.
     */
    private static final int REQUEST_FEED_DETAIL = 123;
    private static final int REQUEST_SEND_FEED = 456;
    public static final String EXTRA_SCENE_ID = "sceneId";
    public static final String EXTRA_PRESENTER = "presenter";
    public static final String EXTRA_PRESENTEE = "presentee";
    private ItemPickerPopup<String> shareMenu;
    private ArrayList<String> menuItems;
    private FeedDeletedReceiver feedDeletedReceiver;

    /**
     * Defaults to 0 when the intent has no scene id; it keys the share URL, the relationship check
     * and the greet lookup.
     */
    private int sceneId;
    Person presenter;
    Role presentee;
    RoleFeeds roleFeeds;
    private XGPullToRefreshWebView pullToRefreshWebView;
    private XGBridgeWebView webView;

    @Override
    public void onItemSelected(String object) {
        // The popup passes back the label text, and handleMenuAction turns that label into its
        // position in menuItems.
        handleMenuAction(object);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field after unregistering stops a later pass through here from
        // unregistering the same receiver again.
        if (feedDeletedReceiver != null) {
            BroadcastHelper.unregisterReceiver(getApplicationContext(), feedDeletedReceiver);
            feedDeletedReceiver = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeds_time_line);
        Intent intent = getIntent();
        presenter = (Person) intent.getSerializableExtra(EXTRA_PRESENTER);
        presentee = (Role) intent.getSerializableExtra(EXTRA_PRESENTEE);
        sceneId = intent.getIntExtra(EXTRA_SCENE_ID, 0);

        // roleFeeds must exist before any handler or load result uses it, and webView must be
        // assigned before initViews and registerHandlers, because both of them dereference it.
        roleFeeds = new RoleFeeds(sceneId, presenter, presentee);
        pullToRefreshWebView = (XGPullToRefreshWebView) findViewById(R.id.webview);
        pullToRefreshWebView.setOnRefreshListener(this);
        webView = (XGBridgeWebView) pullToRefreshWebView.getRefreshableView();
        initViews();

        // First page load; this activity is the OperationCallback, so the result arrives in
        // onResultReceived.
        roleFeeds.loadMoreItems(getApplicationContext(), this);
        registerHandlers();
        updateGreetButton(presenter, presentee);
        // The receiver is registered under the "feedDeleted" action, and onReceive checks for that
        // same action.
        if (feedDeletedReceiver == null) {
            feedDeletedReceiver = new FeedDeletedReceiver();
        }
        BroadcastHelper.registerReceiver("feedDeleted", getApplicationContext(), feedDeletedReceiver);
    }

    /**
     * Hides the greet button when the current user is attached to the feed or a relationship
     * already exists for this scene. Otherwise the button keeps its visibility and only its
     * background is chosen.
     */
    private void updateGreetButton(Person sender, Role presentee) {
        Button greetBtn = (Button) findViewById(R.id.btn_greet);
        if (Account.isUserAttachedToFeed(sender, presentee)) {
            greetBtn.setVisibility(View.GONE);
        } else if (Conversations.getInstance().isRelationShipEstablished(sceneId)) {
            greetBtn.setVisibility(View.GONE);
        } else {
            // Uses the first background only when the presentee is bound and its bound person has
            // the presenter's person id; every other case gets the second.
            if (this.presentee.isBound() && TextUtils.equals(presenter.getPersonId(), this.presentee.getBoundPerson().getPersonId())) {
                greetBtn.setBackgroundResource(R.drawable.seduce_btn1);
            } else {
                greetBtn.setBackgroundResource(R.drawable.seduce_btn2);
            }
        }
    }

    protected void initViews() {
        // The page is loaded from bundled assets, and the bridge is set up with this activity as
        // its second argument.
        webView.setFocusable(false);
        webView.loadUrl(getPageUrl());
        webView.setOnLongClickListener(new ConsumeLongClickListener(this));
        webView.initBridge(new NoOpWebViewCallback(this), this);
    }

    protected String getPageUrl() {
        // Protected, so a subclass can point the same activity at another route of the bundled
        // page.
        return "file:///android_asset/dist/index.html#/feedsTimeLine";
    }

    //region Web Handler Registry

    private void registerHandlers() {
        //comment click
        registerCommentHandler();
        // Each handler is keyed by the name the page uses when it calls into native code.
        registerPostLikeHandler();
        registerPresenterPageHandler();
        registerPostShitHandler();
        registerPresenteePageHandler();
        // "postPresentee" and "postSelf" both use a PostClickHandler.
        registerPostPresenteeHandler();
        registerPostSelfHandler();
        registerSchoolDetailHandler();
        registerRecommendDetailHandler();
    }

    private void registerCommentHandler() {
        webView.registerHandler("comment", new CommentClickHandler(this));
    }

    /**
     * Resolves the tapped feed by its index and opens its detail for a result. When the JSON
     * cannot be parsed the feed is null and nothing opens.
     */
    void openFeedDetail(String data) {
        Feed feed = getFeedFromJson(data);
        if (feed != null) {
            Intent intent = new Intent(this, FeedDetailActivity.class);
            intent.putExtra("feed", feed);
            startActivityForResult(intent, REQUEST_FEED_DETAIL);
        }
    }

    private void registerRecommendDetailHandler() {
        webView.registerHandler("showRecomendDetaile", new PhotoClickHandler(this));
    }

    /**
     * Expects a payload such as {"index": 2} and returns item 2 of the loaded list. Malformed JSON
     * or a missing "index" gives null; only JSONException is caught, so an index beyond the loaded
     * items throws from List.get.
     */
    Feed getFeedFromJson(String data) {
        Feed feed = null;
        try {
            JSONObject jsonRequest = new JSONObject(data);
            int position = jsonRequest.getInt("index");
            feed = (Feed) roleFeeds.getItems().get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return feed;
    }

    private void registerPostShitHandler() {
        webView.registerHandler("postShit", new ShitClickHandler(this));
    }

    private void registerPostLikeHandler() {
        webView.registerHandler("postLike", new LikeClickHandler(this));
    }

    private void registerPresenterPageHandler() {
        webView.registerHandler("showPresenterPage", new AvatarClickHandler(this));
    }

    private void registerPresenteePageHandler() {
        webView.registerHandler("showPresenteePage", new PresenteeAvatarClickHandler(this));
    }

    private void registerPostSelfHandler() {
        webView.registerHandler("postSelf", new PostClickHandler(this));
    }

    private void registerPostPresenteeHandler() {
        webView.registerHandler("postPresentee", new PostClickHandler(this));
    }

    /**
     * Authenticated users open SendFeedActivity with the presentee passed as "recommendingRole".
     * UnAuthenticated users are sent to identity verification, and any other account state gets
     * the authentication-required dialog.
     */
    final void sendFeed() {
        if (Account.currentAccount().getState() == Account.AccountState.Authenticated) {
            Intent intent = new Intent(this, SendFeedActivity.class);
            intent.putExtra("recommendingRole", presentee);
            startActivityForResult(intent, REQUEST_SEND_FEED);
        } else if (Account.currentAccount().getState()
                == Account.AccountState.UnAuthenticated) {
            //need to verify identity
            startActivity(new Intent(this, VerifyIdentityActivity.class));
        } else {
            DialogHelper.showAuthenticationRequired(this);
        }
    }

    private void registerSchoolDetailHandler() {
        webView.registerHandler("showSchoolDetail", new SchoolClickHandler(this));
    }

    //endregion

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Assumes the base class has already put at least one item in the menu; item 0 becomes the
        // visible "more" button.
        boolean result = super.onCreateOptionsMenu(menu);
        MenuItem more = menu.getItem(0);
        more.setTitle(R.string.menu_more);
        more.setVisible(true);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the right button is handled here, and the popup is anchored to that view.
        if (id != R.id.right_btn) return super.onOptionsItemSelected(item);
        final View rightView = findViewById(R.id.right_btn);
        showShareMenu(rightView);
        return true;
    }

    private void showShareMenu(View anchorView) {

        // The popup and its labels are built on the first show only, so the unbind choice stays
        // fixed for the rest of this activity's life.
        if (shareMenu == null) {
            // Unbind is offered only when the current user is the presenter or the presentee, the
            // presentee is bound, and the bound person's account id differs from the presenter's.
            // If the ids match, only share is offered.
            if ((Account.isPersonCurrentUser(presenter) || Account.isUserPresentee(presentee)) && presentee.isBound()) {
                if (presenter.getAccountId() != presentee.getBoundPerson().getAccountId()) {
                    menuItems = new ArrayList<>(2);
                    menuItems.add(getString(R.string.menu_share));
                    menuItems.add(getString(R.string.menu_unbound));
                } else {
                    menuItems = new ArrayList<>(1);
                    menuItems.add(getString(R.string.menu_share));
                }
            } else {
                menuItems = new ArrayList<>(1);
                menuItems.add(getString(R.string.menu_share));
            }
            shareMenu = new ItemPickerPopup<>(this, menuItems);
            shareMenu.setItemSelectListener(this);

        }

        shareMenu.showAsDropDown(anchorView);

    }

    public void handleMenuAction(String item) {
        // Index 0 shares and index 1 asks to unbind; a label not in the list gives -1 and does
        // nothing.
        int index = menuItems.indexOf(item);
        if (index == 0) {
            com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "a2b_share_click");
            share();
        } else if (index == 1) {
            confirmUnbound();
        }
    }

    private void share() {
        // When the list holds a blocked feed, a confirm dialog comes first. Its message names the
        // bound person's nickname if the presentee is bound, and the role nickname if not.
        if (roleFeeds.hasBlockedFeed()) {
            DialogHelper.showConfirmDialogWithText(this, presentee.isBound() ? String.format(getString(R.string.hint_timeline_has_block_feed), presentee.getBoundPerson().getNickname()) : String.format(getString(R.string
                    .hint_timeline_has_block_feed), presentee.getRoleNickname()), getString(R.string.btn_go_on_share), getString(android.R.string.cancel), new TimelineConfirmClickListener(this));
        } else {
            shareTimeline();
        }
    }

    final void shareTimeline() {
        // For example, scene 42 gives the API base followed by "scenes/42/share/".
        StringBuilder shareUrl = ApiConfig.getApiUrlBuilder(false).append("scenes/").append(sceneId).append("/share/");
        // The share thumbnail is the first feed's image, or the presenter's avatar when no feeds
        // are loaded.
        String avatarUrl = roleFeeds.getItems().size() > 0 ? ((Feed) roleFeeds.getItems().get(0)).getImgUrl() : presenter.getAvatarUrl();
        ShareHelper.shareToAll(this, shareUrl.toString(), avatarUrl, presenter.getNickname(), presentee.getRoleNickname(), "scene", sceneId);
    }

    private void confirmUnbound() {
        DialogHelper.showConfirmDialogWithText(this, getString(R.string.timeline_unbound_confirm), getString(R.string.btn_unbound), getString(android.R.string.cancel), new UnbindDialogClickListener(this));
    }

    final void unbindRole() {
        // Needs a bound presentee; the unbind choice only appears in showShareMenu when that
        // holds.
        presentee.unBoundRole(this.getApplicationContext(), presentee.getBoundPerson().getAccountId(), new UnbindCallback(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. After a detail screen the page is refreshed even when no
        // edited feed came back.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_FEED_DETAIL:
                    Feed feed = (Feed) data.getSerializableExtra("returnedFeed");
                    if (feed != null) {
                        roleFeeds.replaceFeed(feed);
                    }
                    pushInitData();
                    break;

                case REQUEST_SEND_FEED:
                    finish();
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the presentee again from the intent under "presentee", the same key as
     * EXTRA_PRESENTEE. Greet.doSeduced is called before the chat opens, and the greet of an
     * existing scene conversation is reused over a new one built from the role.
     */
    public void onGreetClick(View v) {
        com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "a2b_chat_click");
        if (Account.currentAccount().getState() == Account.AccountState.Authenticated) {
            Role presentee = (Role) getIntent().getSerializableExtra("presentee");
            Greet.doSeduced(getApplicationContext(), sceneId, null);
            Conversation conversation = Conversations.getInstance().getConversationBySceneId(sceneId);

            Greet greet;
            if (conversation == null) {
                greet = Greet.getGreetWithRole(presentee, null);
            } else {
                greet = conversation.getGreet();
            }
            Intent intent = new Intent(this, ChatActivity_.class);
            intent.putExtra("greet", greet);
            startActivity(intent);
        } else if (Account.currentAccount().getState()
                == Account.AccountState.UnAuthenticated) {
            //need to verify identity
            startActivity(new Intent(this, VerifyIdentityActivity.class));
        } else {
            DialogHelper.showAuthenticationRequired(this);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // A pull down reloads from the start and a pull up fetches the next page; both report to
        // onResultReceived.
        roleFeeds.reloadItems(this, this);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        roleFeeds.loadMoreItems(this, this);
    }

    @Override
    public void onResultReceived(JRError error, Object data) {
        // A List result is a page load: the page is refreshed and, once no more items remain, only
        // pull-down stays enabled. Any other successful result just shows a success toast. An
        // error ends the refresh spinner so the view does not stay stuck loading.
        if (!handleError(error)) {
            if (data instanceof List) {
                pushInitData();
                if (!roleFeeds.isHasMoreItems()) {
                    pullToRefreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }

                pullToRefreshWebView.onRefreshComplete();
            } else {
                Toast.makeText(getApplicationContext(), R.string.success, Toast.LENGTH_SHORT).show();
            }
        } else {
            pullToRefreshWebView.onRefreshComplete();
        }
    }

    private void pushInitData() {
        // Feeds go before the header, each to its own page handler.
        webView.callHandler("feedsInit", roleFeeds.getFeedsInitJson());
        webView.callHandler("headInit", roleFeeds.getHeadInitJson());
    }

    private boolean handleError(JRError error) {
        if (error != null) {
            // The error HUD stays up for 3000 ms.
            ProgressHud.showError(getApplicationContext(), error.getReason(getApplicationContext()), 3000);
            return true;
        }
        return false;
    }

    class FeedDeletedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads through the activity's callback, so the reloaded list reaches the page the
            // same way as a pull-down.
            if (TextUtils.equals(intent.getAction(), "feedDeleted")) {
                roleFeeds.reloadItems(getApplicationContext(), FeedsTimeLineActivity.this);
            }
        }
    }
}
