// Stand-in for the Tencent location SDK: a TencentLocation read from an Android LocationManager fix.
package com.tencent.map.geolocation;

import android.location.Location;

/**
 * Wraps an Android Location and passes its raw values through; getElapsedRealtime turns
 * nanoseconds into milliseconds.
 */
class PlatformLocation implements TencentLocation {
    private final Location location;

    PlatformLocation(Location location) {
        this.location = location;
    }

    public String getProvider() {
        return location.getProvider();
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public double getAltitude() {
        return location.getAltitude();
    }

    public float getAccuracy() {
        return location.getAccuracy();
    }

    public float getBearing() {
        return location.getBearing();
    }

    public long getTime() {
        return location.getTime();
    }

    public long getElapsedRealtime() {
        return location.getElapsedRealtimeNanos() / 1000000;
    }
}
