/*
 * Adds view binding and intent builders on top of ResetPswActivity. onCreate installs this
 * activity's notifier around init_ and super.onCreate, restores the previous one, then sets
 * fragment_verify_phonenum. Each setContentView overload fires the notifier, so onViewChanged
 * binds the seven view fields and attaches the next-step and get-code listeners. It then calls
 * setupViews. The static builders create intents from a Context, a framework fragment or a support
 * fragment, and startForResult launches through whichever of these was given.
 */
package com.evralin.shaihei.ui.account;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evralin.shaihei.R;
import com.evralin.shaihei.view.CountDownButton;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResetPswActivity_
    extends ResetPswActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to whichever notifier is current, so this one is swapped in
        // and the previous one restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is restored; notifyViewChanged uses the instance field, so
        // binding still reaches this activity.
        setContentView(R.layout.fragment_verify_phonenum);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every overload notifies, so setting content again rebinds the fields, reattaches the
        // listeners and re-runs setupViews.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ResetPswActivity_.ResetPswActivityBuilder builder(Context context) {
        return new ResetPswActivity_.ResetPswActivityBuilder(context);
    }

    public static ResetPswActivity_.ResetPswActivityBuilder builder(android.app.Fragment fragment) {
        return new ResetPswActivity_.ResetPswActivityBuilder(fragment);
    }

    public static ResetPswActivity_.ResetPswActivityBuilder builder2(android.support.v4.app.Fragment fragment) {
        return new ResetPswActivity_.ResetPswActivityBuilder(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only below SDK 5 is onBackPressed called explicitly, for a non-repeated back press;
        // super.onKeyDown always runs too.
        if (SdkVersionHelper.getSdkInt() < 5) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        verifyCodeInput = ((EditText) hasViews.findViewById(R.id.verify_code));
        phoneInput = ((EditText) hasViews.findViewById(R.id.phone));
        agreeCheckBox = ((CheckBox) hasViews.findViewById(R.id.agree));
        agreementView = ((TextView) hasViews.findViewById(R.id.show_agreement));
        passwordInput = ((EditText) hasViews.findViewById(R.id.password));
        getCodeButton = ((CountDownButton) hasViews.findViewById(R.id.get_verify_code));
        nextStepButton = ((Button) hasViews.findViewById(R.id.nextStep));
        // A listener is attached only when the id exists in the layout; a missing view is left
        // null.
        if (nextStepButton!= null) {
            nextStepButton.setOnClickListener(new ResetPswNextStepClickListener(this));
        }
        if (getCodeButton!= null) {
            getCodeButton.setOnClickListener(new ResetPswGetCodeClickListener(this));
        }
        // setupViews runs last because it touches agreeCheckBox, agreementView, nextStepButton and
        // passwordInput, which must already be assigned.
        setupViews();
    }

    public static class ResetPswActivityBuilder
        extends ActivityIntentBuilder<ResetPswActivity_.ResetPswActivityBuilder>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public ResetPswActivityBuilder(Context context) {
            super(context, ResetPswActivity_.class);
        }

        public ResetPswActivityBuilder(android.app.Fragment fragment) {
            // The context comes from fragment.getActivity(), so the fragment should be attached
            // when the builder is made.
            super(fragment.getActivity(), ResetPswActivity_.class);
            fragment_ = fragment;
        }

        public ResetPswActivityBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ResetPswActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Launch priority is support fragment, then framework fragment, then an Activity
            // context, then a plain context. Only the last branch ignores requestCode, so no
            // result is delivered there.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // The options bundle needs Jelly Bean or later; older versions use the call
                    // without options.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    // ActivityCompat chooses the right call for the running version, so
                    // lastOptions is passed without a version check.
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
        }

    }

}
