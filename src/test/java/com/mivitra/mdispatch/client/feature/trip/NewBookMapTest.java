package com.mivitra.mdispatch.client.feature.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.mivitra.mapprovider.map.QUpMap;
import com.mivitra.mapprovider.map.QUpSupportMapFragment;
import com.mivitra.mdispatch.AppHarness;
import com.mivitra.mdispatch.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 10: the new-booking map, its pickup pin and the address under it. */
@RunWith(RobolectricTestRunner.class)
public class NewBookMapTest {
    private AppHarness phone;

    @Before
    public void setUp() throws Exception {
        phone = new AppHarness().start();
    }

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    @Test
    public void pickupFollowsTheMapAndMyLocation() {
        AppCompatActivity main = (AppCompatActivity) phone.signedIn().launch();
        View screen = main.findViewById(R.id.content_frame);
        TextView pickup = screen.findViewById(R.id.tvPickUp);
        View map = screen.findViewById(R.id.map);
        // the fleet's queuing area is the first pickup, on the Google map (the fleet does not switch maps)
        assertTrue(phone.awaitTicking(() -> "Le Loi, Ben Thanh, District 1".equals(pickup.getText().toString()), 10000));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager()
                .findFragmentById(R.id.map) instanceof QUpSupportMapFragment);

        // drag the map straight down: the pin now stands further north, by the cathedral
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 100, 0));
        for (int i = 1; i <= 10; i++)
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 150, 100 + i * 15, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 150, 250, 0));
        assertTrue(String.valueOf(pickup.getText()), phone.awaitTicking(() -> pickup.getText().toString().startsWith("Notre-Dame Cathedral"), 10000));

        // my location: the pin goes back to the phone, at the market
        shadowOf(main).clickMenuItem(R.id.action_location);
        assertTrue(String.valueOf(pickup.getText()), phone.awaitTicking(() -> pickup.getText().toString().startsWith("Ben Thanh Market"), 10000));
        assertEquals("Ben Thanh Market, Le Loi, Ben Thanh, District 1, Ho Chi Minh City", pickup.getText().toString());
        // and the phone's place is under the pin's tip
        View pin = screen.findViewById(R.id.pinView);
        int[] at = new int[2], root = new int[2];
        pin.getLocationOnScreen(at);
        map.getLocationOnScreen(root);
        LatLng under = ((QUpMap) map).fromScreenLocation(new Point(at[0] - root[0] + pin.getWidth() / 2, at[1] - root[1] + pin.getHeight()));
        assertEquals(10.7725, under.latitude, 1e-4);
        assertEquals(106.698, under.longitude, 1e-4);
    }
}
