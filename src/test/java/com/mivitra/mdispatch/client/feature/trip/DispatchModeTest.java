/*
 * Checks the dispatch-mode radio group on the signed-in main screen. Choosing assign driver opens
 * QueueListActivity, and the driver picked there comes back to the main activity through
 * phone.returnResult. Choosing auto dispatch then drops that choice. Waits on this screen use
 * awaitTicking.
 */
package com.mivitra.mdispatch.client.feature.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mivitra.mdispatch.AppHarness;
import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.feature.queue.QueueListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 14: the dispatch mode; "assign driver" picks the driver from the queue list. */
@RunWith(RobolectricTestRunner.class)
public class DispatchModeTest {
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
    public void assignDriverPicksFromTheQueueAndAutoDropsIt() {
        AppCompatActivity main = (AppCompatActivity) phone.signedIn().launch();
        View screen = main.findViewById(R.id.content_frame);
        RadioGroup modes = screen.findViewById(R.id.rgMode);
        RadioButton assign = screen.findViewById(R.id.rbAssignDriver);
        // the fleet allows all three; the queue list is the first choice
        assertTrue(phone.awaitTicking(() -> screen.findViewById(R.id.containDispatch).isShown(), 10000));
        // The queue list option is the one checked until another is picked.
        assertEquals(R.id.rbQueueList, modes.getCheckedRadioButtonId());

        assign.performClick();
        Activity queue = phone.next(5000);
        assertTrue(String.valueOf(queue), queue instanceof QueueListActivity);
        // After phone.next took the queue screen, no other started activity is pending.
        assertNull(shadowOf(phone.app).getNextStartedActivity());
        ListView drivers = AppHarness.find(queue.getWindow().getDecorView(), ListView.class, null);
        assertTrue(phone.awaitTicking(() -> drivers.getAdapter() != null && drivers.getAdapter().getCount() == 2, 10000));
        // Picks row 1, the driver whose name the button then shows.
        shadowOf(drivers).performItemClick(1);
        phone.returnResult(main, queue);
        assertEquals(R.id.rbAssignDriver, modes.getCheckedRadioButtonId());
        // The chosen driver's name is added to the button label after a space and a newline.
        assertEquals(main.getString(R.string.ass_driver) + " \nNam Vo", assign.getText().toString());

        screen.findViewById(R.id.rbAutoDispatch).performClick();
        assertEquals(R.id.rbAutoDispatch, modes.getCheckedRadioButtonId());
        // Auto dispatch puts the plain label back and starts no activity.
        assertEquals(main.getString(R.string.ass_driver), assign.getText().toString());
        assertNull(shadowOf(phone.app).getNextStartedActivity());
    }
}
