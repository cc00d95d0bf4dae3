/*
 * Shows a drop-down list of values of type T and reports the one the user taps. Both constructors
 * wrap the values in an ArrayAdapter, which shows each item's toString, and pass it to setupPopup.
 * Clicks reach onItemClick, which reads the tapped item back from the adapter, dismisses the
 * popup, then notifies the listener if one is set.
 */
package com.evralin.shaihei.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evralin.shaihei.R;

import java.util.ArrayList;

/**
 * used for making select on several predefined values
 * 
 * @param <T> type of values
 */
public class ItemPickerPopup<T> implements AdapterView.OnItemClickListener {

    private PopupWindow popupWindow;
    private ItemSelectListener<T> listener;

    public ItemPickerPopup(Context context, T[] items) {
        // The adapter uses the application context, and each row uses the list_item_explore_filter
        // layout.
        BaseAdapter adapter = new ArrayAdapter<T>(context.getApplicationContext(),
                R.layout.list_item_explore_filter, items);
        setupPopup(context, adapter);
    }

    public ItemPickerPopup(Context context, ArrayList<T> itemList) {
        BaseAdapter adapter = new ArrayAdapter<T>(context.getApplicationContext(),
                R.layout.list_item_explore_filter, itemList);
        setupPopup(context, adapter);
    }

    private void setupPopup(Context context, BaseAdapter adapter) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ListView listView = (ListView) layoutInflater.inflate(R.layout.window_explore_filter, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        int width = context.getResources().getDimensionPixelSize(R.dimen.menu_list_width);
        // The width comes from the menu_list_width dimension, and the height wraps the list. The
        // last argument makes the window focusable.
        popupWindow = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        ColorDrawable background = new ColorDrawable(Color.TRANSPARENT);
        // A transparent background drawable leaves only the list itself visible.
        popupWindow.setBackgroundDrawable(background);
    }
    
    public void showAsDropDown(View anchor) {
        // The horizontal offset is the anchor's width minus 10 px. For example, a 200 px anchor
        // puts the popup 190 px to the right of the anchor's left edge.
        popupWindow.showAsDropDown(anchor, anchor.getWidth() - 10, 0);
    }
    
    public void setItemSelectListener(ItemSelectListener<T> listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter holds only the T items passed to the constructor, so this cast matches what
        // was stored.
        T selected = (T) parent.getAdapter().getItem(position);
        // The popup is dismissed before the listener runs.
        popupWindow.dismiss();
        if (listener != null) {
            listener.onItemSelected(selected);
        }
    }

    public interface ItemSelectListener<T> {
        public void onItemSelected(T item);
    }
}
