/*
 * Extends TakePicFragment to bind its annotated click handlers. onCreate registers the instance as
 * a view-change listener on its own notifier. onCreateView keeps the inflated view so findViewById
 * can search it. onViewCreated then fires the notifier, which runs onViewChanged and attaches
 * click listeners. A nested builder creates instances with arguments set.
 */
package com.evralin.shaihei.ui.feed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evralin.shaihei.R;

public final class TakePicFragment_
    extends TakePicFragment
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Holds the view from onCreateView until onDestroyView clears it.
     */
    private View contentView;
    private final org.androidannotations.api.view.OnViewChangedNotifier notifier = new org.androidannotations.api.view.OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so the registration in injectFragment lands on it. The
        // previous notifier is restored after super.onCreate.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(notifier);
        injectFragment(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView or after onDestroyView, lookups return null instead of throwing.
        if (contentView == null) {
            return null;
        }
        return contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        contentView = null;
        super.onDestroyView();
    }

    private void injectFragment(Bundle aSavedState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged on this instance once the view exists, so the lookups there can find
        // the buttons.
        notifier.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    public static TakePicFragment_ .TakePicFragmentBuilder builder() {
        return new TakePicFragment_ .TakePicFragmentBuilder();
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // Each of the four ids is looked up separately, and an id absent from the layout is
        // skipped. For example, a layout without switch_camera still gets its other three
        // listeners.
        View view_switch_camera = hasViews.findViewById(R.id.switch_camera);
        if (view_switch_camera!= null) {
            view_switch_camera.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {

                    TakePicFragment_.this.onSwitchCameraClick(view);
                }

            }
            );
        }
        View view_take_pic = hasViews.findViewById(R.id.take_pic);
        if (view_take_pic!= null) {
            view_take_pic.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {

                    TakePicFragment_.this.onTakePicClick(view);
                }

            }
            );
        }
        View view_choose_photo = hasViews.findViewById(R.id.choose_photo);
        if (view_choose_photo!= null) {
            view_choose_photo.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {

                    TakePicFragment_.this.onChoosePhotoClick(view);
                }

            }
            );
        }
        View view_close_btn = hasViews.findViewById(R.id.close_btn);
        if (view_close_btn!= null) {
            view_close_btn.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {

                    TakePicFragment_.this.onCancelClick(view);
                }

            }
            );
        }
    }

    public static class TakePicFragmentBuilder
        extends org.androidannotations.api.builder.FragmentBuilder<TakePicFragment_.TakePicFragmentBuilder, TakePicFragment>
    {



        /**
         * Returns the subclass with the builder's accumulated arguments, so the click bindings are
         * present.
         */
        public TakePicFragment build() {
            TakePicFragment_ fragment_ = new TakePicFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
