/*
 * Runs the booking chat end to end. A booking is made and the server marks it accepted, then the
 * chat is opened from the booking's details screen. The test sends a message, receives the
 * driver's reply, sees a send fail after the driver drops the job, and retries once the job is
 * taken again. Each step checks both the rows in the chat list and the message log that the
 * harness's server keeps for booking 100100.
 */
package com.mivitra.mdispatch.client.feature.mybooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mivitra.mdispatch.AppHarness;
import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.interf.QUpListener;
import com.mivitra.mdispatch.client.core.model.book.Book;
import com.mivitra.mdispatch.client.core.utils.DateUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 18: chat with the booking's driver. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Harness for the simulated phone and its server, built fresh in each setUp and stopped in
     * tearDown.
     */
    private AppHarness phone;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        phone = new AppHarness().start();
        main = phone.signedIn().launch();
        // Asking for the push token sends it to the server; without it the server's booking
        // actions return false, as NotificationTest's token test shows.
        FirebaseInstanceId.getInstance().getToken();
    }

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sendRetryAcknowledgeAndReceive() throws Exception {
        // a booking a driver has taken, opened from My bookings
        phone.bookNow(main);
        // Waits until the server has accepted the booking and the local database holds CONFIRM, so
        // the details screen opens on a booking that has a driver.
        MyBookDetailsTest.serverActs(phone, "100100", "accept", Book.CONFIRM);
        Activity details = MyBookDetailsTest.details(phone, main);
        phone.tap(details.findViewById(R.id.imvMessages));
        // Waits up to 5 s for the next started activity; the assertion message prints whatever was
        // started instead.
        Activity chat = phone.next(5000);
        assertTrue(String.valueOf(chat), chat instanceof MessagesActivity);
        assertEquals("Nam", ((AppCompatActivity) chat).getSupportActionBar().getTitle());
        ListView rows = chat.findViewById(R.id.lvMessage);
        EditText text = chat.findViewById(R.id.edtContentMessage);

        // sent, and acknowledged by the server
        text.setText("I am at gate 2");
        phone.tap(chat.findViewById(R.id.btnSendMessage));
        // One row with its sent icon shown means the message was added on screen and acknowledged,
        // not just queued.
        assertTrue(phone.await(() -> rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.iv_mess_sent).isShown(), 5000));
        assertEquals("", text.getText().toString());
        // The server's live message list for the booking; later checks read the same list, so they
        // see entries appended after this point.
        List<Map<String, Object>> log = (List<Map<String, Object>>) phone.server.bookings.get("100100").get("messages");
        assertEquals("I am at gate 2", log.get(0).get("body"));

        // the driver answers
        assertTrue(phone.server.driverChat("100100", "On my way"));
        // The reply arrives as a second row below the sent one.
        assertTrue(phone.await(() -> rows.getChildCount() == 2, 5000));
        assertEquals("On my way", ((TextView) rows.getChildAt(1).findViewById(R.id.tvMessageReceiver)).getText().toString());
        // its time shown as the dispatcher's own is
        assertEquals(DateUtils.formatDate((String) log.get(1).get("time"), chat), ((TextView) rows.getChildAt(1).findViewById(R.id.tvTimeReceiver)).getText().toString());

        // the driver drops the job: the next message fails and offers a retry
        assertTrue(phone.server.bookingAction("100100", "noDriver", null));
        text.setText("Still coming?");
        phone.tap(chat.findViewById(R.id.btnSendMessage));
        // The failed send still gets its own third row, marked with the retry icon.
        assertTrue(phone.await(() -> rows.getChildCount() == 3 && rows.getChildAt(2).findViewById(R.id.imRetry).isShown(), 5000));
        // Still two entries: the failed message never reached the server.
        assertEquals(2, log.size());
        // the booking goes to the same driver again (from another screen of this dispatcher), who takes it: the retry goes through
        Object[] reply = new Object[1];
        // Re-dispatches the booking to driver d4 over the socket, as another screen would. The
        // reply goes into a one-element array because the anonymous listener can only capture
        // effectively final locals.
        phone.service().callSocket(new JSONObject("{bookId:'100100',dispatchType:1,drvInfo:{userId:'d4'}}"), "updateDispatch", new QUpListener() {
            @Override public void onSocketResponse(String action, Object response) { reply[0] = response; }
            @Override public void onRequestNetworkError() { }
        });
        // Waits for the server's answer so that the accept below acts on the re-dispatched
        // booking.
        assertTrue(phone.await(() -> reply[0] != null, 5000));
        assertTrue(phone.server.bookingAction("100100", "accept", null));
        // Retry is tapped on the same failed row, which then turns to sent instead of adding a new
        // row.
        phone.tap(rows.getChildAt(2).findViewById(R.id.imRetry));
        assertTrue(phone.await(() -> rows.getChildAt(2).findViewById(R.id.iv_mess_sent).isShown(), 5000));
        // The retried text becomes the third log entry, after the driver's reply.
        assertEquals("Still coming?", log.get(2).get("body"));
    }
}
