/*
 * AndroidAnnotations subclass of AddRoleActivity that binds its annotated view fields and runs its
 * @AfterViews method. onCreate installs this instance's notifier and registers the activity as a
 * listener, runs the parent onCreate, then sets the annotated layout. Every setContentView
 * overload calls the parent and then fires the notifier, which calls onViewChanged to look up the
 * four views and call initViews. The nested IntentBuilder starts this activity from a Context, a
 * framework Fragment or a support Fragment, routing results back to whichever started it.
 */
package com.evralin.shaihei.ui.feed;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evralin.shaihei.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddRoleActivity_ extends AddRoleActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier injectionState = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so the registration done in initInjection lands on it;
        // the previous one is restored once the parent onCreate returns.
        OnViewChangedNotifier previousState = OnViewChangedNotifier.replaceNotifier(injectionState);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousState);
        // Inflating the layout here fires notifyViewChanged, which fills the view fields and calls
        // initViews.
        setContentView(R.layout.activity_add_role);
    }

    private void initInjection(Bundle icicle) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.injectionState.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.injectionState.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.injectionState.notifyViewChanged((HasViews) this);
    }

    public static AddRoleActivity_.IntentBuilder builder(Context context) {
        return new AddRoleActivity_.IntentBuilder(context);
    }

    public static AddRoleActivity_.IntentBuilder builder(Fragment fragment) {
        return new AddRoleActivity_.IntentBuilder(fragment);
    }

    public static AddRoleActivity_.IntentBuilder builder2(android.support.v4.app.Fragment supportFragment) {
        return new AddRoleActivity_.IntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Platforms below API level 5 do not route the back key to onBackPressed, so the first
        // non-repeated press is forwarded by hand.
        if (((SdkVersionHelper.getSdkInt() ) < (5))  && (keyCode == (KeyEvent.KEYCODE_BACK))  && (event.getRepeatCount() == (0))) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tagsView = ((TextView) hasViews.findViewById(R.id.role_tags));
        schoolView = ((TextView) hasViews.findViewById(R.id.role_school));
        sexGroup = ((RadioGroup) hasViews.findViewById(R.id.sex_group));
        nicknameEdit = ((EditText) hasViews.findViewById(R.id.role_nickname));
        // Called only after all four fields are assigned, so initViews can attach its listeners to
        // real views.
        initViews();
    }

    public static class IntentBuilder extends ActivityIntentBuilder<IntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, AddRoleActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), AddRoleActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), AddRoleActivity_.class);
            this.supportFragment = supportFragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Prefers the support fragment, then the framework fragment, then the context, so the
            // result is delivered to whoever built the intent.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                // The options bundle overload exists only from Jelly Bean on; older platforms
                // start without options.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    fragment.startActivityForResult(intent, requestCode);
                }
            } else {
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
