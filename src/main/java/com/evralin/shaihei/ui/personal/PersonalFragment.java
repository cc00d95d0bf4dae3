/*
 * Shows a profile page for a person or for a role that is not bound to a person. resolveArguments
 * decides during onCreate which of person, role and isOwnPage apply, and no arguments means the
 * signed-in account's own page. onCreateView keeps one root view across view recreation, and
 * onResume builds the adapters and header while the role list is still empty. Two header tabs swap
 * one ListView between the role list and the info list. On the own page, AccountEventReceiver is
 * registered in onCreate and unregistered in onDestroy, and it reloads roles, rebinds the header
 * or refreshes the info adapter when account broadcasts arrive.
 */
package com.evralin.shaihei.ui.personal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evralin.shaihei.R;
import com.evralin.shaihei.ui.adapter.RoleListAdapter;
import com.evralin.shaihei.util.BroadcastHelper;
import com.evralin.shaihei.util.DialogHelper;
import com.evralin.shaihei.util.ImageUtils;
import com.evralin.shaihei.util.InviteMarks;
import com.evralin.shaihei.util.UpdateHelper;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.Counter;
import com.evralin.shaihei.models.Feed;
import com.evralin.shaihei.models.Person;
import com.evralin.shaihei.models.Role;
import com.evralin.shaihei.models.collectors.RelatedRoles;
import com.evralin.shaihei.ui.account.SettingsActivity_;
import com.evralin.shaihei.ui.account.UserInfoActivity_;
import com.evralin.shaihei.ui.bind.InviteActivity;
import com.evralin.shaihei.ui.feed.FeedsTimeLineActivity;
import com.evralin.shaihei.view.RoleView;

import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;

/**
 * 我的
 */
