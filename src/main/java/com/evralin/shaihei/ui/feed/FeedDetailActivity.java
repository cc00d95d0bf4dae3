/*
 * Hosts the detail screen for one feed: the feed card sits as the list header above its comments,
 * and a bottom input bar sends new comments or replies, with an emoji panel in place of the soft
 * keyboard. The feed arrives as a serialized intent extra, is refreshed through asynchronous
 * callbacks, and is handed back with RESULT_OK whenever the activity finishes. The field
 * replyingComment switches the input bar between commenting on the feed and replying to a comment.
 * The emoji fragment and the soft keyboard are kept mutually exclusive by the show/hide helpers,
 * and the "more" popup offers actions chosen by how the current user relates to the feed.
 */
package com.evralin.shaihei.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.evralin.customcomponents.ProgressHud;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.Accuse;
import com.evralin.shaihei.models.Comment;
import com.evralin.shaihei.models.Conversation;
import com.evralin.shaihei.models.Feed;
import com.evralin.shaihei.models.Greet;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.Role;
import com.evralin.shaihei.models.collectors.Conversations;
import com.evralin.shaihei.ui.BaseNormalActivity;
import com.evralin.shaihei.ui.ItemPickerPopup;
import com.evralin.shaihei.ui.account.VerifyIdentityActivity;
import com.evralin.shaihei.ui.adapter.CommentListAdapter;
import com.evralin.shaihei.ui.chat.ChatActivity_;
import com.evralin.shaihei.ui.personal.AccuseActivity2_;
import com.evralin.shaihei.ui.personal.ImagePopup;
import com.evralin.shaihei.util.ApiConfig;
import com.evralin.shaihei.util.DialogHelper;
import com.evralin.shaihei.util.ShareHelper;
import com.evralin.shaihei.view.FeedItemView;

import java.util.ArrayList;

/**
 * Acts as the listener for nearly every widget on the screen, so one instance wires list clicks,
 * editor actions, refresh gestures, emoji input, popup selection and feed-card buttons back to the
 * shared fields below.
 */
public class FeedDetailActivity extends BaseNormalActivity implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, TextView.OnEditorActionListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        ItemPickerPopup.ItemSelectListener<FeedDetailActivity.MenuAction>, FeedItemView.OnComponentClickListener {

    public static final String FEED_EXTRA = "feed";
    public static final String RETURNED_FEED_EXTRA = "returnedFeed";
  
    /**
     * Read from the intent in onCreate and never null-checked afterwards, so launching without
     * FEED_EXTRA fails on first use.
     */
    Feed feed;

    private ImageButton addFaceButton;

    private EmojiconEditText commentEdit;

    PullToRefreshListView commentList;

    CommentListAdapter commentAdapter;

    private FeedItemView feedItemView;
    Fragment emojiFragment;
    /**
     * Built lazily on the first "more" tap and then reused for the rest of this activity's life.
     */
    private ArrayList<MenuAction> moreMenuItems;

    /**
     * Created on the first loading request and then re-shown instead of recreated.
     */
    ProgressHud loadingDialog;

    /**
     * Actions offered by the "more" popup; toString returns the label, so the enum value prints as
     * its display text.
     */
    public static enum MenuAction {
        Accuse("举报"),
        Share("分享"), Delete("删除"), Block("屏蔽"), Show("取消屏蔽"),Greet("勾搭");

        String label;

        MenuAction(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_detail);
        // Must precede init and initFeedInfo, which both use feed.
        feed = (Feed) getIntent().getSerializableExtra(FEED_EXTRA);
        init();
        initFeedInfo(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing focus here stops the comment box from holding focus when the screen returns to
        // the foreground.
        commentEdit.clearFocus();
    }

