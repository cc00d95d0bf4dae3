/*
 * A subclass of PersonalTagsFragment that creates the layout and binds the three views.
 * onCreateView inflates header_personal_tag when the superclass returns no view. onCreate briefly
 * installs this instance's OnViewChangedNotifier so that init registers it. onViewCreated then
 * triggers onViewChanged, which looks up the views by id and calls populateViews.
 */
package com.evralin.shaihei.ui.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evralin.shaihei.R;
import com.evralin.shaihei.view.FlowLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@Deprecated
public final class PersonalTagsFragment_ extends PersonalTagsFragment
    implements HasViews, OnViewChangedListener {

    private View contentView;
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in and restored around onCreate so only this instance's notifier receives the
        // registration.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null outside the span between onCreateView and onDestroyView.
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.contentView = super
            .onCreateView(inflater, container, savedInstanceState);
        // The support Fragment's default onCreateView returns null, so this inflation is where the
        // layout comes from.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.header_personal_tag,
                container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        // Cleared so lookups after view destruction return null.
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

    public static PersonalTagsFragmentBuilder builder() {
        return new PersonalTagsFragmentBuilder();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The three fields must be assigned before populateViews, which uses them without null
        // checks.
        faceAgeView = (TextView) hasViews.findViewById(R.id.face_age_constellation);
        sloganView = (TextView) hasViews.findViewById(R.id.slogan);
        tagsLayout = (FlowLayout) hasViews.findViewById(R.id.tags);
        populateViews();
    }

    public static class PersonalTagsFragmentBuilder extends
        FragmentBuilder {

        @Override
        public Object build() {
            return createFragment();
        }

        public PersonalTagsFragment createFragment() {
            PersonalTagsFragment_ fragment_ = new PersonalTagsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }
}
