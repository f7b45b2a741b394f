// Stand-in for the Tencent location SDK: one location fix.
package com.tencent.map.geolocation;

public interface TencentLocation {
    String getProvider();

    double getLatitude();

    double getLongitude();

    double getAltitude();

    float getAccuracy();

    float getBearing();

    long getTime();

    long getElapsedRealtime();
}
