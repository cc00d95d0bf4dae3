// Stand-in for AMap's LocationProviderProxy (not served by any registry): the network provider's name.
package com.amap.api.location;

public final class LocationProviderProxy {
    public static final String AMapNetwork = "lbs";

    private LocationProviderProxy() {
    }
}
