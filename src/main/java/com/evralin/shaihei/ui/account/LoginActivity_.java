/*
 * Adds view binding and intent builders on top of LoginActivity. onCreate installs this activity's
 * notifier around init_ and super.onCreate, restores the previous one, then sets activity_login.
 * Each setContentView overload fires the notifier, so onViewChanged binds the three fields and
 * calls fillLatestUsername. The static builders create intents from a Context, a framework
 * fragment or a support fragment, and startForResult launches through whichever of these was
 * given.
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
import android.widget.EditText;

import com.evralin.shaihei.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginActivity_
    extends LoginActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to whichever notifier is current, so this notifier is swapped
        // in first and the old one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This runs after the notifier is restored, but notifyViewChanged uses the instance field,
        // so it still reaches this activity.
        setContentView(R.layout.activity_login);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every overload notifies, so calling setContentView again rebinds the fields and re-runs
        // fillLatestUsername, overwriting any typed phone text.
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

    public static LoginActivity_.LoginActivityBuilder builder(Context context) {
        return new LoginActivity_.LoginActivityBuilder(context);
    }

    public static LoginActivity_.LoginActivityBuilder builder(android.app.Fragment fragment) {
        return new LoginActivity_.LoginActivityBuilder(fragment);
    }

    public static LoginActivity_.LoginActivityBuilder builder2(android.support.v4.app.Fragment fragment) {
        return new LoginActivity_.LoginActivityBuilder(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only below SDK 5 does the back key call onBackPressed explicitly, and only for a
        // non-repeated press; super.onKeyDown always runs as well.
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
        loginButton = ((Button) hasViews.findViewById(R.id.btn_login));
        phoneInput = ((EditText) hasViews.findViewById(R.id.phone));
        passwordInput = ((EditText) hasViews.findViewById(R.id.password));
        // fillLatestUsername runs after phoneInput is assigned, which it depends on.
        fillLatestUsername();
    }

    public static class LoginActivityBuilder
        extends ActivityIntentBuilder<LoginActivity_.LoginActivityBuilder>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public LoginActivityBuilder(Context context) {
            super(context, LoginActivity_.class);
        }

        public LoginActivityBuilder(android.app.Fragment fragment) {
            // The context comes from fragment.getActivity(), so the fragment should be attached
            // when the builder is made.
            super(fragment.getActivity(), LoginActivity_.class);
            fragment_ = fragment;
        }

        public LoginActivityBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), LoginActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Launch priority is support fragment, then framework fragment, then an Activity
            // context, then a plain context. In that last branch the request code is dropped and
            // no result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // The options bundle is passed only on Jelly Bean or later, because the older
                    // call takes no options.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    // ActivityCompat picks the right call for the running version, so lastOptions
                    // can be passed here unconditionally.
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
