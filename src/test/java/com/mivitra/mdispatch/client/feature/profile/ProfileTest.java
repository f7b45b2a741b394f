/*
 * Checks the profile screen that the main activity opens from its menu. Its fields must show the
 * server's user, and the edit screen's saved changes must come back to it. The change-password
 * screen must reject a wrong old password and then accept the right one. Server state is read
 * through user(), which returns the first user map of the server.
 */
package com.mivitra.mdispatch.client.feature.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.mivitra.mdispatch.AppHarness;
import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.database.UserInfoDB;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 22: the profile from the menu, edited and saved; the password changed after a wrong old one. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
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
    public void profileEditedAndPasswordChanged() {
        Activity main = phone.signedIn().launch();
        phone.open(main, 0);
        assertEquals("Lan Nguyen", text(main, R.id.tvFullName));
        assertEquals("+84901234567", text(main, R.id.edtPhoneProfile));
        assertEquals("Ben Thanh", text(main, R.id.edtQueueArea));

        shadowOf(main).clickMenuItem(R.id.actionEdit);
        Activity edit = phone.next(5000);
        assertEquals("lan@example.com", text(edit, R.id.edtEmailProfile));
        ((EditText) edit.findViewById(R.id.edtFirstName)).setText("Mai");
        // The full name follows the first name as it is typed, before any save.
        assertEquals("Mai Nguyen", text(edit, R.id.tvFullName));
        ((EditText) edit.findViewById(R.id.edtEmailProfile)).setText("mai@example.com");
        shadowOf(edit).clickMenuItem(R.id.actionSave);
        assertTrue(phone.await(edit::isFinishing, 10000));
        // Robolectric does not pass a finished activity's result back by itself, so it is handed
        // to main here. Only after that does main show the toast and the new values.
        shadowOf(main).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(phone.toast(R.string.change_profile_ok, 1000));
        assertEquals("Mai Nguyen", text(main, R.id.tvFullName));
        assertEquals("mai@example.com", text(main, R.id.edtEmailProfile));
        // The save also reached the server's user record.
        assertEquals("Mai", user().get("firstName"));

        main.findViewById(R.id.btn_change_pass).performClick();
        Activity change = phone.next(5000);
        // A wrong old password gives the error toast and leaves the screen open, so the same
        // activity is tried again with the right one.
        type(change, "9999", "5678");
        assertTrue(phone.toast(R.string.error_change_pass, 10000));
        type(change, "1234", "5678");
        assertTrue(phone.toast(R.string.change_pass_ok, 10000));
        assertTrue(change.isFinishing());
        // The new password must be stored both on the server and in the local UserInfoDB.
        assertEquals("5678", user().get("password"));
        assertEquals("5678", UserInfoDB.getInstance(main).getPassengerInfo().getPassword());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Types the same new password into the new and confirm fields, then presses the button.
     */
    private void type(Activity change, String oldPw, String newPw) {
        ((EditText) change.findViewById(R.id.edtOldPass)).setText(oldPw);
        ((EditText) change.findViewById(R.id.edtNewPass)).setText(newPw);
        ((EditText) change.findViewById(R.id.edtConfirmPass)).setText(newPw);
        change.findViewById(R.id.btnChangePass).performClick();
    }

    private Map<String, Object> user() {
        synchronized (phone.server) {
            return phone.server.users.get(0);
        }
    }
}
