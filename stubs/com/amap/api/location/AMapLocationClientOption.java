// Stand-in for the AMap location SDK (not served by Maven Central): only the members this project calls, written from its callers; it hands on to android.location.LocationManager.
package com.amap.api.location;

/** How an AMapLocationClient locates. Sensor and Wi-Fi scan switches are accepted and not used. */
public class AMapLocationClientOption {
    public enum AMapLocationMode {
        /** GPS (the device's own sensors) only. */
        Device_Sensors,
        /** GPS and the network provider. */
        Hight_Accuracy
    }

    AMapLocationMode mLocationMode = AMapLocationMode.Hight_Accuracy;
    boolean mNeedAddress = true;
    long mInterval = 2000;
    boolean mOnceLocation;
    boolean mLocationCacheEnable = true;
    boolean mGpsFirst;

    public void setLocationMode(AMapLocationMode locationMode) {
        mLocationMode = locationMode;
    }

    public void setSensorEnable(boolean sensorEnable) {
    }

    /** Whether the address is looked up (platform Geocoder). */
    public void setNeedAddress(boolean needAddress) {
        mNeedAddress = needAddress;
    }

    /** Milliseconds between fixes when locating continuously. */
    public void setInterval(long interval) {
        mInterval = interval;
    }

    /** true: one fix, then the client stops. */
    public void setOnceLocation(boolean onceLocation) {
        mOnceLocation = onceLocation;
    }

    public void setWifiScan(boolean wifiScan) {
    }

    /** true: a recent last known location is reported at once. */
    public void setLocationCacheEnable(boolean locationCacheEnable) {
        mLocationCacheEnable = locationCacheEnable;
    }

    /** In high accuracy mode, prefer GPS to the network provider. */
    public void setGpsFirst(boolean gpsFirst) {
        mGpsFirst = gpsFirst;
    }
}
