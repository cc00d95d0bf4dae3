/*
 * A subclass of PersonalFragment that the factories instantiate, and it attaches the role list's
 * item-click handling. During onCreate it briefly installs its own OnViewChangedNotifier so that
 * init registers this instance. onViewCreated then notifies it, and onViewChanged sets
 * RoleItemClickListener on the list. contentView, kept from onCreateView until onDestroyView,
 * answers findViewById.
 */
package com.evralin.shaihei.ui.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.evralin.shaihei.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PersonalFragment_ extends PersonalFragment
    implements HasViews, OnViewChangedListener {

    private View contentView;
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after onCreate so later registrations do not land on
        // this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.contentView = super.onCreateView(inflater, container, savedInstanceState);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        contentView = null;
        super.onDestroyView();
    }

    private void init(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewInjector.notifyViewChanged(this);
    }

    public static PersonalFragmentBuilder builder() {
        return new PersonalFragmentBuilder();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looked up through findViewById, so it finds the list only while contentView is set.
        final AdapterView adapterView = (AdapterView) hasViews
            .findViewById(R.id.roles_relation_list);
        if (adapterView != null) {
            adapterView.setOnItemClickListener(new RoleItemClickListener(this));
        }
    }

    public static class PersonalFragmentBuilder extends FragmentBuilder {

        @Override
        public Object build() {
            return createFragment();
        }

        /**
         * Args come from the FragmentBuilder that callers filled; no args gives the own page.
         */
        public PersonalFragment createFragment() {
            PersonalFragment_ fragment_ = new PersonalFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }
}
