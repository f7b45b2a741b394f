/*
 * Tests QueueListAdapter's filter and Driver.contains directly, without the harness server.
 * Drivers are parsed from lenient JSON with Gson, and an AppHarness that is never started is used
 * only for its await polling.
 */
package com.mivitra.mdispatch.client.feature.queue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.mdispatch.AppHarness;
import com.mivitra.mdispatch.client.core.model.Driver;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The queue search: a driver removed while the list is narrowed stays out once the search is cleared. */
@RunWith(RobolectricTestRunner.class)
public class QueueFilterTest {

    @Test
    public void driverRemovedWhileSearchingStaysRemoved() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        QueueListAdapter adapter = new QueueListAdapter(screen);
        adapter.addAll(new Gson().<List<Driver>>fromJson("[" + driver("d1", "Minh", "Sedan") + "," + driver("d3", "Thao", "SUV") + ","
                + driver("d4", "Nam", "Sedan") + "]", new TypeToken<List<Driver>>() {}.getType()));
        AppHarness phone = new AppHarness();
        // The filter runs asynchronously, so the count is polled: two of the three drivers are
        // sedans.
        adapter.getFilter().filter("sedan");
        assertTrue(phone.await(() -> adapter.getCount() == 2, 5000));
        // Removes the first driver of the narrowed list, d1. Clearing the search must then rebuild
        // from the full list without it, which leaves d3 first and d4 second.
        adapter.remove(adapter.getItem(0));
        adapter.getFilter().filter("");
        assertTrue(phone.await(() -> adapter.getCount() == 2 && "d3".equals(adapter.getItem(0).getUserId()), 5000));
    }

    @Test
    public void driverWithoutVehicleIsSearchedByName() {
        Driver driver = new Gson().fromJson("{userId:d5,firstName:Lan,lastName:Vo,phone:'+84911000005'}", Driver.class);
        // A driver whose JSON has no vehicle is matched on name alone, and a lowercase query still
        // finds it.
        assertFalse(driver.contains("sedan"));
        assertTrue(driver.contains("lan"));
    }

    /**
     * Builds one driver's JSON. Only the id, first name and vehicle type vary; every other value
     * is fixed.
     */
    private static String driver(String userId, String firstName, String vehicleType) {
        return "{userId:" + userId + ",firstName:" + firstName + ",lastName:Le,phone:'+84911000001',time:60000,vehicle:{vehicleType:"
                + vehicleType + ",plateNumber:'51A-101.01'}}";
    }
}
