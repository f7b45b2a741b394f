/*
 * Checks that the push token reaches the server and that booking pushes update the bookings stored
 * on the phone. setUp registers the test on the service's Otto bus, and each UpdateBookEvent adds
 * its book id to updates. book() creates a booking over the socket and stores it in BookDB so that
 * pushes have a local row to update. push() makes the server act and then waits for a new event
 * about that booking. tearDown unregisters from the bus before the harness stops.
 */
package com.mivitra.mdispatch.client.feature.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.provider.CalendarContract;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.GsonBuilder;
import com.mivitra.mdispatch.AppHarness;
import com.mivitra.mdispatch.client.core.database.BookDB;
import com.mivitra.mdispatch.client.core.event.UpdateBookEvent;
import com.mivitra.mdispatch.client.core.interf.QUpListener;
import com.mivitra.mdispatch.client.core.model.book.Book;
import com.mivitra.mdispatch.client.core.service.QUpService;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 7 and 8: the push token reaches the server, and booking pushes update the local bookings. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private AppHarness phone;
    /**
     * Book ids of received UpdateBookEvents in arrival order; JUnit makes a new test instance per
     * test, so each test starts empty.
     */
    private final List<String> updates = new ArrayList<>();

    /**
     * Otto calls this for each UpdateBookEvent posted while this test is registered.
     */
    @Subscribe
    public void on(UpdateBookEvent event) {
        updates.add(event.getBook().getBookId());
    }

    @Before
    public void setUp() throws Exception {
        phone = new AppHarness().start();
        phone.signedIn().launch();
        QUpService.getBus().register(this);
    }

    @After
    public void tearDown() throws Exception {
        QUpService.getBus().unregister(this);
        phone.stop();
    }

    /** A booking made over the socket and kept as the booking screen keeps it. */
    private String book() throws Exception {
        return book("Now");
    }

    private String book(String pickUpTime) throws Exception {
        // pickUpTime is spliced into the JSON text, so callers pass a value without quotes; "Now"
        // books for now.
        JSONObject request = new JSONObject("{request:{pickup:{geo:[106.698,10.7725],address:'Ben Thanh Market'},"
                + "paymentType:1,pickUpTime:'" + pickUpTime + "',vehicleTypeRequest:'Sedan',vehicleType:['Sedan']},psgInfo:{phone:{full:'+84909000111'}},dispatchType:0}");
        Object[] reply = new Object[1];
        phone.service().callSocket(request, "rq", new QUpListener() {
            @Override public void onSocketResponse(String action, Object response) { reply[0] = response; }
            @Override public void onRequestNetworkError() { }
        });
        assertTrue(phone.await(() -> reply[0] != null, 10000));
        // Parses the reply's "info" object with Book's own adapter.
        Book book = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookingTypeAdapter()).create()
                .fromJson(((JSONObject) reply[0]).getJSONObject("info").toString(), Book.class);
        // Stored locally so that later pushes find a row to update.
        BookDB.getInstance(phone.app).addBook(book);
        return book.getBookId();
    }

    private void push(String bookId, String action, Map<String, Object> dt) {
        // Counts events first, then waits for the count to grow and requires the latest event to
        // be for this booking.
        int before = updates.size();
        assertTrue(action, phone.server.bookingAction(bookId, action, dt));
        assertTrue(action, phone.await(() -> updates.size() > before, 10000));
        assertEquals(bookId, updates.get(updates.size() - 1));
    }

    @Test
    public void tokenRefreshSendsTheTokenToTheServer() throws Exception {
        String bookId = book();
        // Before a token is sent, the server refuses the action.
        assertFalse(phone.server.bookingAction(bookId, "accept", null));
        FirebaseInstanceId.getInstance().getToken();
        // After getToken the action is retried until the server accepts it.
        assertTrue(phone.await(() -> phone.server.bookingAction(bookId, "accept", null), 10000));
    }

    @Test
    public void pushWithoutAnActionIsLeftAlone() {
        String token = FirebaseInstanceId.getInstance().getToken();
        // The short waits let the token and the action-less push be processed; the test passes if
        // delivery returns true and nothing throws.
        phone.await(() -> false, 300);
        assertTrue(FirebaseInstanceId.deliver(token, Collections.singletonMap("data", "{}")));
        phone.await(() -> false, 300);
    }

    @Test
    public void bookingPushesUpdateTheLocalBooking() throws Exception {
        FirebaseInstanceId.getInstance().getToken();
        // Gives the token time to reach the server before any push.
        phone.await(() -> false, 1000);
        BookDB books = BookDB.getInstance(phone.app);
        String trip = book();
        push(trip, "accept", null);
        // Accept makes the phone fetch the driver's details, so the plate is set.
        assertNotNull(books.getBooking(trip).getPlateNumber());
        push(trip, "arrive", null);
        // The status after arrive is kept to show that startedTrip changes it.
        int arrived = books.getBooking(trip).getStatus();
        push(trip, "editBooking", Collections.<String, Object>singletonMap("request", Collections.singletonMap("note", "Gate 2")));
        assertEquals("Gate 2", books.getBooking(trip).getNote());
        push(trip, "startedTrip", null);
        assertTrue(books.getBooking(trip).getStatus() != arrived);
        // removeBooking deletes the local row.
        push(trip, "removeBooking", null);
        assertNull(books.getBooking(trip));

        // Each ending action runs on a fresh, accepted booking and must still raise an update for
        // it.
        for (String action : new String[]{"noDriver", "cancel", "noShow"}) {
            String bookId = book();
            push(bookId, "accept", null);
            push(bookId, action, null);
        }
        // The trip received at least five updates, one for each of its pushes.
        assertTrue(Collections.frequency(updates, trip) >= 5);
    }

    @Test
    public void acceptedReservationGetsACalendarEventThatEnds() throws Exception {
        // Calendar permission is granted so that the accept can insert an event.
        shadowOf(phone.app).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        FirebaseInstanceId.getInstance().getToken();
        phone.await(() -> false, 1000);
        // Pickup is 86400000 ms (one day) ahead, formatted in US locale, so the booking is a
        // reservation.
        push(book(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L))), "accept", null);
        ContentValues event = shadowOf(phone.app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // The event ends when it starts and has no duration set.
        assertEquals(event.getAsLong(CalendarContract.Events.DTSTART), event.getAsLong(CalendarContract.Events.DTEND));
        assertNull(event.get(CalendarContract.Events.DURATION));
    }
}
