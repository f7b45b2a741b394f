/*
 * Checks where the splash screen lands for four starting states, each on a fresh AppHarness. A new
 * device goes to the fleet code screen and a signed-in user to the main screen. A signed-in device
 * whose stored fleet settings are rewritten goes to sign-in. A fleet whose minRev is above the
 * app's version sends the app to the update screen.
 */
package com.mivitra.mdispatch.client.feature.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.mivitra.mdispatch.AppHarness;
import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.app.QUpMainActivity;
import com.mivitra.mdispatch.client.core.database.DeviceDB;
import com.mivitra.mdispatch.client.feature.signin.FleetCodeActivity;
import com.mivitra.mdispatch.client.feature.signin.SignInActivity;
import com.mivitra.mdispatch.client.feature.update.UpdateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the splash routes on the stored fleet and the sign-in reply. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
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
    public void newDeviceGoesToTheFleetCode() {
        Activity screen = phone.launch();
        assertTrue(String.valueOf(screen), screen instanceof FleetCodeActivity);
    }

    @Test
    public void signedInUserGoesToTheMainScreen() {
        Activity screen = phone.signedIn().launch();
        assertTrue(String.valueOf(screen), screen instanceof QUpMainActivity);
    }

    @Test
    public void newlyRequiredPasswordSendsTheUserToSignIn() {
        // Rewrites the stored settings of fleet demo on a device that is already signed in, before
        // the launch that is checked.
        DeviceDB.getInstance(phone.signedIn().app).addFleetCodeAndPasswordSetting("demo", false, false, "VN");
        Activity screen = phone.launch();
        assertTrue(String.valueOf(screen), screen instanceof SignInActivity);
    }

    @Test
    public void tooOldAppIsSentToTheUpdate() {
        // With minRev 9.0.0 the update cannot be skipped: btn_no is hidden, and update now opens
        // the store page for the app's package.
        phone.signedIn().server.fleet.put("minRev", "9.0.0");
        Activity screen = phone.launch();
        assertTrue(String.valueOf(screen), screen instanceof UpdateActivity);
        assertEquals(View.GONE, screen.findViewById(R.id.btn_no).getVisibility());
        screen.findViewById(R.id.btn_update_now).performClick();
        assertEquals("market://details?id=com.mivitra.mdispatch", shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
