/*
 * Sets the fleet's currentRev so that a signed-in launch opens UpdateActivity, then declines with
 * btn_no. It checks that the app goes on to QUpMainActivity and records the choice in DeviceDB. It
 * also checks that the next launch, with the same currentRev, goes straight to the main screen.
 */
package com.mivitra.mdispatch.client.feature.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.mivitra.mdispatch.AppHarness;
import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.app.QUpMainActivity;
import com.mivitra.mdispatch.client.core.database.DeviceDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: a newer version is offered; "no thanks" goes on to the main screen and is not asked again. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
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
    public void optionalUpdateIsOfferedUntilDeclined() {
        phone.server.fleet.put("currentRev", "4.7.0");
        Activity update = phone.signedIn().launch();
        assertTrue(String.valueOf(update), update instanceof UpdateActivity);
        assertEquals(View.VISIBLE, update.findViewById(R.id.btn_remind).getVisibility());
        update.findViewById(R.id.btn_no).performClick();
        assertTrue(phone.next(5000) instanceof QUpMainActivity);
        // The flag stored here is what the second launch below must honour.
        assertTrue(DeviceDB.getInstance(phone.app).isUpdateAppReminded());
        // Same fleet revision as before, yet no UpdateActivity this time.
        assertTrue(phone.launch() instanceof QUpMainActivity);
    }
}
