/*
 * Subclass of AboutUsActivity that binds its view field and offers intent builders for launching
 * it. onCreate installs this instance's notifier around the superclass call and then sets the
 * layout. Every setContentView overload then fires onViewChanged, which looks up the version
 * TextView and calls updateVersion, so the label is filled only once a view exists. IntentBuilder
 * remembers whether it came from a context, a framework fragment or a support fragment, and starts
 * the activity for a result through that owner.
 */
package com.evralin.shaihei.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evralin.shaihei.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AboutUsActivity_ extends AboutUsActivity implements HasViews, OnViewChangedListener {
    /**
     * Collects the listeners registered during onCreate; notifying it runs onViewChanged on this
     * activity.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around injectCallbacks and super.onCreate, so the
        // registration lands on this instance's helper; the previous notifier is then put back.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        injectCallbacks(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        // Setting the layout here fires notifyViewChanged, which binds currentVersion and runs
        // updateVersion.
        setContentView(R.layout.activity_about_us);
    }

    private void injectCallbacks(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.viewHelper.notifyViewChanged(this);
    }

    public static IntentBuilder intentFor(Context context) {
        return new IntentBuilder(context);
    }

    public static IntentBuilder intentFor(Fragment fragment) {
        return new IntentBuilder(fragment);
    }

    public static IntentBuilder intentForSupport(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder(supportFragment);
    }

    public static class IntentBuilder extends ActivityIntentBuilder<IntentBuilder> {
        /**
         * At most one of fragment or supportFragment is set, by the matching constructor; both
         * stay null when the builder is created from a context.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, AboutUsActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), AboutUsActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), AboutUsActivity_.class);
            this.supportFragment = supportFragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Order of preference: support fragment, then framework fragment, then an Activity
            // context, then a plain context. Launch options are passed only on the Activity path
            // and the API 16+ paths, and a plain context starts the activity without any result.
            if (this.supportFragment != null) {
                this.supportFragment.startActivityForResult(this.intent, requestCode);
            } else if (this.fragment != null) {
                if (Build.VERSION.SDK_INT >= 16) {
                    this.fragment.startActivityForResult(this.intent, requestCode, this.lastOptions);
                } else {
                    this.fragment.startActivityForResult(this.intent, requestCode);
                }
            } else if (this.context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) this.context, this.intent, requestCode, this.lastOptions);
            } else if (Build.VERSION.SDK_INT >= 16) {
                this.context.startActivity(this.intent, this.lastOptions);
            } else {
                this.context.startActivity(this.intent);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5, key code 4 is the back key; its first press goes to onBackPressed, and
        // normal key handling still runs afterwards.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == 4 && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The cast assumes the view with this id in the layout is a TextView; updateVersion runs
        // right after so it uses the view just found.
        this.currentVersion = (TextView) hasViews.findViewById(R.id.current_version);
        updateVersion();
    }
}
