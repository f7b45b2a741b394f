/*
 * Sets pickup and destination on the booking screen through the search screen. setUp turns on
 * switchMapProvider in the fleet's general settings and places the phone at 22.543, 114.058 before
 * signing in, so the booking map is a QUpMapBoxFragment. search opens the search screen from a
 * field and types a query. pickFirst then waits for suggestions, picks the first and hands the
 * closed screen's result back to main. The two are used in that order.
 */
package com.mivitra.mdispatch.client.feature.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.mapprovider.map.QUpMapBoxFragment;
import com.mivitra.mdispatch.AppHarness;
import com.mivitra.mdispatch.R;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 11: pickup and destination search. The fleet switches maps and the phone is in China, so the map is Tencent's
 * and places come from the dispatch server's map provider (outside China the app asks Google, which no machine here reaches).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchLocationTest {
    private AppHarness phone;
    private AppCompatActivity main;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        phone = new AppHarness().start();
        ((Map<String, Object>) phone.server.fleet.get("generalSetting")).put("switchMapProvider", true);
        main = (AppCompatActivity) phone.at(22.543, 114.058).signedIn().launch();
    }

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    /** Taps the field and types the query into the search screen it opens. */
    private Activity search(TextView field, String query) {
        field.performClick();
        Activity search = phone.next(5000);
        assertTrue(String.valueOf(search), search instanceof SearchLocationActivity);
        SearchView[] box = new SearchView[1];
        // The SearchView is found by type in the window and may appear only after some ticks. The
        // one-element array lets the lambda pass the found view out.
        assertTrue(phone.awaitTicking(() -> (box[0] = AppHarness.find(search.getWindow().getDecorView(), SearchView.class, null)) != null, 5000));
        box[0].setQuery(query, false);
        return search;
    }

    /** Waits for this many suggestions and picks the first; the search screen closes with it. */
    private void pickFirst(Activity search, int count) {
        ListView places = search.findViewById(R.id.lvLocation);
        // A missing adapter counts as not ready. The exact count keeps the pick from happening
        // before the expected suggestions are in.
        assertTrue(phone.awaitTicking(() -> places.getAdapter() != null && places.getAdapter().getCount() == count, 10000));
        shadowOf(places).performItemClick(0);
        assertTrue(phone.awaitTicking(search::isFinishing, 10000));
        // The finished search screen's result reaches main only through returnResult, which is
        // what updates the field.
        phone.returnResult(main, search);
    }

    @Test
    public void pickupAndDestinationComeFromTheSearch() {
        View screen = main.findViewById(R.id.content_frame);
        TextView pickup = screen.findViewById(R.id.tvPickUp), destination = screen.findViewById(R.id.tvAddToPickUp);
        // The search waits until pickup holds its first address, filled from the phone's position.
        assertTrue(phone.awaitTicking(() -> pickup.getText().length() > 0, 10000));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager()
                .findFragmentById(R.id.map) instanceof QUpMapBoxFragment);

        // Each query yields one suggestion, and the field then holds that place's full address.
        // Once a destination is set, its clear button shows.
        pickFirst(search(pickup, "cathedral"), 1);
        assertEquals("Notre-Dame Cathedral, 1 Cong xa Paris, Ben Nghe, District 1, Ho Chi Minh City", pickup.getText().toString());
        pickFirst(search(destination, "zoo"), 1);
        assertEquals("Saigon Zoo, 2 Nguyen Binh Khiem, Ben Nghe, District 1, Ho Chi Minh City", destination.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imClearDestination).getVisibility());
    }

    @Test
    public void searchThatFindsNothingSaysSoAndStaysOpen() {
        TextView pickup = main.findViewById(R.id.tvPickUp);
        assertTrue(phone.awaitTicking(() -> pickup.getText().length() > 0, 10000));
        // No suggestion arrives, so nothing can be picked. The screen stays open, and pickup keeps
        // the address it had from the phone's position.
        Activity search = search(pickup, "no such place");
        String error = search.getString(R.string.google_location_error);
        assertTrue(phone.awaitTicking(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(error), 10000));
        ListView places = search.findViewById(R.id.lvLocation);
        assertTrue(places.getAdapter() == null || places.getAdapter().isEmpty());
        assertFalse(search.isFinishing());
        assertEquals("Le Loi, Ben Thanh, District 1", pickup.getText().toString());
    }
}
