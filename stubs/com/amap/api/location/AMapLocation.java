// Stand-in for the AMap location SDK (not served by Maven Central): only the members this project calls, written from its callers; it hands on to android.location.LocationManager.
package com.amap.api.location;

/** A fix (error code 0) or a failure (error code and text, no coordinates). */
public class AMapLocation {
    private final double mLatitude;
    private final double mLongitude;
    private final String mAddress;
    private final int mErrorCode;
    private final String mErrorInfo;

    AMapLocation(double latitude, double longitude, String address) {
        this(latitude, longitude, address, 0, "success");
    }

    AMapLocation(int errorCode, String errorInfo) {
        this(0, 0, "", errorCode, errorInfo);
    }

    private AMapLocation(double latitude, double longitude, String address, int errorCode, String errorInfo) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAddress = address;
        mErrorCode = errorCode;
        mErrorInfo = errorInfo;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /** The address from the platform Geocoder when asked for and available, else "". */
    public String getAddress() {
        return mAddress;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorInfo() {
        return mErrorInfo;
    }
}
