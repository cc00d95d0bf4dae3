/*
 * Extends ContactsActivity to bind views and build launch intents. onCreate installs its own
 * OnViewChangedNotifier, registers this activity on it, runs the parent onCreate, restores the
 * previous notifier, and then sets the activity_list layout. Each setContentView override notifies
 * listeners afterwards, so onViewChanged binds listView and calls initContacts once the layout
 * exists. IntentBuilder targets this class from a context, a platform fragment or a support
 * fragment, and starts it for a result through whichever one it was given.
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
import android.widget.ListView;

import com.evralin.shaihei.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactsActivity_
    extends ContactsActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must surround registration, because registerOnViewChangedListener adds to
        // whichever notifier is current; this ties the activity to its own notifier rather than
        // the caller's.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Only registers this activity as a view-change listener, and it must run while this
        // activity's notifier is current.
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so initContacts runs only at this point, through
        // the setContentView override below.
        setContentView(R.layout.activity_list);
    }

    private void injectExtras_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change notifies listeners, so setting content again would re-bind listView
        // and call initContacts again, reading the address book a second time.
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
     * Launch entry points; each returns a builder whose intent targets ContactsActivity_.
     */
    public static ContactsActivity_.IntentBuilder intent(Context context) {
        return new ContactsActivity_.IntentBuilder(context);
    }

    /**
     * Despite the parameter name, this overload takes a platform Fragment; intent2 is the
     * support-library variant.
     */
    public static ContactsActivity_.IntentBuilder intent(Fragment supportFragment) {
        return new ContactsActivity_.IntentBuilder(supportFragment);
    }

    public static ContactsActivity_.IntentBuilder intent2(android.support.v4.app.Fragment supportFragment) {
        return new ContactsActivity_.IntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The system calls onBackPressed only from Eclair on, so older platforms get it here on
        // the first, non-repeated back press. The event is still passed to the parent afterwards.
        if ((SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0))
        {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs after each setContentView and binds the list before initContacts, which needs
        // listView to show contacts.
        listView = ((ListView) hasViews.findViewById(R.id.list));
        initContacts();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<ContactsActivity_.IntentBuilder>
    {

        /**
         * At most one of these is set, chosen by the constructor; both null means the plain
         * context starts the activity.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, ContactsActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            // Uses the fragment's hosting activity as the context, so the fragment must be
            // attached when the builder is made.
            super(fragment.getActivity(), ContactsActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment supportFragment) {
            super(supportFragment.getActivity(), ContactsActivity_.class);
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
                    // A context that is not an activity cannot receive results, so the request
                    // code is dropped and a plain start is used.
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