    /**
     * Wires the views in order: the feed card is added as a list header before the adapter is set,
     * and the emoji fragment is hidden at once so the screen opens with the panel closed.
     */
    private void init() {
        addFaceButton = (ImageButton) findViewById(R.id.add_face_btn);
        commentEdit = (EmojiconEditText) findViewById(R.id.edit_comment);
        commentEdit.setOnEditorActionListener(this);
        commentEdit.setOnTouchListener(this);

        commentList = (PullToRefreshListView) findViewById(R.id.comment_list);
        feedItemView = new FeedItemView(getApplicationContext(), true);
        setListener();
        // Because the card is a header, list positions include header rows, so click handlers read
        // items through the list's own adapter and must tolerate null.
        commentList.getRefreshableView().addHeaderView(feedItemView);
        commentList.setOnItemClickListener(this);
        commentList.getRefreshableView().setOnItemLongClickListener(this);
        commentList.setOnRefreshListener(this);
        // The adapter starts with no comments; they are filled in by the callbacks from the feed
        // refresh and from paging.
        commentAdapter = new CommentListAdapter(this, null);
        commentList.setAdapter(commentAdapter);
        emojiFragment = getSupportFragmentManager().findFragmentById(R.id.emoji_input);
        hideEmojiPanel();
    }

    private void setListener() {
        feedItemView.setOnComponentClickCallback(this);
        feedItemView.getCommentView().setOnClickListener(this);
        feedItemView.getFeedImageView().setOnClickListener(this);
    }

    final void bindFeed() {
        feedItemView.bindFeed(feed);
    }

    /**
     * Starts an asynchronous reload of the feed and its comments; isLoading is true only for the
     * first load, and pull-to-refresh passes false so the list's own indicator is shown instead of
     * the HUD.
     */
    private void initFeedInfo(boolean isLoading) {
        if (isLoading) {
            if (loadingDialog == null) {
                loadingDialog = ProgressHud.showSimpleHud(this, getString(R.string.loading));
            } else {
                loadingDialog.show();
            }
        }

        FeedDetailCallback callback = new FeedDetailCallback(this);
        feed.updateFeedInfo(getApplicationContext(), callback);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean flag =  super.onCreateOptionsMenu(menu);
        // Assumes the base class has already put at least one item in the menu; that first item is
        // reused as the "more" button.
        MenuItem menuItem = menu.getItem(0);
        menuItem.setTitle(R.string.menu_more);
        menuItem.setVisible(true);
        return flag;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The "more" popup is anchored to the view with the same id as the menu item.
        if (item.getItemId() == R.id.right_btn) {
            onMoreClick(findViewById(R.id.right_btn));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onMoreClick(View v) {
        if (moreMenuItems == null) {
            moreMenuItems = buildMoreMenuItems();
        }

        ItemPickerPopup<MenuAction> moreMenu = new ItemPickerPopup<MenuAction>(getApplicationContext(), moreMenuItems);
        moreMenu.setItemSelectListener(this);
        moreMenu.showAsDropDown(v);
    }

    /**
     * Share is always first; the rest depends on the viewer. The presenter gets Delete; the
     * presentee gets Block or Show according to current visibility; anyone else gets Accuse, plus
     * Greet only when no relationship exists for the feed's scene id.
     */
    private ArrayList<MenuAction> buildMoreMenuItems() {
        ArrayList<MenuAction> moreList = new ArrayList<MenuAction>();
        moreList.add(MenuAction.Share);
        if (Account.isPersonCurrentUser(feed.getPresenter())) {
            moreList.add(MenuAction.Delete);
        } else if (Account.isUserPresentee(feed.getPresentee())) {
            if (feed.isFeedVisible()) {
                moreList.add(MenuAction.Block);
            } else {
                moreList.add(MenuAction.Show);
            }
        } else {
            moreList.add(MenuAction.Accuse);
            if((!Conversations.getInstance().isRelationShipEstablished(feed.getSceneId()))){
                moreList.add(MenuAction.Greet);
            }
        }

        return moreList;
    }

    /**
     * Share and Greet act immediately, Accuse opens a report screen, and Delete, Block and Show
     * only open a confirm dialog whose listener holds this activity.
     */
    @Override
    public void onItemSelected(MenuAction action) {
        switch (action) {
            case Share:
                com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "feedDetail_share_click");
                shareFeed();
                break;
            case Accuse:
                com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "feedDetail_acuse_click");
                Intent accuseIntent = new Intent(this, AccuseActivity2_.class);
                accuseIntent.putExtra("accuseType", Accuse.AccuseType.AccuseFeed);
                accuseIntent.putExtra("accusedFeedId", feed.getId());
                startActivity(accuseIntent);
                break;
            case Delete:
                DialogHelper.showConfirmDialog(this, R.string.delete_feed_confirm, R.string.btn_do_delete_feed, android.R.string.cancel, new ConfirmDialogClickListener(this));
                break;
            case Block:
                DialogHelper.showConfirmDialog(this, R.string.block_feed_confirm, R.string.btn_do_block_feed, android.R.string.cancel, new HiddenDialogClickListener(this));
                break;
            case Show:
                DialogHelper.showConfirmDialog(this, R.string.confirm_show_feed, R.string.btn_confirm_show, R.string.btn_cancel_show_feed, new CancelHiddenDialogClickListener(this));
                break;
            case Greet:
                startGreet();
                break;
            default:
                break;
        }
    }

