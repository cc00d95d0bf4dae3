/*
 * Wraps a main ListView with a side column of index letters and an overlay that shows the tapped
 * letter. initViews inflates the layout that supplies all three child views. Styled attributes are
 * read before that, so the divider and selector can be applied to the main list. The letter
 * column's adapter is built once a height is known, in setAdapter if already laid out or else in
 * onSizeChanged, and it splits that height evenly among the letters from the PinyinIndexAdapter.
 * Tapping a letter scrolls the main list to that letter and shows the overlay, which LetterHandler
 * hides 500 ms later.
 */
package com.evralin.pulltorefreshex.listviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralin.pulltorefreshex.Resources;
import com.evralin.pulltorefreshex.adapter.PinyinIndexAdapter;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class IndexableListView extends RelativeLayout {
    private final int offset = 0;

    /**
     * Package-visible and replaceable through setListView, so code holding an old reference may
     * point at a list no longer in the layout.
     */
    ListView listView;

    private Handler handler;
    PinyinIndexAdapter adapter;
    private TextView selectedLetterView;
    private Drawable dividerDrawable;
    private int dividerHeight;
    private Drawable selectorDrawable;

    private ListView letterListView;
    private LetterAdapter letterAdapter;

    /**
     * Captured from the inflated children so rearrangeViews can re-add replacement views with the
     * same layout rules.
     */
    private ViewGroup.LayoutParams listViewParams;
    private ViewGroup.LayoutParams letterListParams;
    private ViewGroup.LayoutParams selectedLetterParams;

    public IndexableListView(Context context) {
        super(context);
        initViews(context);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before initViews, which applies the divider and selector read here to the main
        // list.
        readAttributes(attrs);
        initViews(context);
    }

    private void readAttributes(AttributeSet attrs) {
        final TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs, Resources.Styleable.LetterListView);
        this.dividerDrawable = typedArray.getDrawable(Resources.Styleable.LetterListView_content_divider);
        // Falls back to 1 pixel when the attribute is absent.
        this.dividerHeight = typedArray.getDimensionPixelSize(Resources.Styleable.LetterListView_divider_height, 1);
        this.selectorDrawable = typedArray.getDrawable(Resources.Styleable.LetterListView_content_selector);
        typedArray.recycle();
    }

    public ListView getListView() {
        return listView;
    }

    private void initViews(Context context) {
        inflate(context, Resources.Layouts.letter_list_view, this);
        this.listView = (ListView) findViewById(Resources.Ids.listview_container);
        if (dividerDrawable != null) {
            this.listView.setDivider(this.dividerDrawable);
        }
        // With the one-argument constructor no attributes are read, so this stays 0 and the
        // layout's divider height is kept.
        if (this.dividerHeight != 0) {
            this.listView.setDividerHeight(this.dividerHeight);
        }
        if (this.selectorDrawable != null) {
            this.listView.setSelector(this.selectorDrawable);
        }
        this.letterListView = (ListView) findViewById(Resources.Ids.listview_letter);
        this.selectedLetterView = (TextView) findViewById(Resources.Ids.selected_letter_view);
        this.listViewParams = this.listView.getLayoutParams();
        this.letterListParams = this.letterListView.getLayoutParams();
        this.selectedLetterParams = this.selectedLetterView.getLayoutParams();
        this.handler = new LetterHandler(this);
    }

    /**
     * Removes every child of the parent and re-adds the letter column, the main list's root view
     * and the overlay in that order, so the overlay is drawn last and sits on top.
     */
    private void rearrangeViews(ViewGroup parent) {
        if (parent != null) {
            parent.removeAllViews();
            parent.addView(this.letterListView, this.letterListParams);
            parent.addView(this.listView.getRootView(), this.listViewParams);
            parent.addView(this.selectedLetterView, this.selectedLetterParams);
        }
    }

    public void setHeadView(View view) {
        this.listView.addHeaderView(view);
    }

    public void setListView(ListView listView) {
        if (listView != null) {
            this.listView = listView;
            // The parent is found through the letter column because the new list is not attached
            // yet.
            rearrangeViews((ViewGroup) this.letterListView.getParent());
        }
    }

    public void setSelectedLetterView(TextView selectedLetterView) {
        if (selectedLetterView != null) {
            this.selectedLetterView = selectedLetterView;
            rearrangeViews((ViewGroup) this.listView.getParent());
        }
    }

    public void setAdapter(PinyinIndexAdapter adapter) {
        // A null adapter is ignored and leaves any previous one in place.
        if (adapter == null) return;
        this.adapter = adapter;
        this.listView.setAdapter(this.adapter);
        final int availableHeight = getHeight();
        // Before the first layout the height is 0, so the letter adapter is left to onSizeChanged;
        // e.g. height 1300 with padding 50 top and bottom gives 1200 pixels for letters.
        if (availableHeight > 0) {
            this.letterAdapter = new LetterAdapter(availableHeight - getPaddingTop() - getPaddingBottom());
            this.letterListView.setAdapter(this.letterAdapter);
        }
    }

    public void refreshAdapters() {
        // Without a main adapter nothing is refreshed, since the letter adapter takes its letters
        // from it.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
            if (this.letterAdapter != null) {
                this.letterAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listView.setOnItemClickListener(listener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first size change builds the adapter, so later resizes keep the original
        // available height.
        if (this.letterAdapter == null) {
            this.letterAdapter = new LetterAdapter(h - getPaddingTop() - getPaddingBottom());
            this.letterListView.setAdapter(this.letterAdapter);
        }
    }

    private void showLetter(String letter) {
        if (selectedLetterView.getVisibility() != View.VISIBLE) {
            selectedLetterView.setVisibility(View.VISIBLE);
        }
        selectedLetterView.setText(letter);
        // hide the letter overlay again after a short delay
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 500);
    }

    private void hideLetter(Message msg) {
        selectedLetterView.setVisibility(View.INVISIBLE);
        // Resets the letter column background to white each time the overlay hides.
        letterListView.setBackgroundResource(android.R.color.white);
    }

    /**
     * Reads the outer main adapter and list directly, so it reflects whatever adapter is current
     * when its methods run.
     */
    class LetterAdapter extends BaseAdapter {
        private int availableHeight;
        private ArrayList<Character> letters;
        private int itemHeight;

        public LetterAdapter(int availableHeight) {
            this.availableHeight = availableHeight;
            computeItemHeight(availableHeight);
        }

        /**
         * Integer division drops the remainder: 1200 pixels over 26 letters gives rows of 46,
         * leaving 4 pixels unused. With no main adapter, letters stays null and getCount returns
         * 0.
         */
        private void computeItemHeight(int availableHeight) {
            if (adapter == null) {
                this.itemHeight = 0;
            } else {
                letters = adapter.getIndexes();
                if (letters.size() == 0) {
                    itemHeight = 0;
                } else {
                    itemHeight = availableHeight / letters.size();
                }
            }
        }

        @Override
        public int getCount() {
            return letters == null ? 0 : letters.size();
        }

        @Override
        public Object getItem(int position) {
            return letters.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            // The click listener is attached only to new views; recycled views keep theirs, which
            // still works because it reads the letter from the view's text at click time.
            if (convertView == null) {
                v = adapter.getSectionHeader(itemHeight);
                if (v == null) {
                    v = createLetterView();
                }
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cast requires that any view from getSectionHeader is a TextView.
                        String letter = ((TextView) v).getText().toString();
                        int pos = adapter.getPositionForLetter(letter.charAt(0));
                        // A negative position means the letter has no entry, so the list is not
                        // moved but the overlay still shows.
                        if (pos >= 0) {
                            // setSelection counts header views, so they are added to the adapter
                            // position.
                            listView.setSelection(pos + listView.getHeaderViewsCount());
                        }
                        showLetter(letter);
                    }
                });
            } else {
                v = convertView;
            }
            ((TextView) v).setText(String.valueOf(letters.get(position)));
            return v;
        }

        private View createLetterView() {
            final TextView tv = new TextView(getContext());
            tv.setTextColor(Color.parseColor("#b9b9b9"));
            tv.setGravity(Gravity.CENTER);

            // Each row takes exactly the computed share of the column height.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
            tv.setLayoutParams(params);
            tv.setGravity(Gravity.CENTER);
            return tv;
        }

        @Override
        public void notifyDataSetChanged() {
            // Recomputes letters and row height before notifying, so getCount and new rows use the
            // current indexes.
            computeItemHeight(availableHeight);
            super.notifyDataSetChanged();
        }
    }

    /**
     * Static, and holding the view only through a SoftReference, so queued hide messages do not
     * keep the view strongly reachable.
     */
    private static class LetterHandler extends Handler {
        private SoftReference<IndexableListView> viewRef;

        public LetterHandler(IndexableListView view) {
            viewRef = new SoftReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            IndexableListView view = viewRef.get();
            // If the view has been collected, the message is dropped.
            if (view != null) {
                view.hideLetter(msg);
            }
        }
    }
}
