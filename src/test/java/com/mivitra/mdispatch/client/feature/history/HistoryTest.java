/*
 * Checks the receipts history reached from menu position 4: date checks, the first search, paging
 * in the details list and pull-to-refresh, plus how receipt times are formatted in the phone's
 * zone. The server holds 40 receipts completed one minute apart on 2024-05-10. A range from 9 to
 * 11 May therefore finds them all, and the list loads them in pages of 20. receipt builds one
 * server-side receipt record and is shared with PagingTest.
 */
package com.mivitra.mdispatch.client.feature.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.mdispatch.AppHarness;
import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.utils.DateUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Job 19: receipts of a date range from the menu, page by page, refreshed. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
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
    public void receiptsOfADateRange() {
        for (int i = 0; i < 40; i++) phone.server.receipts.add(receipt("2000" + i, String.format("2024-05-10T06:%02d:00.000Z", i)));
        Activity main = phone.signedIn().launch();
        phone.open(main, 4);
        TextView start = main.findViewById(R.id.tvStartDate), end = main.findViewById(R.id.tvEndDate);
        View view = main.findViewById(R.id.btn_view);

        start.performClick();
        ShadowDialog.getLatestDialog().onBackPressed(); // the picker closed with the back key
        phone.await(() -> true, 0);
        // After the picker is dismissed, the start field must accept a tap again.
        assertTrue(start.isClickable());

        // An end date picked while no start date has been picked is refused with the
        // error_choose_end_date toast.
        phone.pickDate(end, 2024, 5, 9, 0, 0);
        view.performClick();
        assertTrue(phone.toast(R.string.error_choose_end_date, 1000));

        // Start and end both fall on 9 May 00:00, a range of one instant that holds no receipt, so
        // the search answers no_result_found.
        phone.pickDate(start, 2024, 5, 9, 0, 0);
        view.performClick();
        assertTrue(phone.toast(R.string.no_result_found, 10000));

        // Widening the end to 11 May 23:59 covers all 40 receipts, and the details screen opens
        // with the first page of 20.
        phone.pickDate(end, 2024, 5, 11, 23, 59);
        view.performClick();
        Activity details = phone.next(10000);
        ListView list = details.findViewById(R.id.lvReceipts);
        assertEquals(20, list.getAdapter().getCount());

        // Scrolling to row 19, the last one loaded, fetches the next page: 20 + 20 = 40 rows. At
        // row 39 the third request finds nothing, a toast says so and the load-more spinner hides.
        list.setSelection(19);
        assertTrue(phone.await(() -> list.getAdapter().getCount() == 40, 10000));
        list.setSelection(39);
        assertTrue(phone.toast(R.string.no_result_found, 10000));
        assertEquals(View.GONE, details.findViewById(R.id.pbReceiptLM).getVisibility());

        // The new receipt, completed at 07:00, is the latest. After the refresh, which reloads
        // from the first page back to 20 rows, it sits in row 0.
        synchronized (phone.server) {
            phone.server.receipts.add(receipt("3000", "2024-05-10T07:00:00.000Z"));
        }
        SwipeRefreshLayout refresh = details.findViewById(R.id.swipe_refresh_list);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, in place of a pull gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        assertTrue(phone.await(() -> list.getAdapter().getCount() == 20, 10000));
        assertEquals("3000", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvBookId)).getText().toString());
    }

    @Test
    public void utcTimesShowInThePhoneZone() {
        TimeZone zone = TimeZone.getDefault();
        // Asia/Ho_Chi_Minh is UTC+7, so 03:30Z shows as 10:30 AM the same day. 20:30Z on 10 May is
        // 03:30 on 11 May, so the date rolls over. The finally block restores the zone for later
        // tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
        try {
            assertEquals("10:30 AM", DateUtils.formatDateReceipt("2024-05-10T03:30:00.000Z"));
            assertEquals("05/10/2024 10:30 AM", DateUtils.formatDateReport("2024-05-10T03:30:00.000Z"));
            assertEquals("May 11, 2024", DateUtils.formatDateYY("2024-05-10T20:30:00.000Z"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * One receipt for user u1, paid in cash, 50000 VND; only the id and the completion time vary
     * between calls.
     */
    static Map<String, Object> receipt(String bookId, String completedTime) {
        Map<String, Object> r = new HashMap<>();
        r.put("bookId", bookId);
        r.put("userId", "u1");
        r.put("paidBy", "Cash");
        r.put("completedTime", completedTime);
        r.put("timeZoneDestination", "Asia/Ho_Chi_Minh");
        r.put("currencyISO", "VND");
        r.put("transactionStatus", "completed");
        r.put("total", 50000);
        return r;
    }
}
