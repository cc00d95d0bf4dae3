/*
 * Subclass of VerifyPhoneNumFragment that supplies view lookup, layout inflation and the wiring of
 * views to its handlers. onCreate registers the fragment with its own OnViewChangedNotifier, and
 * onViewCreated fires that notifier. onViewChanged then fills the six view fields by id and
 * attaches listener objects for the next-step button, the agreement link, the get-code button and
 * phone text changes, and finally runs setupViews. findViewById searches only the root view kept
 * between onCreateView and onDestroyView.
 */
package com.evralin.shaihei.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evralin.shaihei.R;
import com.evralin.shaihei.view.CountDownButton;

public final class VerifyPhoneNumFragment_ extends VerifyPhoneNumFragment implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
    
    private View rootView_;
    
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier only while registration and super.onCreate run, then
        // restores the previous one, so the listener is registered on this fragment's notifier.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerInjector(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    
    @Override
    public View findViewById(int id) {
        // Returns null outside the view's lifetime, so every lookup in onViewChanged is
        // null-checked.
        if (rootView_ == null) {
            return null;
        }
        return rootView_.findViewById(id);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating fragment_verify_phonenum, without attaching it to the container,
        // when the superclass supplies no view.
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView_ == null) {
            rootView_ = inflater.inflate(R.layout.fragment_verify_phonenum, container, false);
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
        // Fires after the view exists, so onViewChanged finds the inflated widgets.
        onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }
    
    public static VerifyPhoneNumFragment_.VerifyPhoneNumFragmentBuilder builder() {
        return new VerifyPhoneNumFragment_.VerifyPhoneNumFragmentBuilder();
    }
    
    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        nextStepButton = ((Button) hasViews.findViewById(R.id.nextStep));
        verifyCodeEditText = ((EditText) hasViews.findViewById(R.id.verify_code));
        phoneEditText = ((EditText) hasViews.findViewById(R.id.phone));
        getVerifyCodeButton = ((CountDownButton) hasViews.findViewById(R.id.get_verify_code));
        passwordEditText = ((EditText) hasViews.findViewById(R.id.password));
        agreeCheckBox = ((CheckBox) hasViews.findViewById(R.id.agree));
        // Each listener is attached only if its view exists in the layout.
        if (nextStepButton!= null) {
            nextStepButton.setOnClickListener(new VerifyPhoneFirstClickListener(this));
        }
        // The agreement link has no field and is looked up only so that its listener can be
        // attached.
        View view_show_agreement = hasViews.findViewById(R.id.show_agreement);
        if (view_show_agreement!= null) {
            view_show_agreement.setOnClickListener(new VerifyPhoneSecondClickListener(this));
        }
        if (getVerifyCodeButton!= null) {
            getVerifyCodeButton.setOnClickListener(new VerifyPhoneThirdClickListener(this));
        }
        // Looks up the phone field again as a TextView to hand to the watcher; it is the same view
        // as phoneEditText.
        TextView view_phone = (TextView) hasViews.findViewById(R.id.phone);
        if (view_phone!= null) {
            view_phone.addTextChangedListener(new PhoneTextWatcher(this, view_phone));
        }
        // setupViews runs last, after every field is assigned, because it reads passwordEditText
        // and nextStepButton and changes them.
        setupViews();
    }
    
    public static class VerifyPhoneNumFragmentBuilder
        extends org.androidannotations.api.builder.FragmentBuilder<VerifyPhoneNumFragment_.VerifyPhoneNumFragmentBuilder, VerifyPhoneNumFragment>
    {



        /**
         * Returns this subclass so that the lookup and wiring above are in place; args is the
         * bundle collected by the inherited builder.
         */
        public VerifyPhoneNumFragment build() {
            VerifyPhoneNumFragment_ fragment_ = new VerifyPhoneNumFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }
    
}
