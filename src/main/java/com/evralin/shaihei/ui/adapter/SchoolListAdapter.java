/*
 * Sectioned, letter-indexed list for choosing a school. create merges popular and other schools
 * into one list for the SectionedPinyinAdapter base. A popular school's section is the leading
 * marker character of the index string; any other school's section is its slug's first character.
 * SchoolComparator decides the order. Section headers and items are single TextViews inflated from
 * their layouts.
 */
package com.evralin.shaihei.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evralin.pulltorefreshex.adapter.SectionedPinyinAdapter;
import com.evralin.shaihei.R;
import com.evralin.shaihei.models.School;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SchoolListAdapter extends SectionedPinyinAdapter<School> {

    private LayoutInflater inflater;

    @Override
    protected char getIndexLetter(School object) {
        return getSectionChar(object);
    }

    @Override
    public String getKey(School object) {
        return getSchoolName(object);
    }

    /**
     * Private, so instances come only from create, which never passes a null list.
     */
    private SchoolListAdapter(ArrayList<School> data, Context cxt) {
        super(data);
        inflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static SchoolListAdapter create(List<School> popularList, List<School> otherList, Context cxt) {
        ArrayList<School> items = mergeSchools(popularList, otherList);
        // mergeSchools returns null only when both inputs are null; the adapter then starts with
        // an empty list.
        if (items == null) {
            items = new ArrayList<School>();
        }
        return new SchoolListAdapter(items, cxt);
    }

    @Override
    protected void setItems(ArrayList<School> data) {
        super.setItems(data);
    }

    /**
     * If one list is null, the other is copied unchanged. If both are given, other schools come
     * first and popular ones are appended in order, with capacity for both. For example, others
     * [A, B] and popular [B, C] give [A, B, copy of B, C].
     */
    private static ArrayList<School> mergeSchools(List<School> popularList, List<School> otherList) {
        ArrayList<School> ret = null;
        if (popularList == null && otherList == null) {
            return null;
        } else if (popularList == null) {
            ret = new ArrayList<School>(otherList.size());
            ret.addAll(otherList);
        } else if (otherList == null) {
            ret = new ArrayList<School>(popularList.size());
            ret.addAll(popularList);
        } else {
            ret = new ArrayList<School>(popularList.size() + otherList.size());
            ret.addAll(otherList);
            for (School item : popularList) {
                if (ret.contains(item)) {
                    // a popular school that is also in the other list is added again as a non-popular copy
                    School dup = new School(item.getId(), item.getName(), false, item.getSlug());
                    ret.add(dup);
                } else {
                    ret.add(item);
                }
            }
        }
        return ret;
    }

    public String getSchoolName(School school) {
        return school.getName();
    }

    @Override
    public boolean showOnlyExisting() {
        return true;
    }

    @Override
    public boolean usesPinyin() {
        return false;
    }

    @Override
    protected String getIndexChars() {
        // The character at index 0 is the popular section's marker, read by getSectionChar and
        // getSectionView; the letters and '#' follow it.
        return "热ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected View getSectionView(int section, View convertView, ViewGroup parent) {
        View result = convertView;
        if (convertView == null) {
            result = inflater.inflate(R.layout.list_item_school_section, parent, false);
        }
        // The cast requires the section layout's root to be a TextView; a convertView is reused
        // without inflating again.
        TextView tv = (TextView) result;
        // The marker section gets a fixed heading text instead of its letter; every other section
        // shows its letter.
        tv.setText(getSectionLetter(section) == getIndexChars().charAt(0) ? "热门学校" : (String.valueOf(getSectionLetter(section))));
        return result;
    }

    @Override
    protected View getItemView(IndexPosition position, View convertView, ViewGroup parent) {
        View result = convertView;
        if (convertView == null) {
            result = inflater.inflate(R.layout.list_item_choose_school, parent, false);
        }
        // The item layout's root must likewise be a TextView.
        TextView tv = (TextView) result;
        School school = getIndexedItem(position);
        tv.setText(school.getName());
        return result;
    }

    protected char getSectionChar(School object) {
        // All popular schools fall into the marker section whatever their slug.
        return object.isPopular() ? getIndexChars().charAt(0) : object.getFirstCharOfSlug();
    }

    @Override
    protected Comparator<School> getComparator() {
        // A new comparator on each call, holding this adapter so it can read the source list for
        // popular ordering.
        return new SchoolComparator(this);
    }
}
