/*
 * Concrete subclass of AccuseActivity that wires its views each time content is set, plus a
 * builder for the intent that starts it. onCreate briefly installs this instance's notifier so
 * that injectState registers the activity as a listener on it. onCreate then sets the layout.
 * Every setContentView override fires the notifier, and onViewChanged looks up the web view and
 * runs initViews. IntentBuilder picks the start call that fits a context, a platform fragment or a
 * support fragment.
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

import com.xg.webview.XGBridgeWebView;
import com.evralin.shaihei.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AccuseActivity_
    extends AccuseActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes onViewChangedNotifier_ the current notifier, so the registration
        // in injectState lands on it; the previous notifier is restored before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here is what triggers onViewChanged, so webView stays null until this
        // line and initViews runs only after it.
        setContentView(R.layout.activity_base_webview);
    }

    private void injectState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload notifies after the base call, so replacing the content again would run
        // initViews again.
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

    public static AccuseActivity_.IntentBuilder intent(Context context) {
        return new AccuseActivity_.IntentBuilder(context);
    }

    public static AccuseActivity_.IntentBuilder intent(Fragment fragment) {
        return new AccuseActivity_.IntentBuilder(fragment);
    }

    public static AccuseActivity_.IntentBuilder getSupportIntent(android.support.v4.app.Fragment fragment) {
        return new AccuseActivity_.IntentBuilder(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The first back-key press is routed to onBackPressed by hand only below platform
                // level 5; repeated key events are not routed.
                if ((SdkVersionHelper.getSdkInt()< 5)&&(event.getRepeatCount() == 0)) {
                    onBackPressed();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The web view is looked up by id in the layout just set, before initViews uses it.
        webView = ((XGBridgeWebView) hasViews.findViewById(R.id.webview));
        initViews();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<AccuseActivity_.IntentBuilder>
    {

        /**
         * fragmentSupport_ holds a platform fragment and fragment_ a support fragment; each is set
         * only by its matching constructor.
         */
        private Fragment fragmentSupport_;
        private android.support.v4.app.Fragment fragment_;

        public IntentBuilder(Context context) {
            super(context, AccuseActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), AccuseActivity_.class);
            fragmentSupport_ = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AccuseActivity_.class);
            fragment_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                if (fragmentSupport_!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragmentSupport_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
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
