/*
 * Opens HistoryDetailsActivity directly, passing a first page as a JSON string in its intent and
 * skipping the search screen. It checks where paging stops and what happens to a page that never
 * arrives. Each test owns its AppHarness and stops it in finally. The second test also swaps
 * RxJava's computation scheduler for a TestScheduler and resets it on both the normal and the
 * failing path.
 */
package com.mivitra.mdispatch.client.feature.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.mivitra.mdispatch.AppHarness;
import com.mivitra.mdispatch.R;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Paging of the receipts (the report pages alike): a page shorter than 20 rows is the last, scrolling past it asks for nothing. */
@RunWith(RobolectricTestRunner.class)
public class PagingTest {

    /**
     * The MODEL extra carries the first page as a JSON array. The start and end extras give the
     * range that later pages are asked for.
     */
    private static Activity details(AppHarness phone, String firstPage) {
        Intent intent = new Intent(phone.app, HistoryDetailsActivity.class).putExtra(HistoryDetailsActivity.MODEL, firstPage)
                .putExtra(HistoryDetailsActivity.START_DATE, "2024/05/09 00:00").putExtra(HistoryDetailsActivity.END_DATE, "2024/05/11 23:59");
        return Robolectric.buildActivity(HistoryDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void shortPageEndsTheList() throws Exception {
        AppHarness phone = new AppHarness().start().signedIn();
        try {
            List<Object> page = new ArrayList<>();
            // 13 rows, fewer than a full page of 20, mark this as the last page.
            for (int i = 0; i < 13; i++) page.add(HistoryTest.receipt("2000" + i, "2024-05-10T06:00:00.000Z"));
            Activity details = details(phone, new JSONArray(page).toString());
            ListView list = details.findViewById(R.id.lvReceipts);
            // Reaching the last row would ask for more after a full page. After a pause, the count
            // must still be 13 and the progress row must be hidden.
            list.setSelection(12);
            phone.await(() -> false, 300);
            assertEquals(13, list.getCount());
            assertEquals(View.GONE, details.findViewById(R.id.llProgress).getVisibility());
        } finally {
            phone.stop();
        }
    }

    @Test
    public void refreshFillsAnEmptyListAndALostPageIsAskedAgain() throws Exception {
        AppHarness phone = new AppHarness().start().signedIn();
        TestScheduler clock = new TestScheduler();
        try {
            for (int i = 0; i < 40; i++) phone.server.receipts.add(HistoryTest.receipt("2000" + i, String.format("2024-05-10T06:%02d:00.000Z", i)));
            // Starts from an empty first page. The refresh below fetches page one, 20 of the
            // server's 40 receipts, and the no-result notice hides.
            Activity details = details(phone, "[]");
            ListView list = details.findViewById(R.id.lvReceipts);
            SwipeRefreshLayout refresh = details.findViewById(R.id.swipe_refresh_list);
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
            assertTrue(phone.await(() -> list.getCount() == 20, 10000));
            assertEquals(View.GONE, details.findViewById(R.id.tvNoResult).getVisibility());

            // the next page gets no answer in time: its spinner stops, and at the bottom again it is asked for again
            RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
            // The request for page two is made while the test holds the server's lock. Each poll
            // moves the clock one second until the timeout shows tvNoResultLM and the spinner is
            // gone.
            synchronized (phone.server) {
                list.setSelection(19);
                assertTrue(phone.await(() -> {
                    clock.advanceTimeBy(1, TimeUnit.SECONDS);
                    return details.findViewById(R.id.tvNoResultLM).getVisibility() == View.VISIBLE;
                }, 10000));
                assertEquals(View.GONE, details.findViewById(R.id.pbReceiptLM).getVisibility());
            }
            // The real scheduler returns before the retry, so the next request waits in real time.
            // Scrolling to the top and back to row 19 reaches the bottom afresh, and the lost page
            // is asked for again: 20 + 20 = 40.
            RxJavaPlugins.reset();
            list.setSelection(0);
            phone.await(() -> true, 0);
            list.setSelection(19);
            assertTrue(phone.await(() -> list.getCount() == 40, 10000));
        } finally {
            RxJavaPlugins.reset();
            phone.stop();
        }
    }
}
