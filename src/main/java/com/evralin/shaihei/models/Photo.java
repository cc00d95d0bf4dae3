/*
 * Carries an image's URL and pixel size, which Gson reads with the URL under the "image_url" key.
 */
package com.evralin.shaihei.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Photo implements Serializable {


    @SerializedName(value="image_url")
    private String imageUrl;
    private int height;
    private int width;

    public String getImageUrl() {
        return imageUrl;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Writes the URL under "imageUrl" rather than the "image_url" key it was parsed from,
     * alongside height and width.
     */
    public Map<String, Object> getJsonMap(){
        Map<String, Object> m = new HashMap<>(3);
        m.put("imageUrl", imageUrl);
        m.put("height", height);
        m.put("width", width);
        return m;
    }
}
