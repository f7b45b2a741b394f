/*
 * Checks that a first tap on a vehicle type selects it and swaps the nearby-driver markers and the
 * pushed drivers to that type. It also checks that a second tap on the chosen type opens its
 * CarPriceDialog, filled from the server. Markers and subscriptions are read through
 * NearbyVehiclesTest's static helpers, and every wait has a time limit.
 */
package com.mivitra.mdispatch.client.feature.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.mivitra.mdispatch.AppHarness;
import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.utils.NumberUtils;
import com.mivitra.mdispatch.client.feature.trip.request.CarPriceDialog;
import com.mivitra.mdispatch.client.feature.trip.request.VehicleTypeRadio;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 13: choosing a vehicle type, and its price sheet on a second tap. */
@RunWith(RobolectricTestRunner.class)
public class VehicleChoiceTest {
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
    public void secondTapOnTheChosenTypeShowsItsPrices() throws Exception {
        AppCompatActivity main = (AppCompatActivity) phone.signedIn().launch();
        View screen = main.findViewById(R.id.content_frame);
        // Vehicle types arrive after launch, so the SUV radio is waited for before use.
        assertTrue(phone.awaitTicking(() -> AppHarness.find(screen, VehicleTypeRadio.class, "SUV") != null, 10000));
        // The same list object is polled by the waits below as the markers change.
        List<Marker> markers = NearbyVehiclesTest.markers(phone, main);
        // Before any choice, three sedan drivers are shown.
        assertTrue(phone.awaitTicking(() -> markers.size() == 3, 10000));

        // the SUV: its two free drivers replace the three sedans
        VehicleTypeRadio suv = AppHarness.find(screen, VehicleTypeRadio.class, "SUV");
        suv.performClick();
        assertTrue(suv.isChecked());
        assertTrue(phone.awaitTicking(() -> markers.size() == 2
                && NearbyVehiclesTest.shows(markers, 10.7730, 106.6990) && NearbyVehiclesTest.shows(markers, 10.7950, 106.7210), 10000));
        // and only theirs are pushed to the app now
        assertTrue(phone.await(() -> NearbyVehiclesTest.subscribed(phone).equals(new HashSet<>(Arrays.asList("d3", "d5"))), 5000));
        // The first tap only selects the type; no price sheet opens yet.
        assertFalse(ShadowDialog.getLatestDialog() instanceof CarPriceDialog);

        // tapped again: the SUV's price sheet from the server
        suv.performClick();
        assertTrue(phone.awaitTicking(() -> ShadowDialog.getLatestDialog() instanceof CarPriceDialog, 10000));
        CarPriceDialog prices = (CarPriceDialog) ShadowDialog.getLatestDialog();
        assertTrue(prices.isShowing());
        assertTrue(AppHarness.find(prices.getWindow().getDecorView(), TextView.class, "SUV") != null);
        LinearLayout rows = prices.findViewById(R.id.llCarPrice);
        // Of the ten rows, row 0 holds passengers, row 2 the starting fare and row 6 the
        // first-distance price. The expected texts are built with the app's own strings and
        // NumberUtils.roundNumber, so the currency format cannot make them differ.
        assertEquals(10, rows.getChildCount());
        assertEquals(main.getString(R.string.car_price_passengers, "7"), ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals(main.getString(R.string.car_price_starting_now, NumberUtils.roundNumber("VND", 15000)), ((TextView) rows.getChildAt(2)).getText().toString());
        assertEquals(main.getString(R.string.car_price_first_distance, NumberUtils.roundNumber("VND", 14000), "km"), ((TextView) rows.getChildAt(6)).getText().toString());
    }
}
