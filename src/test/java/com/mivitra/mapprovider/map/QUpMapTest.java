package com.mivitra.mapprovider.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QUpMapTest {

    private static class Loaded extends QUpMap.Listener {
        int loaded;

        @Override
        public void onMapLoaded() {
            loaded++;
        }
    }

    private Fragment attach(boolean switchMap, LatLng point, Loaded listener) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = controller.get();
        QUpMap map = new QUpMap(activity);
        map.setId(View.generateViewId());
        activity.setContentView(map);
        map.initialize(activity.getSupportFragmentManager(), switchMap, point, listener);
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
        assertTrue(LocationDB.getInstance(fragment.getActivity()).isInChina());
    }

    @Test
    public void googleMapOutsideChinaOrWithoutSwitching() {
        Loaded listener = new Loaded();
        assertTrue(attach(true, new LatLng(37.98, 23.73), listener) instanceof QUpSupportMapFragment);
        Fragment beijing = attach(false, new LatLng(39.9, 116.4), listener);
        assertTrue(beijing instanceof QUpSupportMapFragment);
        assertTrue(LocationDB.getInstance(beijing.getActivity()).isInChina());
        assertEquals(2, listener.loaded);
    }
}
