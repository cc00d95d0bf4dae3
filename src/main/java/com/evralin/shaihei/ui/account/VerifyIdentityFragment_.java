/*
 * Subclass of VerifyIdentityFragment that supplies view lookup, layout inflation and listener
 * wiring. During onCreate it installs its own OnViewChangedNotifier and registers itself as the
 * listener. Once the view exists, onViewCreated fires the notifier, and onViewChanged looks up the
 * three buttons by id and attaches listeners that call the fragment's click handlers. findViewById
 * searches only the root view kept from onCreateView, and the nested builder creates instances
 * that carry an argument bundle.
 */
package com.evralin.shaihei.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.evralin.shaihei.R;

public final class VerifyIdentityFragment_ extends VerifyIdentityFragment implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
    
    private View rootView_;
    
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier only while registration and super.onCreate run, then
        // restores the previous one. This makes the registration target this fragment's notifier
        // rather than another component's.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerInjector(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    
    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, which is why every lookup in
        // onViewChanged is null-checked.
        if (rootView_ == null) {
            return null;
        }
        return rootView_.findViewById(id);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the superclass supplies no view, the fragment_verify_identity layout is inflated
        // without being attached to the container; the fragment manager attaches it.
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView_ == null) {
            rootView_ = inflater.inflate(R.layout.fragment_verify_identity, container, false);
        }
        return rootView_;
    }
    
    @Override
    public void onDestroyView() {
        // Clearing the root stops lookups against a destroyed view hierarchy.
        rootView_ = null;
        super.onDestroyView();
    }
    
    private void registerInjector(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only after the view exists, so the lookups in onViewChanged find the inflated
        // widgets.
        onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }
    
    public static VerifyIdentityFragment_.VerifyIdentityFragmentBuilder builder() {
        return new VerifyIdentityFragment_.VerifyIdentityFragmentBuilder();
    }
    
    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // Fills the fields annotated in the superclass. If an id is missing, its field stays null
        // and its listener is skipped.
        backImageButton = ((ImageButton) hasViews.findViewById(R.id.img2));
        frontImageButton = ((ImageButton) hasViews.findViewById(R.id.img1));
        submitButton = ((Button) hasViews.findViewById(R.id.submit_verify));
        if (frontImageButton!= null) {
            frontImageButton.setOnClickListener(new FrontImageClickListener(this));
        }
        if (submitButton!= null) {
            submitButton.setOnClickListener(new SubmitClickListener(this));
        }
        if (backImageButton!= null) {
            backImageButton.setOnClickListener(new BackImageClickListener(this));
        }
    }
    
    public static class VerifyIdentityFragmentBuilder
        extends org.androidannotations.api.builder.FragmentBuilder<VerifyIdentityFragment_.VerifyIdentityFragmentBuilder, VerifyIdentityFragment>
    {



        /**
         * Returns this subclass so that the lookup and wiring above are in place; args is the
         * bundle collected by the inherited builder.
         */
        public VerifyIdentityFragment build() {
            VerifyIdentityFragment_ fragment_ = new VerifyIdentityFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }
    
}
