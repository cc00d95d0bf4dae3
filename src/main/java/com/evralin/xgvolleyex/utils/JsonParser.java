/*
 * Converts between JSON text and objects with one shared Gson instance. Both parseJson methods
 * return null for null or empty input and swallow Gson's runtime exceptions. fromJson,
 * fromJsonType and parse only delegate to them.
 */
package com.evralin.xgvolleyex.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Gson helpers. The parse methods return null instead of throwing when the text is empty, not JSON
 * or does not fit the type.
 */
public class JsonParser {

    private static final Gson gson = new Gson();

    public static <T> T parseJson(String json, Class<T> clazz) {
        // Also returns null when the target type is missing.
        if (json == null || json.length() == 0 || clazz == null)
            return null;
        try {
            return gson.fromJson(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> T parseJson(String json, TypeToken<T> type) {
        if (json == null || json.length() == 0 || type == null)
            return null;
        try {
            // A TypeToken keeps generic arguments such as List<Feed>, which a plain Class cannot
            // express.
            return gson.fromJson(json, type.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, TypeToken<T> type) {
        return parseJson(json, type);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return parseJson(json, clazz);
    }

    public static <T> T fromJsonType(String json, TypeToken<T> type) {
        return parseJson(json, type);
    }

    public static <T> T parse(String json, TypeToken<T> type) {
        return parseJson(json, type);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
