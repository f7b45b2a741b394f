package com.mivitra.mdispatch.client.feature.history;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mivitra.mdispatch.AppHarness;
import com.mivitra.mdispatch.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Paging of the receipts (the report pages alike): a page shorter than 20 rows is the last, scrolling past it asks for nothing. */
@RunWith(RobolectricTestRunner.class)
public class PagingTest {

    @Test
    public void shortPageEndsTheList() throws Exception {
        AppHarness phone = new AppHarness().start().signedIn();
        try {
            List<Object> page = new ArrayList<>();
            for (int i = 0; i < 13; i++) page.add(HistoryTest.receipt("2000" + i, "2024-05-10T06:00:00.000Z"));
            Intent intent = new Intent(phone.app, HistoryDetailsActivity.class).putExtra(HistoryDetailsActivity.MODEL, new JSONArray(page).toString())
                    .putExtra(HistoryDetailsActivity.START_DATE, "2024/05/09 00:00").putExtra(HistoryDetailsActivity.END_DATE, "2024/05/11 23:59");
            Activity details = Robolectric.buildActivity(HistoryDetailsActivity.class, intent).setup().get();
            ListView list = details.findViewById(R.id.lvReceipts);
            list.setSelection(12);
            phone.await(() -> false, 300);
            assertEquals(13, list.getCount());
            assertEquals(View.GONE, details.findViewById(R.id.llProgress).getVisibility());
        } finally {
            phone.stop();
        }
    }
}
