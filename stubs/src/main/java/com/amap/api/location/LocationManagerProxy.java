// Stand-in for AMap's LocationManagerProxy (not served by any registry). This machine has no GPS:
// each request gets one fix, on the main looper, taken from the setting below.
// Setting: system properties amap.latitude, amap.longitude, amap.province, amap.city; by default
// Guangzhou, Guangdong.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {
    private final Handler handler = new Handler(Looper.getMainLooper());

    private LocationManagerProxy() {
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    /**
     * Sends one fix and ignores minTime and minDistance, whereas AMap keeps sending fixes at that
     * interval.
     */
    public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        deliverFix(provider, listener);
    }

    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        deliverFix(provider, listener);
    }

    private void deliverFix(String provider, final AMapLocationListener listener) {
        final AMapLocation location = new AMapLocation(provider,
                Double.parseDouble(System.getProperty("amap.latitude", "23.1291")),
                Double.parseDouble(System.getProperty("amap.longitude", "113.2644")),
                System.getProperty("amap.province", "广东省"),
                System.getProperty("amap.city", "广州市"));
        location.setTime(System.currentTimeMillis());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(location);
            }
        });
    }

    /**
     * Does nothing here; in AMap it turns use of GPS on or off.
     */
    public void setGpsEnable(boolean enable) {
    }

    public void removeUpdates(AMapLocationListener listener) {
        handler.removeCallbacksAndMessages(null);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    /** The SDK's own spelling, called by the map screen. */
    public void destory() {
        destroy();
    }
}
