// Stand-in for Google Play services location: settings pass when LocationManager has GPS or network
// enabled; otherwise the fix is the system location settings screen.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    /**
     * The request is ignored and any enabled GPS or network provider passes, whereas Play services
     * checks the settings that its location requests need.
     */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        Status status = check(context);
        if (status.getStatusCode() == LocationSettingsStatusCodes.SUCCESS) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
        return Tasks.forException(new ResolvableApiException(status));
    }

    static Status check(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return new Status(LocationSettingsStatusCodes.SUCCESS, null);
        }
        return new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
