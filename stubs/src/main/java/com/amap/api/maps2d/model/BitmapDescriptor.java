// Stand-in for AMap's BitmapDescriptor (not served by any registry): a marker's colour (hue).
package com.amap.api.maps2d.model;

public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
