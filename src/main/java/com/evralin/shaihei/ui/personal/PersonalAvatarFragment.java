package com.evralin.shaihei.ui.personal;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.Person;
import com.evralin.shaihei.models.Role;
import com.evralin.shaihei.models.School;
import com.evralin.shaihei.ui.school.SchoolFeedsActivity;
import com.evralin.shaihei.util.DialogHelper;
import com.evralin.shaihei.view.RoleView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

@Deprecated
@EFragment
public class PersonalAvatarFragment extends Fragment {
    private static final String PERSON_KEY = "person";
    private static final String ROLE_KEY = "role";
    private Person person;
    private Role role;

    private RoleView avatarView;
    TextView followButton;
    private TextView nicknameView;

    private boolean isSelf;

    private ImagePopup qrCodeDialog;
    private TextView schoolView;
    private ImageView qrCodeView;

    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadListener;

    public static Fragment newInstance(Person person, Role role) {
        PersonalAvatarFragment_ fragment = new PersonalAvatarFragment_();
        Bundle args = new Bundle();
        args.putSerializable(PERSON_KEY, person);
        args.putSerializable(ROLE_KEY, role);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must be set before onCreateView, since bindViews hands it to the avatar view at that point.
     * It is cleared in onDetach.
     */
    public void setImageLoadListener(com.nostra13.universalimageloader.core.listener.ImageLoadingListener mImageLoadListener) {
        this.imageLoadListener = mImageLoadListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPerson(getArguments());
    }

    /**
     * Without arguments, the header shows the current account's own profile. With arguments, the
     * passed Person is used, and otherwise the role's bound person. If the role is not bound,
     * person stays null and the header shows the role.
     */
    private void loadPerson(Bundle args) {
        if (args == null) {
            person = Account.currentAccount().getPerson();
            isSelf = true;
        } else {
            //by fragment arguments
            isSelf = false;
            person = (Person) args.getSerializable(PERSON_KEY);

            if (person == null) {
                //role arguments
                role = (Role) args.getSerializable(ROLE_KEY);
                if (role.isBound()) {
                    person = role.getBoundPerson();
                }
            }

            // A person whose account id equals the current account counts as self and is swapped
            // for the account's own Person.
            if (person != null && person.getAccountId() == Account.currentAccount().getAccountId()) {
                isSelf = true;
                person = Account.currentAccount().getPerson();
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.header_personal_avatar, container, false);
        bindViews(view);
        refreshHeader();
        return view;
    }

    private void bindViews(View view) {
        avatarView = (RoleView) view.findViewById(R.id.image_avatar);
        nicknameView = (TextView) view.findViewById(R.id.user_nickname);
        followButton = (TextView) view.findViewById(R.id.btn_follow_userid);
        qrCodeView = (ImageView) view.findViewById(R.id.qrcode);
        avatarView.setOnImageLoadListener(imageLoadListener);
        schoolView = (TextView) view.findViewById(R.id.school);
    }

    protected void refreshHeader() {
        if (person == null) {
            bindRole();
        } else {
            bindPerson();
        }
    }

    private void bindRole() {
        int color = role.getDefaultColor(getActivity());
        avatarView.setAvatar(role.getRoleAvatar(), color);
        avatarView.setFlag(role.isMale());

        // The QR code is hidden here and for other people in bindPerson, so it only shows on your
        // own profile.
        qrCodeView.setVisibility(View.GONE);

        nicknameView.setText(role.getRoleNickname());
        showSchool(role.getSchool());
        followButton.setVisibility(View.GONE);
    }

    private void bindPerson() {
        avatarView.setAvatar(person.getAvatarUrl(), 0);
        avatarView.setImageAvatarStub(R.drawable.mandefault);
        avatarView.setFlag(person.isMale());

        nicknameView.setText(person.getNickname());
        if (isSelf) {
            // For your own profile, the follow button shows the ID instead, and tapping it copies
            // the ID.
            followButton.setText("ID:" + person.getPersonId());
        } else {
            updateFollowButton();
            qrCodeView.setVisibility(View.GONE);
        }

        showSchool(person.getSchool());
    }

    /**
     * Without a school name the school view is left unchanged. The tag holds the School so
     * onSchoolClick can open its feed. The underline spans the whole name.
     */
    private void showSchool(School school) {
        if (school != null && !TextUtils.isEmpty(school.getName())) {
            String name = school.getName();
            Spannable span = new SpannableString(name);
            UnderlineSpan underlineSpan = new UnderlineSpan();
            span.setSpan(underlineSpan, 0, name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            schoolView.setText(span);
            schoolView.setTag(school);
        }
    }

    /**
     * The button's text and selected state reflect whether the person is subscribed.
     */
    final void updateFollowButton() {
        //if subscribed
        if (!person.isSubscribed()) {
            followButton.setText(R.string.btn_follow);
            followButton.setSelected(false);
        } else {
            followButton.setText(R.string.btn_cancel_follow);
            followButton.setSelected(true);
        }
    }

    @Click(R.id.btn_follow_userid)
    public void onIdClick(View view) {
        if (isSelf) {
            MobclickAgent.onEvent(getActivity().getApplicationContext(), "me_id_click");
            copyUniqueId();
        } else {
            onFollowClick();
        }
    }

    /**
     * Unfollowing asks for confirmation first. Following starts immediately.
     */
    private void onFollowClick() {
        if (person != null) {
            if (person.isSubscribed()) {
                //unsubscribe
                DialogHelper.showConfirmDialog(getActivity(), R.string.cancel_follow_confirm,
                        android.R.string.ok, android.R.string.cancel, new AvatarDialogListener(this));

            } else {
                //subscribe
                toggleFollow();
            }
        }
    }


    final void toggleFollow() {
        // Disabled so repeated taps cannot start another toggle while this one is in progress.
        followButton.setClickable(false);
        person.toggleSubscription(getActivity(), new AvatarUploadCallback(this));
    }

    private void copyUniqueId() {
        //文本复制到 Clipboard
        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context
                .CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("uniqueId", person.getPersonId()));
        Toast.makeText(getActivity().getApplicationContext(), R.string.copy_success, Toast
                .LENGTH_SHORT).show();
    }

    @Click(R.id.qrcode)
    public void onQrCodeClick(View view) {
        MobclickAgent.onEvent(getActivity().getApplicationContext(), "me_code_click");
        // The QR popup is built once for the person id and reused.
        if (qrCodeDialog == null) {
            qrCodeDialog = new ImagePopup(getActivity(), person.getPersonId());
        }
        qrCodeDialog.show(followButton);
    }

    @Click(R.id.image_avatar)
    public void onAvatarClick(View view) {
        MobclickAgent.onEvent(getActivity().getApplicationContext(), "me_avatar_click");
        if (person != null) {
            ImagePopup pop = new ImagePopup(getActivity(), person.getLargeAvatar(), ImageView
                    .ScaleType.FIT_CENTER);
            pop.show(avatarView);
        }
    }

    @Click(R.id.school)
    public void onSchoolClick(View view) {
        MobclickAgent.onEvent(getActivity().getApplicationContext(), "me_school_click");
        School school = (School) view.getTag();
        if (school != null) {
            Intent intent = new Intent(getActivity(), SchoolFeedsActivity.class);
            intent.putExtra("currentSchool", school);
            startActivity(intent);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment stops holding a reference to the listener.
        imageLoadListener = null;
    }
}
