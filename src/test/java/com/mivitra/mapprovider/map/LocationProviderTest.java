/*
 * Checks under Robolectric that LocationProvider passes a GPS fix on as a local broadcast, and
 * that stopping it before the main looper runs leaves it without updates. Each test grants fine
 * location, enables GPS and listens for ACTION_BROADCAST; fix then simulates one fix and idles the
 * looper so it is delivered.
 */
package com.mivitra.mapprovider.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationProviderTest {

    private Application app;
    private LocationManager manager;
    /**
     * A one-slot array lets the anonymous receiver store the last broadcast location; JUnit
     * creates a new test instance per test, so each test starts with null.
     */
    private final Location[] received = new Location[1];

    /** A fix from GPS, after the receiver of the local broadcast is registered. */
    private void fix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.98);
        fix.setLongitude(23.73);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Stores whatever Location the broadcast carries under EXTRA_LOCATION, replacing
                // any earlier one.
                received[0] = intent.getParcelableExtra(LocationProvider.EXTRA_LOCATION);
            }
        }, new IntentFilter(LocationProvider.ACTION_BROADCAST));
    }

    @Test
    public void fixReachesTheLocalBroadcastThroughTheReceiver() {
        new LocationProvider(app, false);
        // The looper must run before the fix so the provider can finish connecting and start its
        // updates.
        shadowOf(Looper.getMainLooper()).idle();
        fix();

        assertNotNull(received[0]);
        assertEquals(37.98, received[0].getLatitude(), 1e-9);
        assertEquals(23.73, received[0].getLongitude(), 1e-9);
    }

    @Test
    public void aProviderStoppedBeforeItConnectsStartsNoUpdates() {
        // stop comes before any idle, so the connection the looper would complete never starts
        // updates.
        new LocationProvider(app, false).stop();
        shadowOf(Looper.getMainLooper()).idle();
        fix();

        assertNull(received[0]);
    }
}
