/*
 * Starts a DispatchServer and points DeviceDB's server list at its ports. It then calls
 * checkFleetCode through the API that QUpRestAdapter.createApi builds, to see FleetResponse fields
 * come through. Editing server.fleet between calls changes the next reply, and an unknown fleet id
 * comes back as 404.
 */
package com.mivitra.mdispatch.library.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mivitra.mdispatch.client.core.database.DeviceDB;
import com.mivitra.mdispatch.client.core.model.FleetResponse;
import com.mivitra.mdispatch.client.core.network.QUpWebServiceApi;

import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.server.DispatchServer;

/** The REST fleet check against the back-end stand-in (fleet demo: stubs/server/resources/seed.json). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QUpRestAdapterTest {
    private DispatchServer server;
    private QUpWebServiceApi api;

    @Before
    public void setUp() throws Exception {
        server = new DispatchServer();
        // The ports actually in use are read back below through socketPort and httpPort.
        server.start(0, 0);
        Application app = RuntimeEnvironment.getApplication();
        String http = "http://127.0.0.1:" + server.httpPort();
        // Registered before createApi is called; the socket address goes first and the HTTP
        // address fills the other four places.
        DeviceDB.getInstance(app).addServers("http://127.0.0.1:" + server.socketPort(), http, http, http, http);
        api = QUpRestAdapter.createApi(app, QUpWebServiceApi.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private FleetResponse check(String fleetId) {
        // blockingFirst waits on this thread for the first reply and rethrows any error the call
        // produced.
        return api.checkFleetCode(Collections.singletonMap("fleetId", fleetId)).blockingFirst();
    }

    @Test
    public void fleetCheckParsesThroughTheRegisteredAdapter() throws Exception {
        FleetResponse active = check("demo");
        assertEquals(200, active.getReturnCode());
        assertTrue(active.isActive());
        assertTrue(active.isPassword());
        assertEquals("VN", active.getCountry());

        Map<String, Object> fleet = server.fleet;
        fleet.put("isActive", false);
        // mDispatcher under password is what isPassword follows: true in the first reply, false
        // after this edit.
        fleet.put("password", Collections.singletonMap("mDispatcher", false));
        FleetResponse inactive = check("demo");
        assertFalse(inactive.isActive());
        assertFalse(inactive.isPassword());

        // An unknown fleet is a FleetResponse with code 404, not a thrown error.
        assertEquals(404, check("nope").getReturnCode());
    }
}