    /**
     * Each of these three starts a blank progress HUD and passes it to its callback along with
     * this activity, so the request in flight keeps the HUD to dismiss later.
     */
    final void deleteFeed() {
        ProgressHud havingDialog = ProgressHud.showSimpleHud(this, "");
        feed.remove(getApplicationContext(), new DeleteFeedCallback(this, havingDialog));
    }

    final void hideFeed() {
        ProgressHud havingDialog = ProgressHud.showSimpleHud(this, "");
        feed.setFeedInvisible(getApplicationContext(), new HideFeedCallback(this, havingDialog));
    }

    final void showFeed() {
        ProgressHud havingDialog = ProgressHud.showSimpleHud(this, "");
        feed.setFeedVisible(getApplicationContext(), new ShowFeedCallback(this, havingDialog));
    }

    /**
     * Hidden feeds cannot be shared: the presenter and the presentee each get their own alert, and
     * any other viewer gets no feedback at all. Visible feeds share a link of the form <api
     * base>feeds/<id>/share/ along with the image and both nicknames.
     */
    private void shareFeed() {
        if (!feed.isFeedVisible()) {
            if (Account.isPersonCurrentUser(feed.getPresenter())) {
                DialogHelper.showAlert(this, R.string.not_allow_presenter_to_share, android.R.string.ok, null);
            } else if (Account.isUserPresentee(feed.getPresentee())) {
                DialogHelper.showAlert(this, R.string.not_allow_presentee_to_share, android.R.string.ok, null);
            }
        } else {
            ShareHelper.shareToAll(FeedDetailActivity.this,
                        ApiConfig.getApiUrlBuilder(false).append("feeds/").append(feed.getId())
                                .append("/share/").toString(), feed.getImgUrl(),
                        feed.getPresenter().getNickname(), feed.getPresentee().getRoleNickname(),"feed",feed.getId());
            }

    }

    /**
     * Toggles input mode: opening the panel closes the keyboard, and closing it brings the
     * keyboard back.
     */
    public void onAddFaceClick(View view) {
        if (emojiFragment.isHidden()) {
            showEmojiPanel();
        } else {
            hideEmojiPanel();
            showSoftInput();
        }
    }

    /**
     * The keyboard is dismissed first and the fragment is shown through a timer built with two 200
     * values rather than in the same step, so the panel and the keyboard are not on screen
     * together.
     */
    private void showEmojiPanel() {
        hideSoftInput();
        addFaceButton.setSelected(true);
        DelayedFragmentCommitTimer timer = new DelayedFragmentCommitTimer(this, 200, 200);
        timer.start();
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
    }

    private void hideEmojiPanel() {
        addFaceButton.setSelected(false);
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.hide(emojiFragment).commit();
    }

    /**
     * Returns true for every action, so the editor's default handling never runs, even for actions
     * other than Send.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId==EditorInfo.IME_ACTION_SEND) {
            sendComment();
        }
        return true;
    }

    public void onSendText(View view) {
        sendComment();
    }

    /**
     * The reply target decides the route: with no target the text goes to the feed as a new
     * comment, otherwise it is sent as a reply to the chosen comment. The text is not checked for
     * being empty here.
     */
    private void sendComment() {
        com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "feedDetail_commentSend");
        if (replyingComment == null) {
            String commentContent = commentEdit.getText().toString();
            addComment(commentContent);
        } else {
            String commentContent = commentEdit.getText().toString();
            replyComment(commentContent);
        }
    }

