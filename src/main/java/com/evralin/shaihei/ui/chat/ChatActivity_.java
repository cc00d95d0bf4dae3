/*
 * Subclass of ChatActivity that wires its views through AndroidAnnotations: onCreate installs this
 * instance's OnViewChangedNotifier while the parent's onCreate runs, then sets the chat layout.
 * Every setContentView variant triggers onViewChanged, which looks up the widgets, attaches the
 * text watcher and calls initAll. A nested IntentBuilder starts this activity from a Context, a
 * platform Fragment or a support Fragment, choosing the launch call that fits the caller and API
 * level.
 */
package com.evralin.shaihei.ui.chat;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.evralin.shaihei.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatActivity_
    extends ChatActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during init_ and notifies them once a content view exists.
     */
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier around init_ and super.onCreate sends registrations
        // made in that window to annotationHelper; restoring the previous notifier afterwards
        // leaves other instances unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so onViewChanged, and with it initAll, runs only
        // after ChatActivity's own onCreate work.
        setContentView(R.layout.activity_chat);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers this activity for the view-changed notification fired by setContentView.
        OnViewChangedNotifier.registerOnViewChangedListener(((OnViewChangedListener) this));
    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView override notifies after the view is attached, so findViewById in
        // onViewChanged sees the new layout; calling it again rebinds every field and adds another
        // text watcher.
        annotationHelper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        annotationHelper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        annotationHelper.notifyViewChanged(((HasViews) this));
    }

    /**
     * Entry points for launching this activity; each returns a builder whose Intent targets
     * ChatActivity_.
     */
    public static ChatActivity_.IntentBuilder intentBuilder(Context context) {
        return new ChatActivity_.IntentBuilder(context);
    }

    public static ChatActivity_.IntentBuilder intentBuilder(Fragment fragment) {
        return new ChatActivity_.IntentBuilder(fragment);
    }

    public static ChatActivity_.IntentBuilder supportIntentBuilder(android.support.v4.app.Fragment fragment) {
        return new ChatActivity_.IntentBuilder(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only below API 5 is the back key mapped by hand to onBackPressed, since newer platforms
        // dispatch it themselves; repeat events are skipped and the key still goes to super.
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the current layout leaves the matching ChatActivity field null.
        voiceModeButton = ((ImageView) hasViews.findViewById(R.id.btn_set_mode_voice));
        micImage = ((ImageView) hasViews.findViewById(R.id.mic_image));
        recordingHint = ((TextView) hasViews.findViewById(R.id.recording_hint));
        pressToSpeakView = ((TextView) hasViews.findViewById(R.id.btn_press_to_speak));
        sendButton = ((Button) hasViews.findViewById(R.id.btn_send));
        emoticonsButton = ((ImageView) hasViews.findViewById(R.id.iv_emoticons_normal));
        moreView = hasViews.findViewById(R.id.more);
        recordingContainer = hasViews.findViewById(R.id.recording_container);
        messageInput = ((EmojiconEditText) hasViews.findViewById(R.id.et_message));
        loadMoreProgress = ((ProgressBar) hasViews.findViewById(R.id.pb_load_more));
        moreButton = ((ImageView) hasViews.findViewById(R.id.btn_more));
        listView = ((ListView) hasViews.findViewById(R.id.list));
        {
            // The message input is looked up again as a TextView so the watcher is attached only
            // when that view exists.
            TextView view = ((TextView) hasViews.findViewById(R.id.et_message));
            if (view!= null) {
                view.addTextChangedListener(new ChatTextWatcher(this, view));
            }
        }
        // initAll runs last so it can rely on every field above being bound.
        initAll();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder< ChatActivity_.IntentBuilder >
    {

        /**
         * At most one of these is set, depending on the constructor used; startForResult checks
         * the support fragment first.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, ChatActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            // fragment.getActivity() supplies the Context, so the fragment must be attached when
            // the builder is made.
            super(fragment.getActivity(), ChatActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ChatActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Dispatch order is support fragment, platform fragment, Activity context, then any
            // other Context; from a fragment the result returns to that fragment. lastOptions is
            // passed only where the call accepts it, on API 16 and above for platform calls, and
            // the support fragment path drops it. A plain Context cannot receive results, so it
            // falls back to startActivity and requestCode is lost.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    if (android.os.Build.VERSION.SDK_INT >= 16) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        if (android.os.Build.VERSION.SDK_INT >= 16) {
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
