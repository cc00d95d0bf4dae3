// Stand-in for AMap's AMapLocation (not served by any registry): a Location with province, city and
// address, and its error state.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
    private final String province;
    private final String city;
    private final AMapLocException exception = new AMapLocException(0);

    public AMapLocation(String provider, double latitude, double longitude, String province, String city) {
        super(provider);
        setLatitude(latitude);
        setLongitude(longitude);
        this.province = province;
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public String getAddress() {
        // Only province followed by city here; AMap returns the full street address.
        return province + city;
    }

    public AMapLocException getAMapException() {
        return exception;
    }
}
