// Stand-in for Google Play services location: fixes come from Android's LocationManager
// (GPS when enabled, else network).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent intent) {
        try {
            String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            // Only the interval and smallest displacement reach LocationManager; priority and
            // fastest interval are ignored here, unlike Play services, which honours both.
            manager.requestLocationUpdates(provider, request.interval, request.smallestDisplacement, intent);
            return Tasks.forResult(null);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> removeLocationUpdates(PendingIntent intent) {
        manager.removeUpdates(intent);
        return Tasks.forResult(null);
    }

    public Task<Location> getLastLocation() {
        try {
            Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return Tasks.forResult(gps == null || network != null && network.getTime() > gps.getTime() ? network : gps);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }
}
