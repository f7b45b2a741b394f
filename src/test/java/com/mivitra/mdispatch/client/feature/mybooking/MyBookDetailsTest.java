package com.mivitra.mdispatch.client.feature.mybooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mivitra.mdispatch.AppHarness;
import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.app.QUpMainActivity;
import com.mivitra.mdispatch.client.core.database.BookDB;
import com.mivitra.mdispatch.client.core.model.book.Book;
import com.mivitra.mdispatch.client.core.utils.DateUtils;
import com.mivitra.mdispatch.client.core.utils.NumberUtils;
import com.mivitra.mdispatch.client.feature.location.SearchLocationActivity;
import com.mivitra.mdispatch.client.feature.trip.NearbyVehiclesTest;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 17: a booking's details, from My bookings. */
@RunWith(RobolectricTestRunner.class)
public class MyBookDetailsTest {
    private AppHarness phone;
    private Activity main;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        phone = new AppHarness().start();
        // places come from the dispatch server's map provider when the fleet switches maps and the phone is in China
        ((Map<String, Object>) phone.server.fleet.get("generalSetting")).put("switchMapProvider", true);
        main = phone.at(22.543, 114.058).signedIn().launch();
        FirebaseInstanceId.getInstance().getToken();
    }

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    /** The server acts on the booking (a driver accepts it, none is found...) and the phone stores its new status. */
    static void serverActs(AppHarness phone, String bookId, String action, int status) {
        assertTrue(phone.await(() -> phone.server.bookingAction(bookId, action, null), 10000));
        assertTrue(phone.await(() -> BookDB.getInstance(phone.app).getBooking(bookId).getStatus() == status, 5000));
    }

    /** Opens My bookings on the main screen and taps the booking's row. */
    static Activity details(AppHarness phone, Activity main) {
        phone.open(main, 3);
        assertTrue(phone.await(() -> main.findViewById(R.id.lvMyBooking) != null, 5000));
        ListView list = main.findViewById(R.id.lvMyBooking);
        assertTrue(phone.await(() -> list.getChildCount() == 1, 5000));
        shadowOf(list).performItemClick(0);
        Activity details = phone.next(5000);
        assertTrue(String.valueOf(details), details instanceof MyBookDetailsActivity);
        return details;
    }

    private static boolean at(Marker marker, double lat, double lng) {
        return Math.abs(marker.getPosition().latitude - lat) < 1e-6 && Math.abs(marker.getPosition().longitude - lng) < 1e-6;
    }

    /** The markers or the polylines on the map stand-in (what the map draws). */
    private static List<?> drawn(Activity screen, String what) throws ReflectiveOperationException {
        TencentMap map = AppHarness.find(screen.getWindow().getDecorView(), MapView.class, null).getMap();
        Field field = TencentMap.class.getDeclaredField(what);
        field.setAccessible(true);
        return (List<?>) field.get(map);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void editRedispatchFollowCallAndCancel() throws Exception {
        phone.bookNow(main);
        Map<String, Object> booking = phone.server.bookings.get("100100");
        Map<String, Object> request = (Map<String, Object>) booking.get("request");
        // no driver took it: it can be changed and dispatched again
        serverActs(phone, "100100", "noDriver", Book.PENDING);
        Activity details = details(phone, main);
        assertEquals(View.GONE, details.findViewById(R.id.containerDriver).getVisibility());

        phone.tap(details.findViewById(R.id.tvEditNote));
        Dialog note = ShadowDialog.getLatestDialog();
        AppHarness.find(note.getWindow().getDecorView(), EditText.class, null).setText("Lobby, gate 2");
        phone.ok(note);
        assertTrue(phone.await(() -> "Lobby, gate 2".equals(((TextView) details.findViewById(R.id.tvNote)).getText().toString()), 5000));
        assertEquals("Lobby, gate 2", request.get("note"));

        phone.tap(details.findViewById(R.id.tvEditTo));
        Activity search = phone.next(5000);
        assertTrue(search instanceof SearchLocationActivity);
        phone.pickPlace(search, "zoo");
        phone.returnResult(details, search);
        assertTrue(phone.await(() -> ((TextView) details.findViewById(R.id.tvAddToPickUp)).getText().toString().startsWith("Saigon Zoo"), 5000));
        assertEquals(Arrays.asList(106.7053, 10.7875), ((Map<String, Object>) request.get("destination")).get("geo"));

        phone.tap(details.findViewById(R.id.btnUpdate));
        AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.auto_dispatch), modes.getListView().getAdapter().getItem(2));
        shadowOf(modes.getListView()).performItemClick(2);
        phone.ok(modes);
        assertTrue(phone.await(details::isFinishing, 5000));
        assertEquals("pending", booking.get("status"));
        assertEquals(0, booking.get("dispatchType"));
        // back on the main screen (a single top), which shows My bookings
        Intent back = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(QUpMainActivity.class.getName(), back.getComponent().getClassName());
        new Instrumentation().callActivityOnNewIntent(main, back);

        // a driver takes it: the panel, the driver on the map with the route and ETA to the pickup
        serverActs(phone, "100100", "accept", Book.CONFIRM);
        Activity tracking = details(phone, main);
        assertEquals(View.VISIBLE, tracking.findViewById(R.id.containerDriver).getVisibility());
        assertEquals("Nam", ((TextView) tracking.findViewById(R.id.driverName)).getText().toString());
        assertEquals("+84911000004", ((TextView) tracking.findViewById(R.id.tvPhone)).getText().toString());
        assertEquals("51A-404.04", ((TextView) tracking.findViewById(R.id.vehicleType)).getText().toString());
        List<Marker> markers = (List<Marker>) drawn(tracking, "markers");
        assertTrue(phone.awaitTicking(() -> markers.size() == 2 && at(markers.get(1), 10.7718, 106.6975) && markers.get(1).getTitle() != null, 10000));
        assertTrue(at(markers.get(0), 10.7725, 106.698));
        assertEquals(1, drawn(tracking, "polylines").size());
        // 400 m away now: the marker follows, and the new route takes a minute
        phone.server.moveDriver("d4", 10.7700, 106.6950);
        String minute = DateUtils.getMin(60, 0, tracking);
        assertTrue(phone.awaitTicking(() -> at(markers.get(1), 10.7700, 106.6950) && minute.equals(markers.get(1).getTitle()), 10000));

        phone.tap(tracking.findViewById(R.id.imCall));
        Intent dial = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+84911000004", dial.getData().getSchemeSpecificPart().trim());

        // cancelled now that a driver has it: the fleet's fee
        phone.tap(tracking.findViewById(R.id.btnCancel));
        String fee = NumberUtils.roundNumber("VND", 15000);
        assertTrue(phone.await(() -> main.getString(R.string.confirm_cancel_book_charge, fee).equals(AppHarness.message(ShadowDialog.getLatestDialog())), 5000));
        phone.ok(ShadowDialog.getLatestDialog());
        assertTrue(phone.await(() -> main.getString(R.string.inform_cancel_charged, fee).equals(AppHarness.message(ShadowDialog.getLatestDialog())), 5000));
        assertTrue(phone.server.bookings.isEmpty());
        phone.ok(ShadowDialog.getLatestDialog());
        assertTrue(tracking.isFinishing());
        // and it leaves the phone's list
        assertNull(BookDB.getInstance(phone.app).getBooking("100100"));
    }

    /** The screen reused for another booking (a notification's intent): it shows and keeps that one. */
    @Test
    public void anotherBookingOnTheSameScreen() {
        phone.bookNow(main);
        phone.awaitTicking(() -> false, 1500); // the screen refreshes its vehicle types for the next booking
        phone.bookNow(main);
        // a driver takes the second one; the phone has yet to fetch the driver's details
        serverActs(phone, "100101", "accept", Book.CONFIRM);
        Book taken = BookDB.getInstance(phone.app).getBooking("100101");
        taken.setPlateNumber("");
        BookDB.getInstance(phone.app).updateBook(taken);

        main.startActivity(new Intent(main, MyBookDetailsActivity.class).putExtra("book", "100100"));
        MyBookDetailsActivity details = (MyBookDetailsActivity) phone.next(5000);
        new Instrumentation().callActivityOnNewIntent(details, new Intent(main, MyBookDetailsActivity.class).putExtra("book", "100101"));
        TextView plate = details.findViewById(R.id.vehicleType);
        assertTrue(phone.await(() -> plate.getText().length() > 0, 10000));
        assertEquals("100101", details.getBook().getBookId());
        assertEquals(plate.getText().toString(), BookDB.getInstance(phone.app).getBooking("100101").getPlateNumber());

        // one the phone does not have: My bookings instead
        new Instrumentation().callActivityOnNewIntent(details, new Intent(main, MyBookDetailsActivity.class).putExtra("book", "100999"));
        assertTrue(details.isFinishing());
        assertEquals(QUpMainActivity.class.getName(), shadowOf(phone.app).getNextStartedActivity().getComponent().getClassName());
    }

    /** In the car: the driver is followed again after the user leaves the screen and comes back. */
    @Test
    @SuppressWarnings("unchecked")
    public void inCarTrackingGoesOnAfterAPause() throws Exception {
        phone.bookNow(main);
        serverActs(phone, "100100", "accept", Book.CONFIRM);
        // the passenger is in the car, as the server's list tells the phone
        phone.server.bookings.get("100100").put("status", "engaged");
        BookDB.getInstance(phone.app).updateStatus("100100", Book.IN_CAR);
        Activity details = details(phone, main);
        List<Marker> markers = (List<Marker>) drawn(details, "markers");
        assertTrue(phone.awaitTicking(() -> markers.stream().anyMatch(m -> at(m, 10.7718, 106.6975)), 10000));

        new Instrumentation().callActivityOnPause(details);
        assertTrue(phone.await(() -> !NearbyVehiclesTest.subscribed(phone).contains("d4"), 5000));
        new Instrumentation().callActivityOnResume(details);
        assertTrue(phone.await(() -> NearbyVehiclesTest.subscribed(phone).contains("d4"), 5000));
        phone.server.moveDriver("d4", 10.7700, 106.6950);
        assertTrue(phone.awaitTicking(() -> markers.stream().anyMatch(m -> at(m, 10.7700, 106.6950)), 10000));
    }

    /** Dispatch again: Yes sends the mode the dialog highlights, also when the user never clicked it. */
    @Test
    public void yesSendsTheHighlightedMode() {
        phone.bookNow(main);
        serverActs(phone, "100100", "noDriver", Book.PENDING);
        Activity details = details(phone, main);
        // auto dispatch clicked, then No; opened again, the queue list is highlighted
        phone.tap(details.findViewById(R.id.btnUpdate));
        AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(modes.getListView()).performItemClick(2);
        phone.tap(modes.getButton(AlertDialog.BUTTON_NEGATIVE));
        phone.tap(details.findViewById(R.id.btnUpdate));
        phone.ok(ShadowDialog.getLatestDialog());
        assertTrue(phone.await(details::isFinishing, 5000));
        assertEquals(Book.Mode.QUEUE_LIST.getValues(), phone.server.bookings.get("100100").get("dispatchType"));
    }
}
