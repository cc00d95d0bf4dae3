/*
 * Binds GreetedListActivity's views whenever a layout is set. Every setContentView overload
 * notifies annotationHelper, which calls onViewChanged to find the list, attach the item listeners
 * and run initList. onCreate sets the layout itself after super.onCreate.
 */
package com.evralin.shaihei.ui.chat;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evralin.shaihei.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of GreetedListActivity that binds the list and its item clicks once the layout is set,
 * then calls initList.
 */
public final class GreetedListActivity_ extends GreetedListActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes annotationHelper the current notifier for the duration of super.onCreate so that
        // this activity registers as its listener, then restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is restored. annotationHelper already holds the listener, so
        // this call still reaches onViewChanged and initList, and both happen before onResume
        // calls refreshList.
        setContentView(R.layout.activity_greeted_list);
    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = (ListView) hasViews.findViewById(R.id.list);
        if (listView != null) {
            listView.setOnItemClickListener(new GreetedListItemClickListener(this));
            listView.setOnItemLongClickListener(new GreetedListItemLongClickListener(this));
        }
        initList();
    }
}
