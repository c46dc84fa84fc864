package com.aldelin.sgcp.util.location;

/**
 * What LocationManager reports: a position with its address, or the location service's error.
 */
public interface LocationResultCallback {
    void onLocationResult(double latitude, double longitude, String address);

    void onLocationFailed(int errorCode, String errorInfo);
}
