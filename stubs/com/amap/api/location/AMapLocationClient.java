// Stand-in for the AMap location SDK (not served by Maven Central): only the members this project calls, written from its callers; it hands on to android.location.LocationManager.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Locates with the platform LocationManager: startLocation asks the enabled providers the option
 * allows for updates (and reports a last known fix at once if the cache is enabled); fixes and
 * errors go to the listener on the main thread, always after startLocation has returned.
 * Error codes: 1 no location permission, 2 no enabled provider.
 */
public class AMapLocationClient {
    private static final long CACHE_MAX_AGE_MS = 30000;
    private final Context mContext;
    private final LocationManager mLocationManager;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private AMapLocationListener mListener;
    private AMapLocation mLastLocation;
    private boolean mStarted;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final LocationListener mPlatformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(toAMapLocation(location));
            if (mOption.mOnceLocation) {
                stopLocation();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option != null ? option : new AMapLocationClientOption();
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void startLocation() {
        stopLocation();
        List<String> providers = providers();
        if (providers.isEmpty()) {
            post(new AMapLocation(2, "no enabled location provider"));
            return;
        }
        try {
            Location cached = lastKnown(providers);
            if (mOption.mLocationCacheEnable && cached != null && System.currentTimeMillis() - cached.getTime() <= CACHE_MAX_AGE_MS) {
                post(toAMapLocation(cached));
                if (mOption.mOnceLocation) {
                    return;
                }
            }
            for (String provider : providers) {
                mLocationManager.requestLocationUpdates(provider, mOption.mOnceLocation ? 0 : mOption.mInterval, 0,
                        mPlatformListener, Looper.getMainLooper());
            }
            mStarted = true;
        } catch (SecurityException e) {
            post(new AMapLocation(1, "no location permission: " + e.getMessage()));
        }
    }

    public void stopLocation() {
        if (mStarted) {
            mStarted = false;
            mLocationManager.removeUpdates(mPlatformListener);
        }
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }

    /** The last fix this client reported, else the newest fix the platform knows, else null. */
    public AMapLocation getLastKnownLocation() {
        if (mLastLocation != null) {
            return mLastLocation;
        }
        try {
            List<String> providers = mLocationManager != null ? mLocationManager.getProviders(true) : new ArrayList<String>();
            Location location = lastKnown(providers);
            return location != null ? toAMapLocation(location) : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    private List<String> providers() {
        List<String> result = new ArrayList<>();
        if (mLocationManager == null) {
            return result;
        }
        boolean gps = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = mOption.mLocationMode == AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                && mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (network && !mOption.mGpsFirst) {
            result.add(LocationManager.NETWORK_PROVIDER);
        }
        if (gps) {
            result.add(LocationManager.GPS_PROVIDER);
        }
        if (network && mOption.mGpsFirst) {
            result.add(LocationManager.NETWORK_PROVIDER);
        }
        return result;
    }

    private Location lastKnown(List<String> providers) {
        Location best = null;
        for (String provider : providers) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    private AMapLocation toAMapLocation(Location location) {
        String address = "";
        if (mOption.mNeedAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(mContext, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                        sb.append(a.getAddressLine(i));
                    }
                    address = sb.toString();
                }
            } catch (Exception e) {
                address = "";
            }
        }
        // Coordinates are passed on as the platform gives them (WGS-84). The AMap SDK reports
        // GCJ-02 coordinates for fixes inside mainland China, so positions here can be some
        // hundreds of metres off from what AMap would give.
        return new AMapLocation(location.getLatitude(), location.getLongitude(), address);
    }

    private void post(final AMapLocation location) {
        mHandler.post(() -> deliver(location));
    }

    private void deliver(AMapLocation location) {
        if (location.getErrorCode() == 0) {
            mLastLocation = location;
        }
        if (mListener != null) {
            mListener.onLocationChanged(location);
        }
    }
}
