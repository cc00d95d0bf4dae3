/*
 * Keeps the server base URLs read from string resources and answers version and IM-name queries.
 * initialize must run before getApiUrlBuilder, because the bases stay null until then and a
 * StringBuilder cannot be built from null. The version getters read this app's own PackageInfo on
 * each call.
 */
package com.evralin.shaihei.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evralin.shaihei.R;

/**
 * Where the app's server is: the API base (string resource api_base_url) and the base of share
 * pages (share_base_url), both ending in '/'. Also the app's version from its package info.
 */
public class ApiConfig {

    /**
     * IM user name of the customer-service account.
     */
    private static final String APP_IM_NAME = "customer_service";

    private static String apiBaseUrl;
    private static String webBaseUrl;

    public static void initialize(Context context) {
        apiBaseUrl = context.getString(R.string.api_base_url);
        webBaseUrl = context.getString(R.string.share_base_url);
    }

    /**
     * @param isApi true for the API base, false for the base of web (share) pages
     */
    public static StringBuilder getApiUrlBuilder(boolean isApi) {
        // Returns a new builder on each call, so a caller appending a path never changes the
        // stored base.
        return new StringBuilder(isApi ? apiBaseUrl : webBaseUrl);
    }

    /**
     * Value of the "host" header sent with authorized requests; empty sends none.
     */
    public static String getToken() {
        return "";
    }

    public static String getAppName() {
        return APP_IM_NAME;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // When the package lookup fails, this getter falls back to 0, and the name getter falls
        // back to an empty name.
        return info != null ? info.versionCode : 0;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : "";
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
