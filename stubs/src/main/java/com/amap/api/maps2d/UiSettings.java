// Stand-in for AMap's UiSettings (not served by any registry).
package com.amap.api.maps2d;

public final class UiSettings {
    private boolean myLocationButtonEnabled;

    UiSettings() {
    }

    /**
     * Only stored here; no location button is drawn, unlike AMap.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