    private void addComment(String commentContent) {
        ProgressHud havingDialog = ProgressHud.showSimpleHud(this, "");
        Context context = this;
        feed.addComment(commentContent, context, new CommentResultCallback(this, havingDialog));
    }

    /**
     * Error code -6 gets a modal alert that must be dismissed, and any other error gets a HUD
     * lasting 3 * 1000 = 3000 ms. The input is reset and the comment handed to the adapter in both
     * cases, so the adapter receives whatever comment the callback supplies, even after an error.
     */
    void handleCommentResult(JRError error, Comment comment) {
        if (error != null) {
            if (error.getCode() != -6) {
                ProgressHud.showError(this, error.getReason(getApplicationContext()), 3 * 1000);
            } else {
                DialogHelper.showAlertWithText(this, error.getReason(getApplicationContext()), this.getString(android.R.string.ok), null);
            }
        }

        commentEdit.setText("");
        commentEdit.setHint("");
        commentAdapter.addComment(comment);
        scrollToBottom();
        hideSoftInput();
        // Rebinding refreshes the header card, for example its comment count, from the updated
        // feed.
        feedItemView.bindFeed(feed);
    }

    private void scrollToBottom() {
        // Posting defers the scroll until after the list has laid out the newly added row.
        commentList.post(new ScrollToBottomRunnable(this));
    }

    private void replyComment(String commentContent) {
        replyingComment.reply(commentContent, feed.getId(), this, new CommentCallback(this));
    }

    /**
     * Tapping the card's comment button always cancels any reply target, so the next send becomes
     * a plain comment on the feed.
     */
    public void onCommentClick(View view) {
        ShareHelper.logEvent(getApplicationContext(), "feed_comment_click", null, null, "detail");
        replyingComment = null;
        clearReplyHint();
        commentEdit.requestFocus();
        showSoftInput();
    }

    /**
     * Builds a soft-keyboard DEL key event and dispatches it to the edit box, so deletion runs
     * through the editor's normal key handling at the cursor.
     */
    @Override
    public void onEmojiconBackspaceClicked(View v) {
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        commentEdit.dispatchKeyEvent(event);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        if (emojicon != null) {
            commentEdit.append(emojicon.getEmoji());
        }
    }

