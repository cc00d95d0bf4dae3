/*
 * Concrete subclass of AccuseActivity2 that binds its views and offers launch helpers in the
 * AndroidAnnotations style. During onCreate it makes its own change notifier current, so the
 * listener registration in initFromBundle attaches to it, and then restores the previous notifier.
 * Every setContentView override fires that notifier. onViewChanged then looks up the eight views
 * by id, assigns the annotated fields and calls initCheckBoxes. IntentBuilder creates intents
 * aimed at this class and starts them from a Context, a platform Fragment or a support Fragment.
 */
package com.evralin.shaihei.ui.personal;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evralin.shaihei.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AccuseActivity2_ extends AccuseActivity2 implements
        HasViews, OnViewChangedListener {
    /**
     * Per-instance notifier that collects the listeners registered while it is the current one.
     */
    private final OnViewChangedNotifier viewHelper =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds to whichever notifier is current, so the swap must
        // surround initFromBundle. Restoring the previous notifier afterwards keeps the swap from
        // outlasting this call.
        OnViewChangedNotifier previousViewHelper =
                OnViewChangedNotifier.replaceNotifier(viewHelper);
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        // Setting the layout here fires onViewChanged, so the view fields and the checkbox list
        // are ready when onCreate returns.
        setContentView(R.layout.activity_accuse);
    }

    private void initFromBundle(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change re-runs the binding, so the fields point into the hierarchy now
        // shown.
        viewHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewHelper.notifyViewChanged((HasViews) this);
    }

    public static IntentBuilder intentFor(Context context) {
        return new IntentBuilder(context);
    }

    public static IntentBuilder intentFor(Fragment supportFragment) {
        return new IntentBuilder(supportFragment);
    }

    public static IntentBuilder intentForSupportFragment(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // onBackPressed exists only from API level 5 (ECLAIR). On older releases a first back
        // press (repeat count 0) is forwarded to it by hand, and the event still goes on to super.
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Assignment order does not matter, because initCheckBoxes is called only after all eight
        // fields are set.
        firstAccuse = ((CheckBox) finder.findViewById(R.id.first_accuse));
        forthAccuse = ((CheckBox) finder.findViewById(R.id.forth_accuse));
        secondAccuse = ((CheckBox) finder.findViewById(R.id.second_accuse));
        remarkInput = ((EditText) finder.findViewById(R.id.remark));
        sixthAccuse = ((CheckBox) finder.findViewById(R.id.sixth_accuse));
        seventhAccuse = ((CheckBox) finder.findViewById(R.id.seventh_accuse));
        fifthAccuse = ((CheckBox) finder.findViewById(R.id.fifth_accuse));
        thirdAccuse = ((CheckBox) finder.findViewById(R.id.third_accuse));
        initCheckBoxes();
    }

    /**
     * Fluent builder whose intent always targets AccuseActivity2_. It records which kind of
     * launcher it came from, so a result can go back to it.
     */
    public static class IntentBuilder extends ActivityIntentBuilder<IntentBuilder> {
        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, AccuseActivity2_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), AccuseActivity2_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AccuseActivity2_.class);
            supportFragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Launchers are tried in this order: support fragment, platform fragment, Activity
            // context, then plain context. A plain non-Activity context cannot receive a result,
            // so it starts the activity and drops requestCode.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                // The fragment overload that takes an options bundle exists only from JELLY_BEAN.
                // Older releases launch without lastOptions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    fragment.startActivityForResult(intent, requestCode);
                }
            } else if (context instanceof Activity) {
                Activity activity = (Activity) context;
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
