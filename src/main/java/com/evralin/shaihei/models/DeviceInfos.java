/*
 * Gathers a one-time snapshot of the app and device: the app version, the channel from manifest
 * meta-data, the telephony device id, a readable device name, the default language, the last known
 * map location, the connection type and the SDK level. The constructor calls the static helpers in
 * turn and stores each answer in a package-private field. The helpers keep no state, so they can
 * also be called on their own. Location is read from the application's last stored fix at
 * construction time, so an existing instance does not pick up a later fix.
 */
package com.evralin.shaihei.models;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.amap.api.location.AMapLocation;
import com.evralin.shaihei.ui.JianRenApplication;
import com.evralin.shaihei.util.ApiConfig;

import java.util.Locale;

/**
 * Encapsulate some useful infomations of this device
 */
public class DeviceInfos {

    private static final String NET_WORK_WIFI = "WIFI";
    private static final String NETWORK_2G = "2G";
    private static final String NETWORK_3G = "3G";
    private static final String NETWORK_4G = "4G";

    /**
     * Each field is written once in the constructor and is not changed afterwards within this
     * class; none has a setter.
     */
    String appv;
    String ch;
    String did;
    String dt;
    String la;
    double latitude;
    double longitude;
    String net;
    String osn;
    String osv;

    public DeviceInfos(Context context) {
        appv = ApiConfig.getVersionName(context);
        ch = getUmengChannel(context);
        did = getDeviceId(context);
        dt = getDeviceName();
        la = Locale.getDefault().getLanguage();
        // Without a stored fix, both coordinates become -190, which lies outside the valid ranges
        // for latitude and longitude.
        if (JianRenApplication.getLastLocation() != null) {
            AMapLocation location = JianRenApplication.getLastLocation();
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        } else {
            latitude = -190;
            longitude = -190;
        }
        net = getNetWorkType(context);
        osn = "android";
        // SDK_INT is stored as its decimal string, so 19 becomes "19".
        osv = Integer.toString(Build.VERSION.SDK_INT);
    }

    /**
     * 获取Umeng Channel
     */
    public static String getUmengChannel(Context ctx) {
        // Stays null when the package lookup fails. The exception is only printed, so callers must
        // accept a null channel.
        String ret = null;
        ApplicationInfo appInfo;
        try {
            appInfo = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(),
                            PackageManager.GET_META_DATA);
            ret = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 得到设备的唯一标示符
     */
    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE));
        return telephonyManager.getDeviceId();
    }

    /**
     * 获取安卓设备型号
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix check is case-sensitive. Manufacturer "samsung" with model "SM-G900" gives
        // "Samsung SM-G900", while model "samsung x" starts with the manufacturer and yields just
        // "Samsung x".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character and leaves the rest untouched; null or empty input
     * gives an empty string.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * 获取网络类型
     */
    public static String getNetWorkType(Context context) {
        String mNetWorkType = "";
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        // Returns an empty string when there is no active network, when it is not connected, or
        // when its type name is neither WIFI nor MOBILE; the name match ignores case.
        if (networkInfo != null && networkInfo.isConnected()) {
            String type = networkInfo.getTypeName();

            if (type.equalsIgnoreCase("WIFI")) {
                mNetWorkType = NET_WORK_WIFI;
            } else if (type.equalsIgnoreCase("MOBILE")) {
                mNetWorkType = getMobileNetwork(networkInfo.getSubtype());
            }
        }
        return mNetWorkType;
    }

    private static String getMobileNetwork(int networkType) {
        String type = "";
        // Subtypes are grouped by fall-through into 2G, 3G or 4G. Any subtype not listed, such as
        // an unknown one, leaves the result empty.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                type = DeviceInfos.NETWORK_2G;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                type = DeviceInfos.NETWORK_3G;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                type = DeviceInfos.NETWORK_4G;
                break;
        }
        return type;
    }

}