    /**
     * Every exit that goes through finish, including the default back action, returns RESULT_OK
     * with the possibly updated feed; prepareToSerialize runs before the feed is put into the
     * intent.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        feed.prepareToSerialize();
        intent.putExtra(FeedDetailActivity.RETURNED_FEED_EXTRA, feed);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Attached to the comment box: while the emoji panel is hidden, returning false lets the box
     * handle the touch normally; while it is shown, the touch is consumed, the panel closes and
     * the keyboard opens.
     */
    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "feedDetail_comment_click");
        if(emojiFragment.isHidden()){
            return false;
        }else{
            hideEmojiPanel();
            commentEdit.requestFocus();
            showSoftInput();
            return true;
        }
    }

    private void showSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(commentEdit, 0);
    }

    /**
     * Non-null while the user is replying to a comment; set by tapping a comment row and cleared
     * by tapping again or by the card's comment button.
     */
    private Comment replyingComment;

    /**
     * Acts as a toggle: any row tap while a reply is pending cancels it, and otherwise the tapped
     * row becomes the target. A null item, such as a header row, leaves the screen in comment
     * mode.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long view1) {
        if (replyingComment != null) {
            hideSoftInput();
            clearReplyHint();
            replyingComment = null;

        } else {
            com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "feedDetail_commendrepry_click");
            replyingComment = (Comment) adapterView.getAdapter().getItem(index);
            if (replyingComment != null) {
                commentEdit.requestFocus();
                // The reply_hint resource is used as a format string with the sender's nickname as
                // its argument.
                String reply = String.format(this.getResources().getString(R.string.reply_hint), replyingComment.getSender().getNickname());
                commentEdit.setHint(reply);
                if (!emojiFragment.isHidden()) {
                    // Closes the emoji panel through the toggle, which also requests the keyboard.
                    onAddFaceClick(addFaceButton);
                }

                showSoftInput();
                //scroll the comment to above keyboard
                commentList.postDelayed(new ScrollToPositionTask(this, index), 200);
            }
        }
    }

    private void clearReplyHint() {
        commentEdit.setHint("");
    }

    /**
     * Handles the card's image and comment views; any id other than the image's is treated as a
     * comment tap.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (feedItemView.getFeedImageView().getId() == id) {
            // addFaceButton only serves as the anchor view for showing the popup.
            new ImagePopup(FeedDetailActivity.this, feed.getImgUrl(), true).show(addFaceButton);
        } else {
            onCommentClick(view);
        }
    }

    /**
     * Does nothing if the user is not logged in. Authenticated users get Greet.doSeduced for the
     * feed's scene, then open chat with the existing conversation's greet, or with a new greet
     * tied to this feed when there is none. UnAuthenticated users go to identity verification, and
     * any other state gets an authentication-required dialog.
     */
    private void startGreet() {
        com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "feedDetail_chat_click");
        if (Account.isLogin()) {
            if (Account.currentAccount().getState() == Account.AccountState.Authenticated) {
                Role presentee = feed.getPresentee();
                Greet.doSeduced(getApplicationContext(), feed.getSceneId(), null);
                Greet greet = null;
                Conversation conversation = Conversations.getInstance().getConversationBySceneId(presentee.getSceneId());
                if (conversation == null) {
                    greet = Greet.getGreetWithRole(presentee, null);
                    greet.setAttachFeedid( feed.getId());
                } else {
                    greet = conversation.getGreet();
                }

                Intent intent = new Intent(this, ChatActivity_.class);
                intent.putExtra("greet", greet);
                startActivity(intent);
            } else {
                if (Account.currentAccount().getState() == Account.AccountState.UnAuthenticated) {
                    startActivity(new Intent(this, VerifyIdentityActivity.class));
                } else {
                    DialogHelper.showAuthenticationRequired(this);
                }
            }
        }
    }



    /**
     * Returns true whenever a comment was found, so a long press never also fires the row click
     * that would enter reply mode.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long view1) {
        com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "feedDetail_delete_click");
        Comment comment = (Comment) adapterView.getAdapter().getItem(index);
        if (comment == null) {
            return false;
        }

        // Only the comment's own sender may delete it; anyone else gets a toast and no dialog.
        if (comment.getSender().getAccountId() != Account.currentAccount().getPerson().getAccountId()) {
            Toast.makeText(getApplicationContext(), R.string.not_allow_to_delete_comment, Toast.LENGTH_SHORT).show();
            return true;
        }

        confirmDeleteComment(comment);

        return true;
    }

    private void confirmDeleteComment(Comment comment) {
        DeleteCommentClickListener clickListener = new DeleteCommentClickListener(this, comment);
        DialogHelper.showConfirmDialog(this, R.string.delete_comment_confirm, android.R.string.ok, android.R.string.cancel, clickListener);
    }

    /**
     * Pull-down reloads both the feed and its comments without the blocking HUD.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // refresh feed & comment
        initFeedInfo(false);
    }

    /**
     * Pull-up asks the feed's comment collector for the next page; this mode is enabled only while
     * updateRefreshMode finds more items.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // load more comment
        feed.getFeedCommentsCollector().loadMoreItems(getApplicationContext(), new CommentsLoadCallback(this));
    }

    /**
     * BOTH is set only when a comment collector exists and reports more items; in every other case
     * only pull-down stays active, so pull-up never runs without a collector.
     */
    final void updateRefreshMode() {
        if (feed.getFeedCommentsCollector() == null) {
            commentList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            if (!feed.getFeedCommentsCollector().isHasMoreItems()) {
                commentList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                commentList.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
    }

    /**
     * Card button handlers that only log an analytics event with the "detail" source; any other
     * effect of these buttons happens elsewhere.
     */
    @Override
    public void onShitClick(View v) {
        ShareHelper.logEvent(getApplicationContext(), "feed_shit_click", null, null, "detail");
    }

    @Override
    public void onLikeClick(View v) {
        ShareHelper.logEvent(getApplicationContext(), "feed_like_click", null, null, "detail");
    }

}
