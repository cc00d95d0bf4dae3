package com.evralin.shaihei.ui.feed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evralin.shaihei.R;

import org.androidannotations.api.a.d_2;
import org.androidannotations.api.f.a_2;
import org.androidannotations.api.f.b_2;
import org.androidannotations.api.f.c_2;

/**
 * Subclass that binds the use_photo and retake click listeners once the view exists.
 */
@Deprecated
public final class PreviewFragment_ extends PreviewFragment implements a_2, b_2 {
    private View rootView;

    private final c_2 viewChangedNotifier = new c_2();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // viewChangedNotifier is handed to c_2.a only for the length of super.onCreate. The value
        // it returned is handed back afterwards.
        c_2 previousNotifier = c_2.a(viewChangedNotifier);
        registerNotifier(savedInstanceState);
        super.onCreate(savedInstanceState);
        c_2.a(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null before onCreateView and after onDestroyView.
        return (rootView == null ? null : rootView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared so the destroyed view hierarchy is no longer referenced.
        rootView = null;
        super.onDestroyView();
    }

    private void registerNotifier(Bundle savedInstanceState) {
        c_2.a((b_2) this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super so listener binding happens only once a view exists.
        viewChangedNotifier.a((a_2) this);
    }

    public static PreviewFragmentBuilder builder() {
        return new PreviewFragmentBuilder();
    }

    @Override
    public void a(a_2 hasViews) {
        // Each listener is set only when that view is present in the layout.
        View usePhotoView = hasViews.findViewById(R.id.use_photo);
        if (usePhotoView != null) {
            usePhotoView.setOnClickListener(new PreviewUsePhotoClickListener(this));
        }
        View retakeView = hasViews.findViewById(R.id.retake);
        if (retakeView != null) {
            retakeView.setOnClickListener(new PreviewRetakeClickListener(this));
        }
    }

    public static class PreviewFragmentBuilder extends d_2 {
        @Override
        public Object b() {
            return buildFragment();
        }

        /**
         * Builds the subclass, like newInstance, so clicks are bound.
         */
        public PreviewFragment buildFragment() {
            PreviewFragment_ fragment_ = new PreviewFragment_();
            fragment_.setArguments(a);
            return fragment_;
        }
    }
}
