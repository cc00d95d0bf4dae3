/*
 * Holds the feed selection a user has made: a category, a source scope, an optional sex filter and
 * a public location. Each nested enum pairs a display label with the value used elsewhere (an int
 * code, a file name or a web parameter), and some also carry a second lower-case name. The only
 * coupling between fields is in setSource, which reads the current category. The category must
 * therefore be set before the source for the Subscription rule to take effect.
 */
package com.evralin.shaihei.models;

import android.location.Location;
import android.text.TextUtils;

public class FeedFilter {
    private Category category;
    public Location location;
    /**
     * Defaults to All, so getSourceValue returns 0 before any setSource call.
     */
    private Source source = Source.All;
    private SexFilter sexFilter;

    public enum Source {
        All(0, "全国", "all"), SameCity(1, "同城", "sameCity"), SameSchool(2, "同校", "sameSchool");
        private int strValue;
        private String name;
        private String umengFilterName;

        Source(int i, String n, String un) {
            strValue = i;
            name = n;
            umengFilterName = un;
        }

        /**
         * Returns the int code: 0 for All, 1 for SameCity, 2 for SameSchool.
         */
        public int getStrValue() {
            return strValue;
        }

        public String getSourceName() {
            return name;
        }

        public String toString() {
            return name;
        }

        public String getUmengFilterName() {
            return umengFilterName;
        }
    }

    public void setCategory(Category c) {
        category = c;
    }

    public String getCategory() {
        // Gives the category's file name, for example "HOT" for Popular, or null when no category
        // is set.
        return category == null ? null : category.getFileName();
    }

    public Category getCategoryType() {
        return category;
    }

    public void setSource(Source s) {
        // Subscription always forces All. setCategory does not re-run this check, so switching to
        // Subscription after setting SameCity keeps SameCity.
        if (category == Category.Subscription) {
            source = Source.All;
        } else {
            source = s;
        }
    }

    public int getSourceValue() {
        return source == null ? 0 : source.getStrValue();
    }

    public Source getSource() {
        return source;
    }

    public enum Category {
        Popular("HOT", "popular"), Latest("ALL", "all"), Subscription("FOLLOW", "follow"), Female("SHAI",
                "shai"), Male("HEI", "hei");

        private String fileName;
        private String umengTypeName;

        Category(String name, String utName) {
            fileName = name;
            umengTypeName = utName;
        }

        public String getFileName() {
            return fileName;
        }

        public String getUmengTypeName() {
            return umengTypeName;
        }

        /**
         * Lookup is exact and case-sensitive. "HOT" finds Popular, but any unmatched value,
         * including null, falls back to Female rather than null.
         */
        public static Category getCatogoryByValue(String value) {
            for (Category s : Category.values()) {
                if (s.getFileName().equals(value)) {
                    return s;
                }
            }
            return Female;
        }
    }

    public SexFilter getSexFilter() {
        return sexFilter;
    }

    public void setSexFilter(SexFilter filter) {
        sexFilter = filter;
    }

    public enum SexFilter {
        /**
         * The web values equal the file names of Category.Male and Category.Female.
         */
        Male("帅哥", "HEI"), Female("美女", "SHAI");

        private String menuName;
        private String webParamsValue;

        private SexFilter(String filterName, String webValue) {
            menuName = filterName;
            webParamsValue = webValue;
        }

        public String getMenuName() {
            return menuName;
        }

        /**
         * Comparison is null-safe through TextUtils.equals; returns null when no label matches.
         */
        public static SexFilter getFilterByMenuName(String menuName) {
            for (SexFilter sex : SexFilter.values()) {
                if (TextUtils.equals(sex.getMenuName(), menuName)) {
                    return sex;
                }
            }
            return null;
        }

        public String getWebParamsValue() {
            return webParamsValue;
        }

        @Override
        public String toString() {
            return getMenuName();
        }
    }
}
