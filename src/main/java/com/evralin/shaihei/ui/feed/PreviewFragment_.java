/*
 * Subclass of PreviewFragment that keeps the inflated root view for findViewById and attaches
 * click listeners once that view exists. onCreate makes this fragment's own notifier the current
 * one for the length of super.onCreate, and registers this fragment as a listener during that
 * time. onViewCreated fires the notifier, which calls onViewChanged to wire the use_photo and
 * retake views. builder() is another way in besides newInstance, and it copies the builder's
 * arguments into a new instance.
 */
package com.evralin.shaihei.ui.feed;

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
public final class PreviewFragment_ extends PreviewFragment implements HasViews, OnViewChangedListener {
    private View rootView;

    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // viewChangedNotifier is handed to OnViewChangedNotifier.replaceNotifier only for the length of super.onCreate. The value
        // it returned is handed back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        // Called while viewChangedNotifier is the current notifier, so the registration lands on
        // this fragment's own notifier.
        registerNotifier(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView runs and after onDestroyView.
        return (rootView == null ? null : rootView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the super call, so lookups made during or after teardown find nothing.
        rootView = null;
        super.onDestroyView();
    }

    private void registerNotifier(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has stored rootView, so the listeners can look up views through
        // it.
        viewChangedNotifier.notifyViewChanged((HasViews) this);
    }

    public static PreviewFragmentBuilder builder() {
        return new PreviewFragmentBuilder();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each listener is attached only if the layout holds that view.
        View usePhotoView = hasViews.findViewById(R.id.use_photo);
        if (usePhotoView != null) {
            // use_photo gets a PreviewRoleBarClickListener and retake gets a
            // PreviewImageClickListener.
            usePhotoView.setOnClickListener(new PreviewRoleBarClickListener(this));
        }
        View retakeView = hasViews.findViewById(R.id.retake);
        if (retakeView != null) {
            retakeView.setOnClickListener(new PreviewImageClickListener(this));
        }
    }

    public static class PreviewFragmentBuilder extends FragmentBuilder<PreviewFragmentBuilder, PreviewFragment> {
        @Override
        public PreviewFragment build() {
            return buildFragment();
        }

        public PreviewFragment buildFragment() {
            PreviewFragment_ fragment_ = new PreviewFragment_();
            // args is the argument bundle gathered by FragmentBuilder.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
