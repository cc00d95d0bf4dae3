/*
 * Typed get and put wrappers over one private SharedPreferences file, which each call opens by
 * name from the given context.
 */
package com.evralin.shaihei.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small settings of the app, in one SharedPreferences file.
 */
public class Preferences {

    private static final String PREFS_NAME = "preferences";

    private static SharedPreferences get(Context context) {
        // MODE_PRIVATE keeps the file readable by this app only.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A key stored with another type throws ClassCastException here instead of returning defValue.
     */
    public static String getString2(Context context, String key, String defValue) {
        return get(context).getString(key, defValue);
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a
     * following get sees the new value even before the write ends.
     */
    public static void putString2(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean2(Context context, String key, boolean defValue) {
        return get(context).getBoolean(key, defValue);
    }

    public static void putBoolean2(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt2(Context context, String key, int defValue) {
        return get(context).getInt(key, defValue);
    }

    public static void putInt2(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    public static long getLong2(Context context, String key, long defValue) {
        return get(context).getLong(key, defValue);
    }

    public static void putLong2(Context context, String key, long value) {
        get(context).edit().putLong(key, value).apply();
    }
}
