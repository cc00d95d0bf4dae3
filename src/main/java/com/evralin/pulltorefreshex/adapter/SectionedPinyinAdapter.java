/*
 * Shows the pinyin-indexed items as sections, one per index letter, each with a header row before
 * its items. Section sizes come from the gaps between consecutive letters' first positions in
 * letterPositions. The flat-position walk maps a row to a section and offset, which getIndexedItem
 * turns back into an index in the sorted items. getPositionForLetter is overridden to count the
 * header rows, so a letter jump lands on that letter's header.
 */
package com.evralin.pulltorefreshex.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class SectionedPinyinAdapter<T> extends PinyinIndexAdapter<T> {

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_SECTION = 1;
    private static final int VIEW_TYPE_COUNT = 2;

    public class IndexPosition {
        int section;
        int position;

        protected IndexPosition() {

        }

        public int getSection() {
            return section;
        }

        public int getPosition() {
            return position;
        }
    }

    public SectionedPinyinAdapter(ArrayList<T> items) {
        super(items);
    }

    /**
     * Each letter in indexes must have an entry in letterPositions, as when showOnlyExisting
     * returns true, and indexes must follow the sorted item order. The last section runs to the
     * end of items: {A=0, B=2} with 5 items gives sizes 2 and 3.
     */
    protected int getSectionSize(int section) {
        Character curLetter = indexes.get(section);
        int curPosition = letterPositions.get(curLetter);
        int finalPosition = section + 1 < indexes.size() ? letterPositions
                .get(indexes.get(section + 1)) : items.size();

        return finalPosition - curPosition;
    }

    /**
     * Section 1, position 2 with {A=0, B=2} reads items[2 + 2] = items[4].
     */
    protected T getIndexedItem(IndexPosition position) {
        Character c = indexes.get(position.getSection());
        int pos = letterPositions.get(c) + position.getPosition();
        return items.get(pos);

    }

    protected Character getSectionLetter(int section) {
        return indexes.get(section);
    }

    abstract protected View getSectionView(int section, View convertView, ViewGroup parent);

    abstract protected View getItemView(IndexPosition position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        int count = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            count += getSectionSize(i);
        }

        return count + getSectionCount();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_ITEM:
                IndexPosition indexPosition = new IndexPosition();
                indexPosition.section = sectionOf(position);
                indexPosition.position = positionInSection(position);

                return getItemView(indexPosition, convertView, parent);

            case VIEW_TYPE_SECTION:
                int section = sectionOf(position);
                return getSectionView(section, convertView, parent);

            default:
                return null;
        }
    }

    // Each section takes one header row followed by its items; a position landing exactly on a header is a section row
    @Override
    public int getItemViewType(int position) {
        int currentPosition = position;
        int section = 0;

        // position must lie in [0, getCount()); otherwise the walk runs past the last index
        // letter.
        while (currentPosition > 0) {
            currentPosition -= getSectionSize(section) + 1;
            section++;
        }

        return currentPosition == 0 ? VIEW_TYPE_SECTION : VIEW_TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * One section per displayed index letter.
     */
    protected int getSectionCount() {
        return indexes.size();
    }

    @Override
    public Object getItem(int i) {
        IndexPosition indexPosition = new IndexPosition();
        indexPosition.section = sectionOf(i);
        indexPosition.position = positionInSection(i);

        // Header rows yield the section letter or Boolean false, depending on
        // returnsSectionLetters.
        return (indexPosition.position < 0) ? (returnsSectionLetters() ? getSectionLetter(indexPosition.section) : false) : getIndexedItem(indexPosition);

    }

    @Override
    public int getPositionForLetter(char letter) {
        // With {A=0, B=2} and indexes [A, B], B's header sits at 2 + 1 = 3: its first item index
        // plus one header row for each earlier section.
        Integer letterPosition = letterPositions.get(letter);
        if (letterPosition == null) {
            return -1;
        } else {
            int indexPosition = indexes.indexOf(letter);
            int position = letterPosition + indexPosition;
            // A result at or past getCount is reported as -1, the same as a missing letter.
            if (position >= getCount()) {
                position = -1;
            }
            return position;
        }
    }

    // Whether getItem returns the section letter for header rows instead of false
    protected boolean returnsSectionLetters() {
        return false;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    // Section that contains the given list position
    private int sectionOf(int i) {
        int sum = 0;
        int section = 0;

        while (i >= sum) {
            sum += getSectionSize(section) + 1;
            section++;
        }

        return section - 1;
    }

    // Position inside its section; -1 for the section header row
    private int positionInSection(int i) {
        int sum = 0;
        int section = 0;

        // Header 3 with sizes 2 and 3: sum moves to 3, then 3 is not above 6, so the result is
        // 3-3-1 = -1.
        while (i > sum + getSectionSize(section)) {
            sum += getSectionSize(section) + 1;
            section++;
        }

        return i - sum - 1;
    }

}
