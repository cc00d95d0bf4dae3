package com.evralin.shaihei.ui.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evralin.shaihei.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@Deprecated
public final class PersonalAvatarFragment_
        extends PersonalAvatarFragment
        implements HasViews, OnViewChangedListener
{

    private View rootView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is installed while onCreate runs, so restoreState registers
        // with it. The previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so onViewChanged skips views
        // that do not exist.
        if (rootView_ == null) {
            return null;
        }
        return rootView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        return rootView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super, so view lookups during teardown find nothing.
        rootView_ = null;
        super.onDestroyView();
    }

    private void restoreState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged once the view exists, which attaches the click listeners.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PersonalAvatarFragmentBuilder builder() {
        return new PersonalAvatarFragmentBuilder();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is null-checked, so a layout missing one id still gets the other clicks
        // wired.
        View view_school = hasViews.findViewById(R.id.school);
        if (view_school!= null) {
            view_school.setOnClickListener(new AvatarActionClickListener(this));
        }
        View view_followButton = hasViews.findViewById(R.id.btn_follow_userid);
        if (view_followButton!= null) {
            view_followButton.setOnClickListener(new AvatarPickClickListener(this));
        }
        View view_avatarView = hasViews.findViewById(R.id.image_avatar);
        if (view_avatarView!= null) {
            view_avatarView.setOnClickListener(new AvatarCameraClickListener(this));
        }
        View view_qrCodeView = hasViews.findViewById(R.id.qrcode);
        if (view_qrCodeView!= null) {
            view_qrCodeView.setOnClickListener(new AvatarSaveClickListener(this));
        }
    }

    public static class PersonalAvatarFragmentBuilder
            extends FragmentBuilder<PersonalAvatarFragmentBuilder, PersonalAvatarFragment>
    {

        @Override
        public PersonalAvatarFragment build() {
            // The builder creates the subclass as well, so fragments built this way also get their
            // clicks wired.
            PersonalAvatarFragment_ fragment_ = new PersonalAvatarFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
