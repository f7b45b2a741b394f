/*
 * Drives MapProvider under Robolectric against a local dispatch server, covering geocoding,
 * autocomplete with place detail, a key-array fallback, directions, the distance matrix and
 * BookingLocation equality. Each test starts its own server and turns each asynchronous request
 * into a value through call, which waits on the main looper for whichever callback fires first.
 */
package com.mivitra.mapprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.mivitra.mapprovider.api.MapProviderCallBack;
import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.mapprovider.model.DirectionResponse;
import com.mivitra.mapprovider.model.DistanceMatrixResponse;
import com.mivitra.mapprovider.model.MapProviderResponse;
import com.mivitra.mapprovider.model.PlaceAutocompleteResponse;
import com.mivitra.mapprovider.model.PlaceDetailResponse;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.server.DispatchServer;

/** MapProvider in China mode against the back-end stand-in (its places: stubs/server/resources/seed.json). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapProviderTest {
    private DispatchServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        server = new DispatchServer();
        server.start(0, 0);
        // The base URL uses the port the server reports after starting, so no test relies on a
        // fixed port.
        url = "http://127.0.0.1:" + server.httpPort();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the callback's outcome as one value: the response, the failure string, the Throwable
     * of a network error, or "auth"; null if nothing arrives within 10 s.
     */
    private Object call(Consumer<MapProviderCallBack> request) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        request.accept(new MapProviderCallBack() {
            @Override public void onResponse(MapProviderResponse response) { result.set(response); }
            @Override public void onFailure(String error) { result.set(error); }
            @Override public void onNetworkError(Throwable throwable) { result.set(throwable); }
            @Override public void onAuthError() { result.set("auth"); }
        });
        // Idling the main looper every 20 ms lets callbacks delivered through it run; the loop
        // ends as soon as any callback has stored a result.
        for (long end = System.currentTimeMillis() + 10000; result.get() == null && System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idle();
        return result.get();
    }

    private MapProviderResponse ok(Consumer<MapProviderCallBack> request) throws InterruptedException {
        Object result = call(request);
        // The result itself is the failure message, so a failing test shows the error string or
        // exception that came back.
        assertTrue(String.valueOf(result), result instanceof MapProviderResponse);
        return (MapProviderResponse) result;
    }

    private MapProvider provider(String token) {
        return new MapProvider(true, url, "demo", token, "MAP_PROVIDER_APP_ID", "key");
    }

    @Test
    public void geocodingGivesTheNearestPlaceAndWantsAMapToken() throws Exception {
        MapProvider provider = provider(server.issueMapToken());
        // Geo arrays hold longitude first, so index 0 of the nearest place is its longitude,
        // 106.6990, close to the queried 106.6995.
        PlaceDetailResponse near = (PlaceDetailResponse) ok(cb -> provider.geoCoding("10.7790,106.6995", cb));
        assertEquals("Notre-Dame Cathedral, 1 Cong xa Paris, Ben Nghe, District 1, Ho Chi Minh City", near.getSearchDetail().getAddress());
        assertEquals("700000_District 1_Ho Chi Minh City_Vietnam", near.getSearchDetail().getCity());
        assertEquals(106.6990, near.getSearchDetail().getGeo()[0], 1e-9);
        // A point in Hanoi ends in onFailure with the server's error string, while a provider
        // built with the token "stale" ends in onAuthError.
        assertEquals("2001;1", call(cb -> provider.geoCoding("21.0285,105.8542", cb)));
        assertEquals("auth", call(cb -> provider("stale").geoCoding("10.7790,106.6995", cb)));
    }

    @Test
    public void autocompleteListsMatchesNearestFirstAndDetailResolvesThem() throws Exception {
        MapProvider provider = provider(server.issueMapToken());
        PlaceAutocompleteResponse found = (PlaceAutocompleteResponse) ok(cb -> provider.autocomplete("market", "s1", "10.7510,106.6520", cb));
        assertEquals(2, found.getAutocompleteList().size());
        // Two places match "market"; the one nearest the query point comes first, and each entry's
        // toString is its full address.
        assertEquals("p6", found.getAutocompleteList().get(0).getPlaceId().toString());
        assertEquals("Ben Thanh Market, Le Loi, Ben Thanh, District 1, Ho Chi Minh City", found.getAutocompleteList().get(1).toString());
        PlaceDetailResponse detail = (PlaceDetailResponse) ok(cb -> provider.detail("p1", "s1", cb));
        // Geo index 1 holds the latitude: p1 resolves to 10.7725, the same latitude the directions
        // test uses for Ben Thanh Market.
        assertEquals(10.7725, detail.getSearchDetail().getGeo()[1], 1e-9);
        assertEquals("Le Loi, Ben Thanh, District 1", detail.getSearchDetail().getVicinity());
    }

    @Test
    public void autocompleteAfterAFailureWithAKeyArrayGoesToTheServer() throws Exception {
        String[] keys = {"key", null, "places-key", null, null, "key"};
        MapProvider provider = new MapProvider(true, url, "demo", server.issueMapToken(), "MAP_PROVIDER_APP_ID", keys);
        // the first keyed request fails here and falls back to the server; the next one starts from the fallback
        ok(cb -> provider.autocomplete("market", "s1", "10.7510,106.6520", cb));
        // Both calls must succeed, and the second, which starts from the fallback, must still find
        // the same two matches.
        PlaceAutocompleteResponse found = (PlaceAutocompleteResponse) ok(cb -> provider.autocomplete("market", "s1", "10.7510,106.6520", cb));
        assertEquals(2, found.getAutocompleteList().size());
    }

    @Test
    public void bookingLocationsAreEqualAndHashAlikeByCoordinates() {
        BookingLocation pin = new BookingLocation("Ben Thanh Market");
        pin.setGeo(new double[]{106.698, 10.7725});
        BookingLocation same = new BookingLocation("Cho Ben Thanh");
        same.setGeo(new double[]{106.698, 10.7725});
        // Equal coordinates under different names make one element of a HashSet, so equals and
        // hashCode must both ignore the name.
        assertEquals(1, new HashSet<>(Arrays.asList(pin, same)).size());
        BookingLocation typed = new BookingLocation("Ben Thanh Market");
        assertFalse(typed.equals(pin));
        assertFalse(pin.equals(typed));
        // A location without coordinates equals a located one with the same name in neither
        // direction, and indexOf, which relies on equals, finds nothing.
        assertEquals(-1, Arrays.asList(pin).indexOf(typed));
    }

    @Test
    public void directionsAndDistanceMatrixFollowStraightLinesAtTheFleetSpeed() throws Exception {
        MapProvider provider = provider(server.issueMapToken());
        // Ben Thanh Market -> Notre-Dame Cathedral: 819 m at 30 km/h
        DirectionResponse route = (DirectionResponse) ok(cb -> provider.direction("10.7725,106.698", "10.7798,106.699", false, cb));
        assertEquals(819, route.getDistance(), 0);
        // At 30 km/h, about 8.33 m/s, 819 m takes 98.3 s, which is reported as 98.
        assertEquals(98, route.getDuration());
        assertEquals("c_w`AomfjSsl@gE", route.getOverview_polyline());
        assertEquals(10.7798, route.getBounds().northeast.latitude, 1e-9);
        // two drivers to the pin: 475 m and 1061 m; the nearest is kept, both are totalled
        DistanceMatrixResponse matrix = (DistanceMatrixResponse) ok(cb -> provider.distancematrix("10.776,106.7005|10.78,106.692|", "10.7725,106.698", cb));
        // The nearer driver, 475 m away, gives 475 / 8.33 = 57 s, and the total adds both drivers:
        // 475 + 1061 = 1536.
        assertEquals(475, matrix.getDistance(), 0);
        assertEquals(57, matrix.getDuration());
        assertEquals(1536, matrix.getTotalDistance(), 0);
    }
}
