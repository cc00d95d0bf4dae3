/*
 * Shows a drop-down popup with two radio groups, one for feed sources and one for sex filters.
 * Each radio button is labelled from the array entry at the same position. showWithSelection
 * checks the buttons for the current choice. The confirm button's FilterConfirmListener maps the
 * checked buttons back to array entries and reports them to the listener set by setFilterListener.
 * This only works while radio child i stands for sources[i] and sexFilters[i].
 */
package com.evralin.shaihei.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evralin.shaihei.R;
import com.evralin.shaihei.models.FeedFilter;

/**
 * a popup shows source/sex filters of feeds
 */
public class FeedFilterPopup {
    /**
     * These fields are package-private so FilterConfirmListener can read the groups, call the
     * listener and dismiss the window.
     */
    PopupWindow popupWindow;
    RadioGroup sourceGroup;
    RadioGroup sexGroup;
    FilterSelectListener listener;

    private FeedFilter.Source[] sources;
    private FeedFilter.SexFilter[] sexFilters;

    public FeedFilterPopup(Context context, FeedFilter.Source[] sources, FeedFilter.SexFilter[] sexFilters) {
        this.sources = sources;
        this.sexFilters = sexFilters;
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater.inflate(R.layout.window_explore_latest_filter, null);
        initViews(contentView, sources, sexFilters);

        // The 1x1 size is only a placeholder. setWindowLayoutMode then makes the window wrap its
        // content in both directions.
        popupWindow = new PopupWindow(contentView, 1, 1);
        // Focusable, so the popup takes input while it is shown.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void initViews(View parent, FeedFilter.Source[] sources, FeedFilter.SexFilter[] sexFilters) {
        sourceGroup = (RadioGroup) parent.findViewById(R.id.source_group);
        // There must be at least as many sources as radio children. A child with no matching entry
        // would index past the end of the array.
        for (int i = 0; i < sourceGroup.getChildCount(); i++) {
            RadioButton radio = (RadioButton) sourceGroup.getChildAt(i);
            radio.setText(sources[i].getSourceName());
        }

        sexGroup = (RadioGroup) parent.findViewById(R.id.sex_group);
        for (int i = 0; i < sexGroup.getChildCount(); i++) {
            RadioButton radio = (RadioButton) sexGroup.getChildAt(i);
            radio.setText(sexFilters[i].getMenuName());
        }

        ((Button) parent.findViewById(R.id.confirm_filter))
                .setOnClickListener(new FilterConfirmListener(this, sources, sexFilters));
    }

    /**
     * Looks up each selection by identity, checks the matching buttons, then drops the popup 10 px
     * below the anchor's bottom edge.
     */
    public void showWithSelection(View anchor, FeedFilter.Source selectedSource,
            FeedFilter.SexFilter selectedFilter) {
        int selectedSourceIndex = indexOfSource(selectedSource);
        int selectedFilterIndex = indexOfSexFilter(selectedFilter);
        checkFilters(selectedSourceIndex, selectedFilterIndex);
        popupWindow.showAsDropDown(anchor, 0, 10);
    }

    /**
     * Compares with ==, so only the same instances held in the array match. Returns -1 when the
     * source is absent.
     */
    private int indexOfSource(FeedFilter.Source source) {
        for (int i = 0; i < sources.length; i++) {
            if (source == sources[i]) {
                return i;
            }
        }
        return -1;
    }

    private int indexOfSexFilter(FeedFilter.SexFilter filter) {
        for (int i = 0; i < sexFilters.length; i++) {
            if (sexFilters[i] == filter) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Checking one button in a RadioGroup unchecks the button that was checked before, so each
     * group ends with exactly this choice.
     */
    private void checkFilters(int sourceIndex, int filterIndex) {
        ((RadioButton) sourceGroup.getChildAt(sourceIndex)).setChecked(true);
        ((RadioButton) sexGroup.getChildAt(filterIndex)).setChecked(true);
    }

    public void setFilterListener(FilterSelectListener listener) {
        this.listener = listener;
    }

    public interface FilterSelectListener {
        public void onFilterSelected(FeedFilter.Source selectedSource, FeedFilter.SexFilter selectedFilter);
    }
}
