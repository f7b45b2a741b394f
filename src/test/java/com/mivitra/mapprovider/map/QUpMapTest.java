/*
 * Checks QUpMap under Robolectric: which map fragment it attaches for a point inside or outside
 * China with switching on or off, one load reported per map, exactly one new-area request from a
 * tap after a double-tap zoom on either map, and LocationDB's upgrade and MathUtils' angle
 * wrapping. attach builds an activity holding a fresh QUpMap and returns its fragment, and the
 * Loaded listener counts the callbacks.
 */
package com.mivitra.mapprovider.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.mivitra.mapprovider.database.LocationDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QUpMapTest {

    private static class Loaded extends QUpMap.Listener {
        int loaded;
        int requests;

        @Override
        public void onMapLoaded() {
            loaded++;
        }

        @Override
        public void onRequest() {
            requests++;
        }
    }

    /**
     * Unlike a wait for a condition, this always spends the full ms of real time, idling the main
     * looper every 20 ms.
     */
    private static void run(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idle();
    }

    /** A double-tap zoom moves the map; the tap after it asks for the new area. */
    private int requestsAfterDoubleTapZoom(Fragment fragment, Loaded listener) throws InterruptedException {
        // The fragment is cast to three interfaces, so both map fragments must implement them all.
        // The double tap and a scroll of 200 within one touch make the zoom gesture, and the plain
        // tap after it is what should send the request.
        MapTouchEventListener touch = (MapTouchEventListener) fragment;
        touch.onMapTouchDown();
        ((MapViewExtension.Listener) fragment).onDoubleTap();
        ((QUpMapInterface) fragment).scrollBy(0f, 200f);
        touch.onMapTouchUp();
        run(400);
        touch.onMapTouchDown();
        touch.onMapTouchUp();
        run(1200);
        return listener.requests;
    }

    private Fragment attach(boolean switchMap, LatLng point, Loaded listener) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = controller.get();
        QUpMap map = new QUpMap(activity);
        // A generated id is needed because the attached fragment is looked up by the map's id
        // below.
        map.setId(View.generateViewId());
        activity.setContentView(map);
        map.initialize(activity.getSupportFragmentManager(), switchMap, point, listener);
        // Executing pending transactions attaches the fragment now rather than on a later looper
        // pass, and idling then lets the map report its load.
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(map.getId());
    }

    @Test
    public void tencentMapInsideChinaWhenSwitchingIsOn() {
        Loaded listener = new Loaded();
        Fragment fragment = attach(true, new LatLng(39.9, 116.4), listener);
        assertTrue(fragment instanceof QUpMapBoxFragment);
        assertEquals(1, listener.loaded);
        // Beijing, at 39.9 N 116.4 E, is recorded as inside China.
        assertTrue(LocationDB.getInstance(fragment.getActivity()).isInChina());
    }

    @Test
    public void googleMapOutsideChinaOrWithoutSwitching() {
        Loaded listener = new Loaded();
        assertTrue(attach(true, new LatLng(37.98, 23.73), listener) instanceof QUpSupportMapFragment);
        // With switching off, even a point in China gets QUpSupportMapFragment, although
        // LocationDB still marks it inside China; the shared listener counts one load per map.
        Fragment beijing = attach(false, new LatLng(39.9, 116.4), listener);
        assertTrue(beijing instanceof QUpSupportMapFragment);
        assertTrue(LocationDB.getInstance(beijing.getActivity()).isInChina());
        assertEquals(2, listener.loaded);
    }

    @Test
    public void aTapAfterADoubleTapZoomRequestsTheNewArea() throws Exception {
        Loaded google = new Loaded();
        assertEquals(1, requestsAfterDoubleTapZoom(attach(false, new LatLng(37.98, 23.73), google), google));
        Loaded tencent = new Loaded();
        assertEquals(1, requestsAfterDoubleTapZoom(attach(true, new LatLng(39.9, 116.4), tencent), tencent));
    }

    @Test
    public void upgradeKeepsTheStoredLocationAndAnglesStayWithinATurn() {
        LocationDB db = LocationDB.getInstance(RuntimeEnvironment.getApplication());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.98);
        fix.setLongitude(23.73);
        db.addLastKnowLocation(fix);
        // Upgrading from version 1 to 2 must keep the stored last known location.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertEquals(37.98, db.getLastKnowLocation().getLatitude(), 1e-9);
        assertEquals(23.73, db.getLastKnowLocation().getLongitude(), 1e-9);
        // normalizeRadians wraps into one turn, from 0 up to 2π: 7 becomes 7 − 2π ≈ 0.717 and −1
        // becomes 2π − 1 ≈ 5.283.
        assertEquals(7 - 2 * Math.PI, MathUtils.normalizeRadians(7f), 1e-5);
        assertEquals(2 * Math.PI - 1, MathUtils.normalizeRadians(-1f), 1e-5);
    }
}
