/*
 * Prepares tag data for display. It groups the full tag list into WebTag entries by type, collects
 * popular tag names into hot, and keeps the user's own tags. Every list starts empty, and
 * setOwnTags only replaces ownTags with a non-empty list, so none of the lists is ever null.
 */
package com.evralin.shaihei.models;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TagDataForView implements Serializable {
    List<WebTag> alltags;

    List<String> ownTags;
    List<String> otherTags;

    List<String> hot;

    public TagDataForView() {
        ownTags = new ArrayList<String>(1);
        otherTags = new ArrayList<String>(1);
        alltags = new ArrayList<WebTag>(1);
        hot = new ArrayList<String>(1);
    }

    //完整的所有的标签
    public void setAllTags(List<Tag> webAllTags) {
        if (webAllTags != null) {
            // Each call appends to the existing groups and to hot, so calling it twice with the
            // same tags duplicates the names.
            classifyTags(alltags, webAllTags);
        }
    }

    //设置的是本人的标签
    public void setOwnTags(List<String> ownTags) {
        // A null or empty list keeps the previous list, and a non-empty list is stored by
        // reference.
        if (ownTags != null && !ownTags.isEmpty()) {
            this.ownTags = ownTags;
        }
    }

    private void classifyTags(List<WebTag> classifiedList, List<Tag> rawList) {
        for (Tag tag : rawList) {
            // For example, tags (sport, run) and (sport, swim) produce one WebTag named sport
            // holding [run, swim]. Groups keep the order in which their types were first seen.
            int index = isContainName(classifiedList, tag.getType());
            if (index >= 0) {
                classifiedList.get(index).value.add(tag.getName());
            } else {
                WebTag webTag = new WebTag();
                webTag.name = tag.getType();
                webTag.value.add(tag.getName());
                classifiedList.add(webTag);
            }

            if (tag.isPopular()) {
                hot.add(tag.getName());
            }
        }
    }

    /**
     * Returns the index of the group whose name equals the type, or -1 if there is none.
     * TextUtils.equals treats two nulls as equal.
     */
    private int isContainName(List<WebTag> classifiedList, String type) {
        for (int i = 0; i < classifiedList.size(); i++) {
            if (TextUtils.equals(classifiedList.get(i).name, type)) {
                return i;
            }
        }
        return -1;
    }


    /**
     * name holds a tag type and value holds the names of the tags of that type.
     */
    static class WebTag implements Serializable {
        String name;
        List<String> value;

        public WebTag() {
            value = new ArrayList<String>();
        }
    }

}
