/*
 * Keeps a list of items behind a BaseAdapter and refreshes attached views whenever items are added
 * or cleared.
 */
package com.evralin.pulltorefreshex.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ListDataAdapter<T> extends BaseAdapter {

    protected List<T> items;

    public ListDataAdapter() {
        items = new ArrayList<T>();
    }

    /**
     * Stores the given list itself, so addItems and clearItems also change the caller's list; a
     * null list makes both throw.
     */
    public ListDataAdapter(List<T> items) {
        this.items = items;
    }

    public void addItems(List<T> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }
    
    public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

}
