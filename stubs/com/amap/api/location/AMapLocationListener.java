// Stand-in for the AMap location SDK (not served by Maven Central): only the members this project calls, written from its callers; it hands on to android.location.LocationManager.
package com.amap.api.location;

/** Receives the fixes (or errors) of an AMapLocationClient, on the main thread. */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