@EFragment
public class PersonalFragment extends Fragment implements View.OnClickListener,
    RoleListAdapter.RoleListAdapterListener, com.nostra13.universalimageloader.core.listener.ImageLoadingListener {

    /**
     * Bundle keys for the two factories; each factory puts exactly one of them, and
     * resolveArguments reads PERSON_ARG first and falls back to ROLE_ARG.
     */
    public static final String PERSON_ARG = "person";
    public static final String ROLE_ARG = "role";

    /**
     * Request code that onActivityResult matches to recognise the result of the InviteActivity
     * launched in onInviteClicked.
     */
    private static final int REQUEST_INVITE_ROLE = 2457;
    public static final int REQUEST_CODE_UNUSED = 124;

    /**
     * Single list for both tabs: the header is added once, and its adapter is switched between
     * roleAdapter and infoAdapter by showRelatedFeeds and showBasicInfo.
     */
    ListView roleListView;
    RoleListAdapter roleAdapter;
    PersonalInfoAdapter infoAdapter;
    /**
     * Null only on a page for a role with no bound person; role is then set instead, and the many
     * person-only paths check for null.
     */
    Person person;
    TextView followButton;

    /**
     * Kept for the fragment's lifetime so the header and adapters survive view recreation;
     * onCreateView detaches it from its old parent before returning it again.
     */
    private View rootView;
    private ImageView blurBgView;
    private ImageView authStatusView;
    private RoleView avatarView;
    private TextView nicknameView;
    private TextView roleNicknamesView;
    private ImageView qrCodeView;
    private TextView basicInfoTab;
    private TextView relatedFeedsTab;

    /**
     * True with no arguments, or when the given person's account id equals the current account's.
     * It controls receiver registration, the menu, the edit/follow button label, the QR view and
     * where openSettings goes.
     */
    private boolean isOwnPage;
    /**
     * Created once; the null check in setupAdapters keeps a second header from being added when
     * adapters are rebuilt, as on loginStateChanged.
     */
    private View headerView;
    /**
     * Row index saved in onInviteClicked and read back when the invite result arrives, so it must
     * still name the same row in roleAdapter.
     */
    private int pendingRolePosition;
    private AccountEventReceiver accountReceiver;
    /**
     * Built on the first QR click with the person id of that moment and then reused.
     */
    private QrCodePopup qrDialog;
    private Role role;
    /**
     * Set only in the person branch of setupAdapters and keyed by account id; reloadRelatedRoles,
     * addFeedToRole and the deletedARole branch depend on it.
     */
    private RelatedRoles relatedRoles;
    /**
     * Exists only on the own page once the options menu is built, so onResume checks it for null.
     */
    private View redDotView;

    /**
     * Returns the PersonalFragment_ subclass, because that class attaches the role item-click
     * listener to the list.
     */
    public static Fragment newInstance(Person person) {
        PersonalFragment_ fragment = new PersonalFragment_();
        Bundle args = new Bundle();
        args.putSerializable(PERSON_ARG, person);
        fragment.setArguments(args);
        return fragment;
    }

    public static Fragment newInstance(Role role) {
        PersonalFragment_ fragment = new PersonalFragment_();
        Bundle args = new Bundle();
        args.putSerializable(ROLE_ARG, role);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 设置adapter
     */
    protected void setupAdapters() {
        // Role page: the list holds just this role, the adapter gets a null person id, and no
        // listener is set, so invite clicks are not routed here.
        if (person == null) {
            roleAdapter = new RoleListAdapter(getActivity(), new ArrayList<Role>(),
                isOwnPage, null);
            roleAdapter.add(role);
            infoAdapter = new PersonalInfoAdapter(getActivity(), role);
        } else {
            // Person page: the adapter is built over relatedRoles.getShownItems(), and
            // RoleListCallback fills the roles asynchronously after reloadRelatedRoles.
            relatedRoles = new RelatedRoles(person.getAccountId());
            roleAdapter = new RoleListAdapter(getActivity(), relatedRoles.getShownItems(),
                isOwnPage, person.getPersonId());
            reloadRelatedRoles();
            infoAdapter = new PersonalInfoAdapter(getActivity(), person, isOwnPage);
            // Only the owner receives invite callbacks; onDestroy clears this listener again.
            if (isOwnPage) {
                roleAdapter.setListener(this);
            }
        }
        if (headerView == null) {
            headerView = createHeaderView();
            roleListView.addHeaderView(headerView);
        }
        // Related feeds is the starting tab. Its adapter was just rebuilt, so it is set again.
        relatedFeedsTab.setSelected(false);
        showRelatedFeeds();
    }

    /**
     * Needs relatedRoles, so it is valid only after setupAdapters has taken the person branch; the
     * callback holds this fragment.
     */
    private void reloadRelatedRoles() {
        relatedRoles.reloadItems(getActivity().getApplicationContext(),
            new RoleListCallback(this));
    }

    /**
     * The own page relies on the current account's Person, which broadcasts keep current, so only
     * another person's info is fetched. It runs from resolveArguments during onCreate.
     */
    private void loadPersonInfo() {
        if (person != null && !isOwnPage) {
            Person.getInfo(person.getPersonId(), getActivity(), new PersonalInfoCallback(this));
        }
    }

    /**
     * Inflates with roleListView as parent only for layout params; attachToRoot is false because
     * addHeaderView attaches it. The avatar's image-load listener leads to onLoadingComplete,
     * which blurs the avatar into the background. All five clickable views route to onClick.
     */
    protected View createHeaderView() {
        final View headerView = getLayoutInflater(null).inflate(R.layout.header_user, roleListView,
            false);
        blurBgView = (ImageView) headerView.findViewById(R.id.blur_img_bg);
        authStatusView = (ImageView) headerView.findViewById(R.id.authenticated_status);
        avatarView = (RoleView) headerView.findViewById(R.id.image_avatar);
        avatarView.setOnImageLoadListener(PersonalFragment.this);
        nicknameView = (TextView) headerView.findViewById(R.id.user_nickname);
        followButton = (TextView) headerView.findViewById(R.id.btn_follow_userid);
        qrCodeView = (ImageView) headerView.findViewById(R.id.qrcode);
        roleNicknamesView = (TextView) headerView.findViewById(R.id.role_nicknames);
        basicInfoTab = (TextView) headerView.findViewById(R.id.basic_info);
        relatedFeedsTab = (TextView) headerView.findViewById(R.id.related_feeds);
        avatarView.setOnClickListener(PersonalFragment.this);
        followButton.setOnClickListener(PersonalFragment.this);
        qrCodeView.setOnClickListener(PersonalFragment.this);
        basicInfoTab.setOnClickListener(PersonalFragment.this);
        relatedFeedsTab.setOnClickListener(PersonalFragment.this);
        if (person == null) {
            bindRoleHeader();
        } else {
            bindHeader();
        }
        return headerView;
    }

    final void bindHeader() {
        // Selected state marks an authenticated account; the drawable state is defined in the
        // layout.
        if (person.getAccountState() == Account.AccountState.Authenticated) {
            authStatusView.setSelected(true);
        } else {
            authStatusView.setSelected(false);
        }
        avatarView.setAvatar(person.getAvatarUrl(), 0);
        avatarView.setImageAvatarStub(R.drawable.mandefault);
        avatarView.setFlag(person.isMale());
        nicknameView.setText(person.getNickname());
        // On the own page the follow button becomes an edit-info button and the QR view stays
        // visible; on other pages the follow state is bound and QR is hidden.
        if (isOwnPage) {
            followButton.setText(R.string.btn_edit_info);
        } else {
            bindFollowState();
            qrCodeView.setVisibility(View.GONE);
        }

        // Joins nicknames with "、", so ["A","B","C"] gives "A、B、C" for the txt_role_names pattern.
        // With a null or empty array the string stays empty and the view keeps its previous text.
        String roleNames = "";
        String[] roleNicknames = person.getNicknames();
        if (roleNicknames != null && roleNicknames.length > 0) {
            for (int i = 0; i < roleNicknames.length; i++) {
                roleNames += roleNicknames[i];
                if (i != roleNicknames.length - 1) {
                    roleNames += "、";
                }
            }
        }
        if (!TextUtils.isEmpty(roleNames)) {
            roleNicknamesView.setText(String.format(getString(R.string.txt_role_names), roleNames));
        }
    }

    /**
     * Label and selected state both mirror isSubscribed, so the button shows cancel-follow and is
     * selected while subscribed.
     */
    final void bindFollowState() {
        if (!person.isSubscribed()) {
            followButton.setText(R.string.btn_follow);
            followButton.setSelected(false);
        } else {
            followButton.setText(R.string.btn_cancel_follow);
            followButton.setSelected(true);
        }

    }

    /**
     * Role page: the background is a gender drawable and the avatar stub is the role's default
     * colour. The follow button is INVISIBLE, keeping its space, while the auth and QR views are
     * GONE.
     */
    private void bindRoleHeader() {
        if (role.isMale()) {
            blurBgView.setImageResource(R.drawable.manbackground);
        } else {
            blurBgView.setImageResource(R.drawable.womanbackground);
        }
        authStatusView.setVisibility(View.GONE);
        int avatarStub = role.getDefaultColor(getActivity());
        avatarView.setAvatar(role.getRoleAvatar(), avatarStub);
        avatarView.setFlag(role.isMale());
        qrCodeView.setVisibility(View.GONE);
        nicknameView.setText(role.getRoleNickname());
        followButton.setVisibility(View.INVISIBLE);
    }

    public PersonalFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        // Must precede registerReceiver, because registration depends on isOwnPage being resolved.
        resolveArguments(args);
        registerReceiver();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Assumes the host menu has at least one item. Only the own page makes it visible and
        // gives it a custom action view with an update red dot; taps on that view go to
        // PersonalRefreshClickListener, not onOptionsItemSelected.
        final MenuItem menuItem = menu.getItem(0);

        if (isOwnPage) {
            menuItem.setVisible(true);
            final View view = getLayoutInflater(null).inflate(R.layout.personal_menu_item, null);
            redDotView = view.findViewById(R.id.red_dot);
            if (UpdateHelper.hasNewDownload(getActivity())) {
                redDotView.setVisibility(View.VISIBLE);
            }
            view.setOnClickListener(new PersonalRefreshClickListener(this));
            menuItem.setActionView(view);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.right_btn) {
            openSettings();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    void openSettings() {
        // The same menu id opens SettingsActivity_ on the own page and AccuseActivity2_ on anyone
        // else's.
        if (isOwnPage) {
            startActivity(new Intent(getActivity(), SettingsActivity_.class));
        } else {
            startActivity(new Intent(getActivity(), AccuseActivity2_.class));
        }
    }

    /**
     * A null bundle means the own page. Otherwise the person argument wins, and a role argument is
     * replaced by its bound person when bound; the role is assumed non-null when no person was
     * passed. If the account ids match (for example both 42), the page becomes the own page and
     * the current account's Person is used. loadPersonInfo then fetches only for other people.
     */
    private void resolveArguments(Bundle args) {
        if (args == null) {
            person = Account.currentAccount().getPerson();
            isOwnPage = true;
        } else {
            isOwnPage = false;
            person = (Person) args.getSerializable(PERSON_ARG);
            if (person == null) {
                role = (Role) args.getSerializable(ROLE_ARG);
                if (role.isBound()) {
                    person = role.getBoundPerson();
                }
            }
            if (person != null
                && person.getAccountId() == Account.currentAccount().getAccountId()) {
                isOwnPage = true;
                person = Account.currentAccount().getPerson();
            }
            loadPersonInfo();
        }
    }

    /**
     * The action names must match the branches in AccountEventReceiver.onReceive; an action listed
     * only here is received and ignored.
     */
    private void registerReceiver() {
        if (isOwnPage) {
            if (accountReceiver == null) {
                accountReceiver = new AccountEventReceiver();
            }
            String[] actions = new String[] { "loginStateChanged", "userInfoUpdated", "boundARole",
                "unBoundRole", "subscriptionCountUpdated", "sentANewFeed", "noticeNumUpdated",
                "feedDeleted", "createdARole", "deletedARole", "accountStateChanged" };
            BroadcastHelper.registerReceiverForActions(actions, getActivity()
                .getApplicationContext(), accountReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering and clearing the adapter listener stops broadcasts and invite callbacks
        // from reaching a destroyed fragment.
        if (accountReceiver != null) {
            BroadcastHelper.unregisterReceiver(getActivity(), accountReceiver);
            accountReceiver = null;
        }
        if (roleAdapter != null) {
            roleAdapter.setListener(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On view recreation, such as returning from the back stack, the kept root still has its
        // old parent. Android throws IllegalStateException when a view with a parent is added
        // again, so it is removed first.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_personal, container, false);
            roleListView = (ListView) rootView.findViewById(R.id.roles_relation_list);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateActionBarTitle();

        // Rechecked on each resume because the download state may change while the page is hidden.
        if (redDotView != null) {
            if (UpdateHelper.hasNewDownload(getActivity())) {
                redDotView.setVisibility(View.VISIBLE);
            } else {
                if (redDotView.getVisibility() == View.VISIBLE) {
                    redDotView.setVisibility(View.GONE);
                }
            }
        }

        com.umeng.analytics.MobclickAgent.onPageStart("Personal");
        // Adapters are built lazily here, after the view exists. An empty role list triggers a
        // rebuild on every resume, and the headerView guard keeps the header single.
        if (roleAdapter == null || roleAdapter.getCount() == 0) {
            setupAdapters();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPageEnd("Personal");
    }

    private void updateActionBarTitle() {
        android.support.v7.app.ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // Title order: the own-page title, else the person's nickname, else the role's
            // nickname.
            if (isOwnPage) {
                actionBar.setTitle(R.string.mine_page_title);
            } else {
                if (person != null) {
                    actionBar.setTitle(person.getNickname());
                } else {
                    actionBar.setTitle(role.getRoleNickname());
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_avatar:
                onAvatarClick(view);
                break;
            case R.id.qrcode:
                onQrCodeClick(view);
                break;
            case R.id.btn_follow_userid:
                onFollowButtonClick(view);
                break;
            case R.id.basic_info:
                showBasicInfo();
                break;
            case R.id.related_feeds:
                showRelatedFeeds();
                break;
        }
    }

    public void onFollowButtonClick(View view) {
        // On the own page the follow button doubles as the edit-info entry.
        if (isOwnPage) {
            /* 友盟统计编辑资料按钮点击 */
            com.umeng.analytics.MobclickAgent.onEvent(getActivity().getApplicationContext(), "me_edit_click");
            startActivity(new Intent(getActivity(), UserInfoActivity_.class));
        } else {
            onFollowClicked();
        }
    }

    private void onFollowClicked() {
        if (person != null) {
            // Unfollowing asks for confirmation through PersonalLogoutListener, while following is
            // requested at once.
            if (person.isSubscribed()) {
                DialogHelper.showConfirmDialog(getActivity(), R.string.cancel_follow_confirm,
                    android.R.string.ok, android.R.string.cancel, new PersonalLogoutListener(this));
            } else {
                requestFollow();
            }
        }
    }

    final void requestFollow() {
        // Made unclickable so repeated taps cannot send overlapping toggle requests;
        // ProfileUpdateCallback receives this fragment.
        followButton.setClickable(false);
        person.toggleSubscription(getActivity(), new ProfileUpdateCallback(this));
    }


    public void onQrCodeClick(View view) {
        /* 友盟统计二维码按钮点击 */
        com.umeng.analytics.MobclickAgent.onEvent(getActivity().getApplicationContext(), "me_code_click");
        // The QR view is visible only on the own page, so person is set when this runs; the popup
        // is anchored to followButton.
        if (qrDialog == null) {
            qrDialog = new QrCodePopup(getActivity(), person.getPersonId());
        }
        qrDialog.show(followButton);
    }

    public void onAvatarClick(View view) {
        /* 友盟统计头像点击 */
        com.umeng.analytics.MobclickAgent.onEvent(getActivity().getApplicationContext(), "me_avatar_click");
        // Role pages have no person, so tapping the avatar there shows nothing.
        if (person != null) {
            new ImagePopup(getActivity(), person.getLargeAvatar(), ImageView.ScaleType.FIT_CENTER)
                .show(avatarView);
        }
    }

    /*
     * 显示基本信息
     */
    private void showBasicInfo() {
        // The selected check skips work when the tab is already active; setAdapter also resets the
        // list's scroll position.
        if (!basicInfoTab.isSelected()) {
            basicInfoTab.setSelected(true);
            relatedFeedsTab.setSelected(false);
            roleListView.setAdapter(infoAdapter);
            infoAdapter.notifyDataSetChanged();
        }
    }

    /*
     * 显示相关动态
     */
    private void showRelatedFeeds() {
        if (!relatedFeedsTab.isSelected()) {
            basicInfoTab.setSelected(false);
            relatedFeedsTab.setSelected(true);
            roleListView.setAdapter(roleAdapter);
            roleAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onInviteClicked(Role role, int position) {
        // The position is read back in onActivityResult to find the role that was invited. The
        // scene is marked as shown before InviteActivity starts.
        pendingRolePosition = position;
        Intent intent = new Intent(getActivity(), InviteActivity.class);
        InviteMarks.markInviteShown(role.getSceneId(), getActivity()
            .getApplicationContext());
        intent.putExtra("bindingRole", role);
        startActivityForResult(intent, REQUEST_INVITE_ROLE);
    }

    /*
     * 点击相关动态条目
     */
    @ItemClick(R.id.roles_relation_list)
    public void onRoleCellClick(Role role) {
        // Opens the timeline for the role's scene, passing its sender as presenter and the role
        // itself as presentee.
        if (role != null) {
            /* 友盟统计相关动态条目点击 */
            com.umeng.analytics.MobclickAgent.onEvent(getActivity().getApplicationContext(), "me_cell_click");
            Intent intent = new Intent(getActivity(), FeedsTimeLineActivity.class);
            intent.putExtra("sceneId", role.getSceneId());
            intent.putExtra("presenter", role.getSender());
            intent.putExtra("presentee", role);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_INVITE_ROLE:
                // Only an OK result with data marks the saved row Binding. The invited id defaults
                // to 0 when the extra is missing and is stored only if positive. The list is
                // refreshed whatever the result.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Role role = roleAdapter.getItem(pendingRolePosition);
                    role.setState(Role.RoleState.Binding);
                    int lastInvitedPersonId = data.getIntExtra("invitedPersonId", 0);
                    if (lastInvitedPersonId > 0) {
                        role.setLastInvitedPersonId(lastInvitedPersonId);
                    }
                }
                roleAdapter.notifyDataSetChanged();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void refreshNewFans() {
        // Runs only for the own page while the fragment is attached, because the receiver may fire
        // after detachment.
        if (isOwnPage && getActivity() != null) {
            Account.getUserInfo(getActivity(), new AccountRefreshCallback(this));
        }
    }

    /**
     * Handles the actions registered in registerReceiver; each branch updates only the parts that
     * its event affects.
     */
    class AccountEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast is ignored unless this is the own page and someone is logged in.
            if (!isOwnPage || !Account.isLogin()) {
                return;
            }

            String action = intent.getAction();
            if (action.equals("loginStateChanged")
                || action.equals("userInfoUpdated")) {
                person = Account.currentAccount().getPerson();
                if (action.equals("loginStateChanged")) {
                    // The role list is tied to one account id, so it is rebuilt for the new account.
                    setupAdapters();
                } else {
                    reloadRelatedRoles();
                }
                refreshInfoAdapter();
                bindHeader();
            } else if (action.equals("boundARole")
                || action.equals("unBoundRole")
                || action.equals("createdARole")
                || action.equals("feedDeleted")) {
                reloadRelatedRoles();
            } else if (action.equals("subscriptionCountUpdated")) {
                refreshInfoAdapter();
            } else if (action.equals("sentANewFeed")) {
                // The new feed is placed into its role locally and scrolled to, then the roles are
                // reloaded fully.
                Feed feed = (Feed) intent.getSerializableExtra("data");
                addFeedToRole(feed);
                reloadRelatedRoles();
            } else if (action.equals("noticeNumUpdated")) {
                // The change record is a bit mask tested with each CountType's flag: a
                // bind-accepted or unbind bit reloads roles, and a NewFans bit refreshes account
                // info. Both can apply to one broadcast.
                int type = Counter.getInstance().getChangeRecord();
                int bindFlag = Counter.CountType.BindReqAccepted.getChangeFlag();
                int unBindFlag = Counter.CountType.UnBind.getChangeFlag();
                if ((type & bindFlag) > 0 || (type & unBindFlag) > 0) {
                    reloadRelatedRoles();
                }
                if ((type & Counter.CountType.NewFans.getChangeFlag()) > 0) {
                    refreshNewFans();
                }
            } else if (action.equals("accountStateChanged")) {
                // Account state alone needs a rebound header, for the auth mark, and a refreshed
                // info list, but not a role reload.
                person = Account.currentAccount().getPerson();
                bindHeader();
                refreshInfoAdapter();
            } else if (action.equals("deletedARole")) {
                // The removal happens in relatedRoles, then notifyDataSetChanged redraws the list;
                // a missing role extra is ignored.
                Role role = (Role) intent.getSerializableExtra("data");
                if (role != null) {
                    relatedRoles.deletedRole(role);
                    roleAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    private void refreshInfoAdapter() {
        // A no-op until setupAdapters has built infoAdapter.
        if (infoAdapter != null) {
            infoAdapter.setPerson(person);
        }
    }

    private void addFeedToRole(Feed feed) {
        final int index = relatedRoles.addFeedToSpecificRole(feed);
        // index is into all roles, while the list shows getShownItems().
        final int position = index == -1 ? -1 : relatedRoles.getShownItems().indexOf(relatedRoles.getItems().get(index));
        // Position 0 is the header, so shown index 2 scrolls to list position 3. The scroll is
        // posted so it runs after the list lays out with roleAdapter.
        if (position != -1) {
            showRelatedFeeds();
            roleListView.post(new Runnable() {
                @Override
                public void run() {
                    roleListView.smoothScrollToPosition(position + 1);
                }
            });
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Blurs the loaded avatar with radius 15 into the background; it is skipped once the
        // fragment is detached.
        if (loadedImage != null && getActivity() != null) {
            loadedImage = ImageUtils.blurBitmapSafely(getActivity(), loadedImage, 15, false);
            blurBgView.setImageBitmap(loadedImage);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
