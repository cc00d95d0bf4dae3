/*
 * Value type for a school as the server sends it, filled by Gson with is_popular read into
 * popular. Identity rests on the id alone.
 */
package com.evralin.shaihei.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A school; slug is its name in pinyin, used for the A-Z index.
 */
public class School implements Serializable {

    private int id;
    private String name;
    @SerializedName("is_popular")
    private boolean popular;
    private String slug;

    public School(int id, String name, boolean popular, String slug) {
        this.id = id;
        this.name = name;
        this.popular = popular;
        this.slug = slug;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isPopular() {
        return popular;
    }

    public String getSlug() {
        return slug;
    }

    /**
     * Upper-case first letter of the slug, '#' when it does not start with a letter.
     */
    public char getFirstCharOfSlug() {
        if (slug == null || slug.length() == 0)
            return '#';
        char c = Character.toUpperCase(slug.charAt(0));
        // Only ASCII A-Z counts. Example: "abc" gives 'A', "1abc" gives '#', and an accented or
        // non-Latin first letter also gives '#'.
        return (c >= 'A' && c <= 'Z') ? c : '#';
    }

    @Override
    public boolean equals(Object o) {
        // Two schools with the same id are equal even when their names differ, and hashCode
        // returns that id to stay consistent with equals.
        return o instanceof School && ((School) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        // Returns the name as stored, which may be null.
        return name;
    }
}
