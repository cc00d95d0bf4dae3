/*
 * Binds ConversationListFragment's views by hand. onCreateView inflates the layout when the
 * superclass gives none, and onViewCreated notifies viewInjector. onViewChanged then looks up the
 * list and header rows, attaches the click listeners and calls initList. Because this happens on
 * every onViewCreated, a recreated view gets fresh listeners and a fresh adapter.
 */
package com.evralin.shaihei.ui.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evralin.shaihei.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of ConversationListFragment that inflates its layout, binds the list, the four header
 * rows and the item clicks, then calls initList.
 */
public final class ConversationListFragment_ extends ConversationListFragment
    implements HasViews, OnViewChangedListener {

    private View contentView;
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registered below goes into whichever notifier is current, so viewInjector
        // is swapped in around super.onCreate and the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups go to this fragment's own view; before onCreateView and after onDestroyView they
        // give null.
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_conversation_list, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the superclass tears down, so findViewById stops returning views of the
        // destroyed layout.
        contentView = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each view is looked up by id and skipped when the layout lacks it. The comment, like,
        // shit and invite rows get the first to fourth listeners, in that order.
        listView = (ListView) hasViews.findViewById(R.id.list);
        View commentRow = hasViews.findViewById(R.id.header_comment);
        if (commentRow != null) {
            commentRow.setOnClickListener(new ConversationListFirstClickListener(this));
        }
        View likeRow = hasViews.findViewById(R.id.header_like);
        if (likeRow != null) {
            likeRow.setOnClickListener(new ConversationListSecondClickListener(this));
        }
        View shitRow = hasViews.findViewById(R.id.header_shit);
        if (shitRow != null) {
            shitRow.setOnClickListener(new ConversationListThirdClickListener(this));
        }
        View inviteRow = hasViews.findViewById(R.id.header_invite);
        if (inviteRow != null) {
            inviteRow.setOnClickListener(new ConversationListFourthClickListener(this));
        }
        if (listView != null) {
            listView.setOnItemClickListener(new ConversationListItemClickListener(this));
            listView.setOnItemLongClickListener(new ConversationListItemLongClickListener(this));
        }
        // Called last, so initList sees listView already assigned.
        initList();
    }
}
