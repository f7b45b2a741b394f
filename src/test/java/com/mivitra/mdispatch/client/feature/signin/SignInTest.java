/*
 * Walks the two screens that come before the main one. The fleet-code screen is tried with an
 * empty, an unknown, an inactive and finally an active code against the harness server, and the
 * accepted code is stored in DeviceDB. The sign-in screen then checks the terms box and the
 * password. toast() waits until the latest toast carries the given string resource, so each step
 * is confirmed before the next input.
 */
package com.mivitra.mdispatch.client.feature.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mivitra.mdispatch.AppHarness;
import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.app.QUpMainActivity;
import com.mivitra.mdispatch.client.core.database.DeviceDB;
import com.mivitra.mdispatch.client.core.database.UserInfoDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 and 3: the fleet code is checked, then the dispatcher signs in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private AppHarness phone;

    @Before
    public void setUp() throws Exception {
        phone = new AppHarness().start();
    }

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    private void toast(Activity screen, int message) {
        String text = screen.getString(message);
        // String.valueOf turns a missing toast into "null", so equals never sees null, and the
        // expected text becomes the failure message.
        assertTrue(text, phone.await(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
    }

    @Test
    public void fleetCodeIsCheckedBeforeSignIn() {
        Activity screen = phone.launch();
        EditText code = screen.findViewById(R.id.edtFleetCode);
        View next = screen.findViewById(R.id.btnContinueFleet);
        next.performClick();
        toast(screen, R.string.input_fleet_code_error);
        code.setText("nope");
        next.performClick();
        toast(screen, R.string.error_input_fleet_code_invalid);
        // The code demo exists, but its fleet is marked inactive on the server.
        phone.server.fleet.put("isActive", false);
        code.setText("demo");
        next.performClick();
        toast(screen, R.string.fleet_inactive);

        // Making the fleet active again lets the same code through without retyping it.
        phone.server.fleet.put("isActive", true);
        next.performClick();
        assertTrue(phone.next(10000) instanceof SignInActivity);
        assertEquals("demo", DeviceDB.getInstance(phone.app).getFleetId());
        assertTrue(DeviceDB.getInstance(phone.app).isPasswordRequire());

        // on a fresh install no server is stored yet: the code is kept and sign-in goes on
        DeviceDB.getInstance(phone.app).addServers("", "", "", "", "");
        // A second fleet-code screen built directly, not through the harness launch.
        Activity fresh = Robolectric.buildActivity(FleetCodeActivity.class).setup().get();
        ((EditText) fresh.findViewById(R.id.edtFleetCode)).setText("other");
        fresh.findViewById(R.id.btnContinueFleet).performClick();
        assertTrue(phone.next(10000) instanceof SignInActivity);
        assertEquals("other", DeviceDB.getInstance(phone.app).getFleetId());
    }

    @Test
    public void signInWithPhoneAndPasswordOpensTheMainScreen() {
        // Stores fleet demo with the password setting on and country VN, so launch goes straight
        // to the sign-in screen.
        DeviceDB.getInstance(phone.app).addFleetCodeAndPasswordSetting("demo", true, false, "VN");
        Activity screen = phone.launch();
        assertTrue(String.valueOf(screen), screen instanceof SignInActivity);
        // the fleet's country, whatever the phone's
        assertEquals("+84", ((TextView) screen.findViewById(R.id.tvCountryCode)).getText().toString());
        ((EditText) screen.findViewById(R.id.phone)).setText("901234567");
        EditText password = screen.findViewById(R.id.edtPassword);
        // This wrong password is first blocked by the unchecked terms box and then rejected with
        // the wrong-password toast.
        password.setText("0000");
        View send = screen.findViewById(R.id.btn_send);
        send.performClick();
        toast(screen, R.string.sign_in_error_terms);
        ((CheckBox) screen.findViewById(R.id.cb_tou)).setChecked(true);
        send.performClick();
        toast(screen, R.string.sign_in_error_wrong_password);

        password.setText("1234");
        send.performClick();
        // The right password opens QUpMainActivity and stores the user id u1.
        assertTrue(phone.next(10000) instanceof QUpMainActivity);
        assertEquals("u1", UserInfoDB.getInstance(phone.app).getUserId());
    }
}
