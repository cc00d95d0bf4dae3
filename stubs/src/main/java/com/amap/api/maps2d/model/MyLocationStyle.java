// Stand-in for AMap's MyLocationStyle (not served by any registry).
package com.amap.api.maps2d.model;

public final class MyLocationStyle {
    private BitmapDescriptor icon;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
