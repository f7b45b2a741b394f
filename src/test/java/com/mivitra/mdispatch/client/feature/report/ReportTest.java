/*
 * Tests the commission report. completed() adds receipts straight into the harness server's list.
 * The date range and currency are chosen on the report screen, and the results open in
 * ReportDetailActivity. That activity loads further pages as the list scrolls and reloads when its
 * SwipeRefreshLayout listener is called. The second test starts the detail activity alone, with an
 * empty result in its intent, to show that refresh fills it.
 */
package com.mivitra.mdispatch.client.feature.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivitra.mdispatch.AppHarness;
import com.mivitra.mdispatch.R;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Job 20: the commission report of a date range and currency from the menu, page by page, refreshed. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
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
    @SuppressWarnings("unchecked")
    public void commissionOfADateRangeAndCurrency() {
        Map<String, Object> usd = new HashMap<>();
        usd.put("iso", "USD");
        usd.put("symbol", "$");
        ((List<Object>) phone.server.dispatchInfo.get("currencies")).add(usd);
        // Forty days with one receipt each, which is two pages of twenty.
        for (int i = 0; i < 40; i++) completed(LocalDate.of(2024, 5, 1).plusDays(i), 1);
        Activity main = phone.signedIn().launch();
        phone.open(main, 5);
        TextView start = main.findViewById(R.id.tvStartDate), end = main.findViewById(R.id.tvEndDate);
        Spinner currencies = main.findViewById(R.id.spnCurrencies);
        View view = main.findViewById(R.id.btn_view);

        end.performClick();
        ShadowDialog.getLatestDialog().onBackPressed(); // the picker closed with the back key
        phone.await(() -> true, 0);
        // Closing the picker without a choice must leave the date field clickable again.
        assertTrue(end.isClickable());

        // With only an end date set, View gives the end-date error toast.
        phone.pickDate(end, 2024, 4, 30, 0, 0);
        view.performClick();
        assertTrue(phone.toast(R.string.error_choose_end_date, 1000));

        phone.pickDate(start, 2024, 4, 30, 0, 0);
        phone.pickDate(end, 2024, 6, 30, 23, 59);
        currencies.setSelection(1);
        phone.await(() -> true, 0);
        view.performClick();
        assertTrue(phone.toast(R.string.no_result_found, 10000));

        currencies.setSelection(0);
        phone.await(() -> true, 0);
        view.performClick();
        Activity details = phone.next(10000);
        ListView list = details.findViewById(R.id.lvReport);
        assertEquals(20, list.getAdapter().getCount());

        // Scrolling to the last loaded row fetches the next page of 20, so the count goes from 20
        // to 40.
        list.setSelection(19);
        assertTrue(phone.await(() -> list.getAdapter().getCount() == 40, 10000));
        // At row 39 a further fetch finds nothing: the no-result toast shows and the progress bar
        // is hidden.
        list.setSelection(39);
        assertTrue(phone.toast(R.string.no_result_found, 10000));
        assertEquals(View.GONE, details.findViewById(R.id.pbReport).getVisibility());

        synchronized (phone.server) {
            // Three trips on a day outside the forty already added, written under the server's
            // lock now that the app is running.
            completed(LocalDate.of(2024, 6, 20), 3);
        }
        SwipeRefreshLayout refresh = details.findViewById(R.id.swipe_refresh_list);
        // Takes SwipeRefreshLayout's private mListener field and calls it directly, as a swipe
        // would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        // The refresh goes back to the first page only, 20 rows.
        assertTrue(phone.await(() -> list.getAdapter().getCount() == 20, 10000));
        // getView with no recycled view builds row 0 afresh. Its count of 3 shows that the day
        // with the three new trips is the first row.
        assertEquals("3", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvNumberBooks)).getText().toString());
    }

    @Test
    public void refreshFillsAnEmptyList() {
        for (int i = 0; i < 3; i++) completed(LocalDate.of(2024, 5, 1).plusDays(i), 1);
        // Builds the detail intent by hand: an empty JSON array as the model, the start and end as
        // yyyy-MM-dd HH:mm:ss strings, and the currency.
        Intent intent = new Intent(phone.signedIn().app, ReportDetailActivity.class).putExtra(ReportDetailActivity.MODEL, "[]")
                .putExtra(ReportDetailActivity.START_DATE, "2024-04-30 00:00:00").putExtra(ReportDetailActivity.END_DATE, "2024-06-30 23:59:00")
                .putExtra(ReportDetailActivity.CURRENCY, "VND");
        Activity details = Robolectric.buildActivity(ReportDetailActivity.class, intent).setup().get();
        SwipeRefreshLayout refresh = details.findViewById(R.id.swipe_refresh_list);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        ListView list = details.findViewById(R.id.lvReport);
        // Refresh loads the three receipts even though the list started empty.
        assertTrue(phone.await(() -> list.getCount() == 3, 10000));
    }

    /**
     * Adds the given number of cash receipts of 100000 VND for one day. Each has bookId r, then
     * the day, then its index, and a completion minute equal to its index, so the third receipt
     * reads 06:02. The method takes no lock itself.
     */
    private void completed(LocalDate day, int trips) {
        for (int i = 0; i < trips; i++) {
            Map<String, Object> r = new HashMap<>();
            r.put("bookId", "r" + day + i);
            r.put("userId", "u1");
            r.put("paidBy", "Cash");
            r.put("completedTime", day + "T06:0" + i + ":00.000Z");
            r.put("currencyISO", "VND");
            r.put("transactionStatus", "completed");
            r.put("total", 100000);
            phone.server.receipts.add(r);
        }
    }
}
