/*
 * Concrete subclass that binds ShowBitImageActivity's view and launches it. During onCreate it
 * installs its own view-change notifier, registers itself with it, runs the parent onCreate, then
 * restores the previous notifier. Every setContentView overload then notifies it, and
 * onViewChanged looks up the image view and calls loadImage. The nested IntentBuilder targets this
 * subclass and starts it from a context, a platform fragment or a support fragment.
 */
package com.evralin.shaihei.ui.chat;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evralin.shaihei.R;
import com.evralin.shaihei.view.GJImageView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShowBitImageActivity_
    extends ShowBitImageActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; listeners registered while it is current are called from
     * setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so it can be put back once setup
        // is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registration must happen while this instance's notifier is current, so the listener is
        // added to it and not to another one.
        injectState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the parent onCreate triggers onViewChanged, so loadImage runs
        // with imageView already bound.
        setContentView(R.layout.activity_big_img);
    }

    private void injectState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notification comes after the super call, so the views exist when onViewChanged looks
        // them up.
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

    public static ShowBitImageActivity_.IntentBuilder intentBuilder(Context context) {
        return new ShowBitImageActivity_.IntentBuilder(context);
    }

    public static ShowBitImageActivity_.IntentBuilder intentBuilder(Fragment fragment) {
        return new ShowBitImageActivity_.IntentBuilder(fragment);
    }

    public static ShowBitImageActivity_.IntentBuilder intentBuilderSupport(android.support.v4.app.Fragment fragment) {
        return new ShowBitImageActivity_.IntentBuilder(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API 5, a back key with no repeat is sent to onBackPressed; the event still goes to
        // super either way.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getRepeatCount() == 0) {
                    onBackPressed();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // imageView must be bound before loadImage, which reads it, and each setContentView
        // repeats both steps.
        imageView = ((GJImageView) hasViews.findViewById(R.id.big_img));
        loadImage();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        /**
         * The fragment constructors below take the context from getActivity, so the fragment must
         * be attached.
         */
        public IntentBuilder(Context context) {
            super(context, ShowBitImageActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), ShowBitImageActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), ShowBitImageActivity_.class);
            this.supportFragment = supportFragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Starters are tried in order: support fragment, platform fragment, Activity context,
            // then any other context. A result goes back to the fragment or activity that started
            // the screen.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    // Options are passed only on Jelly Bean and later, where the three-argument
                    // call exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so requestCode is
                        // dropped and a plain start is made.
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
