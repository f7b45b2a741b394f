/*
 * Exercises the queue screen of the signed-in app against the harness server. The ListView is
 * checked through ids(), which joins driver ids in adapter order. The SearchView is found by a
 * depth-first walk of the view tree with find(). Search, delete, the request-car dialog and
 * refresh run in sequence on one activity, and each step expects the list that the previous step
 * left.
 */
package com.mivitra.mdispatch.client.feature.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.mivitra.mdispatch.AppHarness;
import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.model.Driver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Job 23: the queue from the menu: watched, searched, drivers removed, more cars requested and refreshed. */
@RunWith(RobolectricTestRunner.class)
public class QueueTest {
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
    public void queueWatchedSearchedTrimmedAndFilled() {
        Activity main = phone.signedIn().launch();
        phone.open(main, 2);
        ListView queue = main.findViewById(R.id.lvQueueList);
        // The server's queue starts as d3 followed by d4.
        assertTrue(phone.await(() -> "d3,d4".equals(ids(queue)), 10000));

        SearchView search = find(main.getWindow().getDecorView(), SearchView.class);
        // This query matches only d4, and clearing it brings both drivers back.
        search.setQuery("vo/", false);
        assertTrue(phone.await(() -> "d4".equals(ids(queue)), 5000));
        search.setQuery("", false);
        assertTrue(phone.await(() -> "d3,d4".equals(ids(queue)), 5000));

        // Row 0 is checked and the action mode is closed, so only row 1, d4, is then deleted,
        // which leaves d3.
        queue.setItemChecked(0, true);
        phone.await(() -> true, 0);
        main.findViewById(R.id.action_mode_close_button).performClick();
        queue.setItemChecked(1, true);
        phone.await(() -> true, 0);
        main.findViewById(R.id.actionDelete).performClick();
        assertEquals("d3", ids(queue));

        shadowOf(main).clickMenuItem(R.id.actionRequestCar);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.<EditText>findViewById(R.id.numberDrv).setText("2");
        // Asks for two more cars, and after the refresh the list reads d3,d4,d1.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.await(() -> true, 0);
        shadowOf(main).clickMenuItem(R.id.actionRefresh); // the server takes one socket's events in order
        assertTrue(phone.await(() -> "d3,d4,d1".equals(ids(queue)), 10000));

        // Of those three drivers, only d4 and d1 are sedans.
        search.setQuery("sedan", false);
        assertTrue(phone.await(() -> "d4,d1".equals(ids(queue)), 5000));

        // another screen from the menu: the queue's refresh thread ends with it
        Fragment shown = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        phone.open(main, 4);
        // The private scheduler field is read by reflection, so renaming it breaks this test.
        assertTrue(ReflectionHelpers.<ExecutorService>getField(shown, "scheduler").isShutdown());
    }

    private static String ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) ids.add(((Driver) list.getItemAtPosition(i)).getUserId());
        return String.join(",", ids);
    }

    /**
     * Depth-first search that checks the root itself first and returns the first view of the given
     * type, or null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
