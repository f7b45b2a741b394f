/*
 * Checks the vehicle types and nearby drivers on the booking map of the signed-in main screen with
 * three helpers. markers() reads the GoogleMap's private marker list, shows() finds a marker by
 * position, and subscribed() gathers the driver ids that the harness server's socket clients are
 * subscribed to. The first test follows the types, the markers, the pin's ETA text and a driver's
 * move. The second checks that subscriptions are dropped when the activity stops and come back
 * when it resumes. The third sends a VehicleNear through Java serialization and back.
 */
package com.mivitra.mdispatch.client.feature.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.GsonBuilder;
import com.mivitra.mdispatch.AppHarness;
import com.mivitra.mdispatch.R;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.mivitra.mdispatch.client.core.model.vehicle.VehicleNear;
import com.mivitra.mdispatch.client.feature.trip.request.VehicleTypeRadio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.server.DispatchServer;

/** Job 12: the vehicle types and drivers near the pickup, live on the map, and the pin's ETA. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NearbyVehiclesTest {
    private AppHarness phone;

    @Before
    public void setUp() throws Exception {
        phone = new AppHarness().start();
    }

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    /** The markers on the map stand-in (what the map draws). */
    @SuppressWarnings("unchecked")
    static List<Marker> markers(AppHarness phone, AppCompatActivity main) throws Exception {
        // The map fragment is a child of the booking fragment in content_frame.
        Fragment book = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // A one-element array holds the map because the lambda can only capture effectively final
        // locals.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) book.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // If the callback never comes, map[0] stays null and the reflective get below throws.
        phone.await(() -> map[0] != null, 1000);
        Field markers = GoogleMap.class.getDeclaredField("markers");
        markers.setAccessible(true);
        // Returns the map's own list object, not a copy, so callers see markers as the app adds or
        // moves them.
        return (List<Marker>) markers.get(map[0]);
    }

    /** The drivers whose positions the server stand-in pushes to the app (its subscribe / unSubscribe). */
    public static Set<String> subscribed(AppHarness phone) {
        Set<String> drivers = new HashSet<>();
        try {
            // The server keeps its SocketIOServer in a private io field. Each client's "subs"
            // attribute, when it is set, is a set of driver ids, and the union of these sets is
            // returned.
            Field io = DispatchServer.class.getDeclaredField("io");
            io.setAccessible(true);
            for (SocketIOClient client : ((SocketIOServer) io.get(phone.server)).getAllClients())
                if (client.has("subs")) drivers.addAll(client.<Set<String>>get("subs"));
        } catch (ReflectiveOperationException e) {
            // A reflection failure is rethrown unchecked so that callers inside await lambdas need
            // not catch it.
            throw new IllegalStateException(e);
        }
        return drivers;
    }

    /**
     * Each coordinate is compared within 1e-6 degrees rather than with exact double equality.
     */
    static boolean shows(List<Marker> markers, double lat, double lng) {
        for (Marker marker : markers)
            if (Math.abs(marker.getPosition().latitude - lat) < 1e-6 && Math.abs(marker.getPosition().longitude - lng) < 1e-6) return true;
        return false;
    }

    @Test
    public void typesDriversAndPinEtaNearThePickup() throws Exception {
        AppCompatActivity main = (AppCompatActivity) phone.signedIn().launch();
        View screen = main.findViewById(R.id.content_frame);
        // the fleet's types, the first one chosen
        assertTrue(phone.awaitTicking(() -> AppHarness.find(screen, VehicleTypeRadio.class, "SUV") != null, 10000));
        assertTrue(AppHarness.find(screen, VehicleTypeRadio.class, "Sedan").isChecked());
        // the free sedans within 10 km, where the server has them
        List<Marker> markers = markers(phone, main);
        assertTrue(phone.awaitTicking(() -> markers.size() == 3, 10000));
        assertTrue(shows(markers, 10.7718, 106.6975) && shows(markers, 10.7760, 106.7005) && shows(markers, 10.7800, 106.6920));
        // the pin: the nearest sedan is 95 m away, at 30 km/h and the type's factor 1.2 that is under a minute
        TextView pin = screen.findViewById(R.id.pinView);
        // Worked: 95 m at 30 km/h, which is 500 m per minute, takes 0.19 min, and times 1.2 that
        // is about 0.23 min. The pin is expected to show this as 1 minute.
        String eta = main.getString(R.string.format_min_closet, 1);
        assertTrue(String.valueOf(pin.getText()), phone.awaitTicking(() -> eta.contentEquals(pin.getText()), 10000));
        // shown whole, on one line (text is measured as drawn)
        phone.awaitTicking(() -> false, 200);
        assertEquals(1, pin.getLineCount());

        // a driver drives on: its marker follows
        phone.server.moveDriver("d1", 10.7745, 106.7001);
        assertTrue(phone.awaitTicking(() -> shows(markers, 10.7745, 106.7001), 10000));
        // There are still three markers, so the moved driver's marker was moved and not added
        // again.
        assertEquals(3, markers.size());
    }

    @Test
    public void driversFollowAgainAfterTheScreenStops() throws Exception {
        AppCompatActivity main = (AppCompatActivity) phone.signedIn().launch();
        List<Marker> markers = markers(phone, main);
        assertTrue(phone.awaitTicking(() -> markers.size() == 3, 15000));
        // The three sedans the app subscribes to while the map is shown.
        Set<String> sedans = new HashSet<>(Arrays.asList("d1", "d2", "d4"));
        assertTrue(phone.await(() -> subscribed(phone).equals(sedans), 5000));

        // the app goes to the background and comes back
        Instrumentation android = new Instrumentation();
        // Pause then stop must unsubscribe every driver on the server. Restart, start and resume,
        // in that order, must subscribe the same three again.
        android.callActivityOnPause(main);
        android.callActivityOnStop(main);
        assertTrue(phone.await(() -> subscribed(phone).isEmpty(), 5000));
        android.callActivityOnRestart(main);
        android.callActivityOnStart(main);
        android.callActivityOnResume(main);
        assertTrue(phone.await(() -> subscribed(phone).equals(sedans), 5000));
        // After the new subscription, position updates reach the markers again.
        phone.server.moveDriver("d1", 10.7745, 106.7001);
        assertTrue(phone.awaitTicking(() -> shows(markers, 10.7745, 106.7001), 10000));
    }

    @Test
    public void vehicleEntryPassesAsSerializable() throws Exception {
        // Parses with the class's own adapter from the short keys ty and di, then writes the
        // object out and reads it back with Java serialization. The copy's di still prints as a
        // JSON array.
        VehicleNear near = new GsonBuilder().registerTypeAdapter(VehicleNear.class, new VehicleNear.VehicleNearAdapter()).create()
                .fromJson("{ty:Sedan,di:[Sedan]}", VehicleNear.class);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(near);
        VehicleNear copy = (VehicleNear) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("[\"Sedan\"]", copy.getDi().toString());
    }
}
