/*
 * Adds view binding and a fragment builder on top of FillOutInfoFragment. onCreate briefly
 * installs this fragment's own notifier, so init_ registers the fragment as its listener.
 * onCreateView keeps the superclass view or inflates fragment_fill_out_info. onViewCreated then
 * fires the notifier, which runs onViewChanged to look up the five view fields, attach click
 * listeners and finally call initViews. findViewById searches only the kept content view, which
 * exists from onCreateView until onDestroyView.
 */
package com.evralin.shaihei.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evralin.shaihei.R;
import com.evralin.shaihei.view.GJImageView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FillOutInfoFragment_
    extends FillOutInfoFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous static notifier comes back after super.onCreate, so only registrations made
        // inside this window land in this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView and after onDestroyView there is no view, so lookups return null
        // instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflation is only the fallback when the superclass supplies no view. attachToRoot is
        // false because the fragment manager adds the view to the container itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_fill_out_info, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs only after super.onViewCreated returns, so the superclass's onViewCreated
        // still sees the view fields as they were before this binding.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FillOutInfoFragment_.FillOutInfoFragmentBuilder builder() {
        return new FillOutInfoFragment_.FillOutInfoFragmentBuilder();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tagsView = ((TextView) hasViews.findViewById(R.id.tags));
        schoolView = ((TextView) hasViews.findViewById(R.id.school));
        nicknameEdit = ((EditText) hasViews.findViewById(R.id.nickname));
        avatarView = ((GJImageView) hasViews.findViewById(R.id.upload_avatar));
        sexGroup = ((RadioGroup) hasViews.findViewById(R.id.sex_group));
        // An id missing from the layout yields null, and a listener is attached only to views that
        // were found.
        if (avatarView!= null) {
            avatarView.setOnClickListener(new FillOutInfoFirstClickListener(this));
        }
        if (schoolView!= null) {
            schoolView.setOnClickListener(new FillOutInfoChooseSchoolClickListener(this));
        }
        {
            // The submit view is looked up only to receive a listener and is not kept in a field.
            View view = hasViews.findViewById(R.id.submit_info);
            if (view!= null) {
                view.setOnClickListener(new FillOutInfoSecondClickListener(this));
            }
        }
        if (tagsView!= null) {
            tagsView.setOnClickListener(new FillOutInfoChooseTagsClickListener(this));
        }
        // initViews runs last, after every field and listener is set, so it can rely on them.
        initViews();
    }

    public static class FillOutInfoFragmentBuilder
        extends FragmentBuilder<FillOutInfoFragment_.FillOutInfoFragmentBuilder, FillOutInfoFragment>
    {


        @Override
        public FillOutInfoFragment build() {
            FillOutInfoFragment_ fragment_ = new FillOutInfoFragment_();
            // args holds whatever the builder's argument setters collected before build.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
