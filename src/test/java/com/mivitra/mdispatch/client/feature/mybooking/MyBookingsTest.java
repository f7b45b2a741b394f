/*
 * Checks the My bookings tab. At first it shows only bookings stored on the phone, and a row's
 * status changes live when the driver acts. After a pull to refresh it shows the server's list 20
 * at a time, newest first, and loads the next page when scrolled to its end. A second test checks
 * that Book parses with null driver parts and that bookings compare by id. rows() reads the
 * adapter's ids, and pullToRefresh drives the refresh gesture.
 */
package com.mivitra.mdispatch.client.feature.mybooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivitra.mdispatch.AppHarness;
import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.model.book.Book;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 16: my bookings, from the phone and from the server, page by page and live. */
@RunWith(RobolectricTestRunner.class)
public class MyBookingsTest {
    private AppHarness phone;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        // Signed in before launch, so the main screen opens for a signed-in user.
        phone = new AppHarness().start().signedIn();
        main = phone.launch();
    }

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    /**
     * Joins the book ids in adapter order with spaces, for example "100023 100022 ...". It reads
     * the adapter rather than child views, so rows scrolled off screen are included too.
     */
    private String rows(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) s.append(' ').append(((Book) list.getAdapter().getItem(i)).getBookId());
        return s.toString().trim();
    }

    /** Pulls the list down as a finger does; the widget then calls its listener when the spinner's settle animation ends,
     * an end Robolectric's views do not reach, so that last step is taken here. */
    private void pullToRefresh(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        long t = SystemClock.uptimeMillis();
        // Down at y 50, then 20 moves 10 ms apart, 30 px each, end at y 650; the up at t+220
        // closes a 600 px drag.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int i = 1; i <= 20; i++) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 50 + i * 30, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, 650, 0));
        // The drag was long enough to start the spinner.
        assertTrue(swipe.isRefreshing());
        // Reads the private listener field and calls it directly, which stands in for the end of
        // the settle animation.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void localListThenServerPagesWithLiveRows() throws Exception {
        // Token first, so the server's booking actions reach the phone.
        FirebaseInstanceId.getInstance().getToken();
        // a booking made on this phone
        phone.bookNow(main);
        // and, after it, 24 the dispatcher made elsewhere
        Map<String, Object> mine = phone.server.bookings.get("100100");
        // 24 copies of the phone's booking with ids 100000 to 100023; only the bookId differs.
        for (int i = 0; i < 24; i++) {
            Map<String, Object> other = new LinkedHashMap<>(mine);
            other.put("bookId", String.valueOf(100000 + i));
            phone.server.bookings.put(String.valueOf(100000 + i), other);
        }

        phone.open(main, 3);
        assertTrue(phone.await(() -> main.findViewById(R.id.lvMyBooking) != null, 5000));
        ListView list = main.findViewById(R.id.lvMyBooking);
        // Before a refresh, only the booking stored on the phone is listed.
        assertTrue(phone.await(() -> list.getChildCount() == 1, 5000));
        assertEquals("100100", rows(list));
        TextView status = list.getChildAt(0).findViewById(R.id.tvStatusBook);
        assertEquals(main.getString(R.string.status_dispatching), status.getText().toString());

        // live: the driver takes it
        assertTrue(phone.await(() -> phone.server.bookingAction("100100", "accept", null), 10000));
        assertTrue(phone.await(() -> main.getString(R.string.status_confirm).equals(
                ((TextView) list.getChildAt(0).findViewById(R.id.tvStatusBook)).getText().toString()), 10000));

        // the server's list, newest first, 20 a page, without repeats
        pullToRefresh(main.findViewById(R.id.swipe_refresh_list));
        // The first server page holds 20 rows, starting from the newest.
        assertTrue(phone.await(() -> list.getAdapter().getCount() == 20, 10000));
        assertTrue(rows(list).startsWith("100023 100022 "));
        // Selecting the page's last row asks for the next page.
        list.setSelection(19);
        assertTrue(phone.await(() -> list.getAdapter().getCount() > 20, 10000));
        assertTrue(rows(list), rows(list).endsWith(" 100005 100004 100003 100002 100001 100000 100100"));
        // 25 = 24 server copies + 100100, which appears once even though it is both local and on
        // the server.
        assertEquals(25, list.getAdapter().getCount());
    }

    @Test
    public void nullDriverPartsParseAndBooksMatchById() {
        // Uses Book's own adapter, as the app does.
        Gson gson = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookingTypeAdapter()).create();
        // A null drvCancel still parses.
        assertEquals("7", gson.fromJson("{bookId:'7',status:'action',drvCancel:null}", Book.class).getBookId());
        Book book = gson.fromJson("{bookId:'7',status:'action',drvConfirm:null}", Book.class);
        // Bookings with different ids are not equal; here a blank Book is compared with one whose
        // id is 7.
        assertFalse(new Book().equals(book));
        // The set lookup finds a Book holding only the same id, so equality and hashing rest on
        // bookId.
        assertTrue(new HashSet<>(Collections.singleton(book)).contains(gson.fromJson("{bookId:'7'}", Book.class)));
    }
}
