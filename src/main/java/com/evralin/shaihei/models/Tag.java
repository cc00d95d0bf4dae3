/*
 * Gson-filled value type: no constructor or setter sets the fields, so they come only from parsed
 * data, with is_popular read into popular.
 */
package com.evralin.shaihei.models;

import com.google.gson.annotations.SerializedName;

/**
 * A tag a user can give himself; type is the caption of its group.
 */
public class Tag {

    private String name;
    private String type;
    @SerializedName("is_popular")
    private boolean popular;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isPopular() {
        return popular;
    }
}
