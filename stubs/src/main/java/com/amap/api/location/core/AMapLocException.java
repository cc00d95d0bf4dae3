// Stand-in for AMap's location error holder (not served by any registry): error code 0 means a good fix.
package com.amap.api.location.core;

/**
 * A plain class here, unlike AMap's, which extends Exception.
 */
public class AMapLocException {
    private final int errorCode;

    public AMapLocException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
