package net.drabeno.chat.services.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import timber.log.Timber;

/**
 * LocationManager fallback: requests updates from the GPS and network providers and hands each
 * fix to a LocationResult.
 */
public class LocationHandler {

    /**
     * Five minutes in milliseconds: 1000 * 60 * 5 = 300000. It is static, so setLocationInterval
     * changes it for every instance.
     */
    public static long LOCATION_INTERVAL = 1000 * 60 * 5L;

    private LocationManager mLocationManager;
    private LocationResult mLocationResult;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Fixes from both providers go to the result that the latest getLocation passed in.
            mLocationResult.gotLocation(location);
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

    public static void setLocationInterval(long interval) {
        LOCATION_INTERVAL = interval;
    }

    /**
     * Starts updates from every enabled provider. With none enabled it reports gpsDisabled.
     * @param sharing @true when the location is wanted now (to share it): updates come as often as possible
     * @return @true when updates have been started
     */
    public boolean getLocation(Context context, LocationResult result, boolean sharing) {
        // Replaces any earlier result, so only the newest caller gets fixes.
        mLocationResult = result;
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        // Clears earlier requests, so a repeat call starts over with the new interval.
        stopLocationUpdates();

        boolean gpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // With no provider on, reports it and starts nothing.
        if (!gpsEnabled && !networkEnabled) {
            result.gpsDisabled();
            return false;
        }

        // An interval of 0 ms asks for fixes as fast as the provider gives them. The minDistance
        // of 0 below means no distance filter.
        long interval = sharing ? 0L : LOCATION_INTERVAL;
        try {
            if (gpsEnabled) {
                // On the main looper, callbacks run on the main thread whichever thread calls
                // this.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0, mLocationListener, Looper.getMainLooper());
            }
            if (networkEnabled) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, interval, 0, mLocationListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // Without location permission the request throws; false is returned then, and the
            // result gets no callback.
            Timber.e(e, "getLocation: no location permission");
            return false;
        }
        return true;
    }

    /**
     * Does nothing before the first getLocation, when no manager exists yet.
     */
    public void stopLocationUpdates() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    /**
     * gotLocation may come many times and from either provider. In this class gpsDisabled is
     * called only when both providers are off.
     */
    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);

        public abstract void gpsDisabled();
    }
}
