/*
 * Flattens sections into one list where each section takes a header row followed by its items, and
 * maps each flat position back to a section and an offset inside it. getCount, getItemViewType,
 * sectionOf and positionInSection all walk the sections from the first, using getSectionSize.
 * getView and getItem then hand header rows and item rows to the subclass.
 */
package com.evralin.pulltorefreshex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class SectionAdapter extends BaseAdapter {

	private static final int VIEW_TYPE_ITEM = 0;
	private static final int VIEW_TYPE_SECTION = 1;
	private static final int VIEW_TYPE_COUNT = 2;

	public class SectionPosition {
		int section;
		int position;
		
		protected SectionPosition() {
			
		}

		public int getSection() {
			return section;
		}

		public int getPosition() {
			return position;
		}
	}

	@Override
	public int getCount() {
		int count = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			count += getSectionSize(i);
		}

		// With section sizes 2 and 3 the list has 7 rows: header at 0, items at 1-2, header at 3,
		// items at 4-6.
		return count + getSectionCount();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case VIEW_TYPE_ITEM:
			// For position 4 in that layout this gives section 1, position 0.
			SectionPosition sectionPosition = new SectionPosition();
			sectionPosition.section = sectionOf(position);
			sectionPosition.position = positionInSection(position);

			return getItemView(sectionPosition, convertView, parent);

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

		// position must lie in [0, getCount()); past the end the walk asks getSectionSize for
		// sections that do not exist. Position 4 with sizes 2 and 3: 4-3 = 1, then 1-4 = -3, so an
		// item row.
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

	@Override
	public final Object getItem(int i) {
		SectionPosition sectionPosition = new SectionPosition();
		sectionPosition.section = sectionOf(i);
		sectionPosition.position = positionInSection(i);
		// A header row has position -1, so it resolves to the section's own object instead of a
		// child.
		return (sectionPosition.position < 0) ? getSectionItem(sectionPosition.section) : resolveItem(sectionPosition);
	}

	@Override
	public long getItemId(int arg0) {
		// IDs follow rows, not items, so after a data change the same item may get a different ID.
		return arg0;
	}

	protected abstract int getSectionCount();

	protected abstract int getSectionSize(int section);

	protected abstract View getSectionView(int section, View convertView, ViewGroup parent);

	protected abstract View getItemView(SectionPosition position, View convertView, ViewGroup parent);

	protected abstract Object resolveItem(SectionPosition position);

	protected abstract Object getSectionItem(int section);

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

		// Header 3 in that layout: 3 exceeds 0+2, so sum becomes 3; 3 does not exceed 3+3, giving
		// 3-3-1 = -1.
		while (i > sum + getSectionSize(section)) {
			sum += getSectionSize(section) + 1;
			section++;
		}

		return i - sum - 1;
	}

}
