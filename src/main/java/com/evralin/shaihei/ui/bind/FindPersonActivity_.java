/*
 * Extends FindPersonActivity to bind views and build launch intents. onCreate installs its own
 * OnViewChangedNotifier, registers this activity on it, runs the parent onCreate and then restores
 * the previous notifier. The parent's setContentView call lands in the overrides here, which
 * notify listeners. As a result, onViewChanged binds the five view fields and calls initViews
 * inside the parent's onCreate, before it reads its extras or loads a person. IntentBuilder
 * targets this class from a context, a platform fragment or a support fragment, and starts it for
 * a result through whichever one it was given.
 */
package com.evralin.shaihei.ui.bind;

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
import android.widget.TextView;

import com.evralin.shaihei.R;
import com.evralin.shaihei.view.GJImageView;
import com.evralin.shaihei.view.RoleView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FindPersonActivity_
    extends FindPersonActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must surround registration and super.onCreate, because the listener is added to
        // whichever notifier is current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Only registers this activity as a view-change listener; it has to happen before
        // super.onCreate sets the layout, or the binding below never runs.
        injectExtras_(savedInstanceState);
        // The parent sets its own layout in here, so no setContentView follows, and the views are
        // bound by the time this call returns.
        super.onCreate(savedInstanceState);
        // Restores the caller's notifier so later registrations elsewhere do not land on this
        // activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void injectExtras_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change notifies listeners, so setting content again would re-bind the
        // fields and call initViews again.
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

    /**
     * Launch entry points; each returns a builder whose intent targets FindPersonActivity_.
     */
    public static FindPersonActivity_.IntentBuilder intent(Context context) {
        return new FindPersonActivity_.IntentBuilder(context);
    }

    /**
     * Despite the parameter name, this overload takes a platform Fragment; intent2 is the
     * support-library variant.
     */
    public static FindPersonActivity_.IntentBuilder intent(Fragment supportFragment) {
        return new FindPersonActivity_.IntentBuilder(supportFragment);
    }

    public static FindPersonActivity_.IntentBuilder intent2(android.support.v4.app.Fragment supportFragment) {
        return new FindPersonActivity_.IntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The system calls onBackPressed only from Eclair on, so older platforms get it here on
        // the first, non-repeated back press. The event still goes to the parent.
        if ((SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0))
        {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are looked up in the loaded layout; an id missing from it leaves its field null.
        resultLayout = hasViews.findViewById(R.id.result_layout);
        blurBackground = ((GJImageView) hasViews.findViewById(R.id.blur_bg));
        searchedRoleNickname = ((TextView) hasViews.findViewById(R.id.searched_role_nickname));
        searchInput = ((EditText) hasViews.findViewById(R.id.search_content));
        searchedRoleAvatar = ((RoleView) hasViews.findViewById(R.id.searched_role_avatar));
        // Runs last because initViews uses searchInput and searchedRoleAvatar, bound just above.
        initViews();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<FindPersonActivity_.IntentBuilder>
    {

        /**
         * At most one of these is set, chosen by the constructor; both null means the plain
         * context starts the activity.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, FindPersonActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            // Uses the fragment's hosting activity as the context, so the fragment must be
            // attached when the builder is made.
            super(fragment.getActivity(), FindPersonActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), FindPersonActivity_.class);
            this.supportFragment = supportFragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Priority is support fragment, then platform fragment, then context, so the result
            // goes back to whichever of them built the intent.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // Launch options are passed only where the platform call accepts them,
                        // Jelly Bean and later.
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        // An activity context starts for a result through ActivityCompat, which
                        // passes options where supported.
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // A context that is not an activity cannot receive results, so the
                            // request code is dropped.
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
