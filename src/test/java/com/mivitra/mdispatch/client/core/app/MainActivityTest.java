/*
 * Drives the signed-in main screen through its side menu, a notice pushed by the server and a lost
 * connection. setUp starts a fresh AppHarness, signs in and launches straight to QUpMainActivity.
 * tearDown stops the harness, so nothing carries over from one test to the next. Menu items are
 * opened by clicking list positions, and the fragment then placed in the content frame is read
 * back.
 */
package com.mivitra.mdispatch.client.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.mdispatch.AppHarness;
import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.feature.about.AboutFragment;
import com.mivitra.mdispatch.client.feature.history.HistoryFragment;
import com.mivitra.mdispatch.client.feature.mybooking.MyBookFragment;
import com.mivitra.mdispatch.client.feature.payment.CardFragment;
import com.mivitra.mdispatch.client.feature.profile.ProfileFragment;
import com.mivitra.mdispatch.client.feature.queue.QueueListFragment;
import com.mivitra.mdispatch.client.feature.report.ReportFragment;
import com.mivitra.mdispatch.client.feature.signin.SignInActivity;
import com.mivitra.mdispatch.client.feature.trip.NewBookFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 5 and 6: the main menu, the connection banner and server notices. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private AppHarness phone;
    private QUpMainActivity main;

    @Before
    public void setUp() throws Exception {
        phone = new AppHarness().start();
        main = (QUpMainActivity) phone.signedIn().launch();
    }

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    /**
     * Clicks a drawer row and returns the fragment that then sits in R.id.content_frame. The wait
     * on a condition that never holds gives the fragment transaction time to run before the
     * lookup.
     */
    private Fragment open(ListView menu, int position) {
        menu.performItemClick(null, position, position);
        phone.await(() -> false, 300);
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void menuOpensEachScreenAndExitSignsOut() {
        ListView menu = main.findViewById(R.id.left_drawer);
        assertTrue(open(menu, 0) instanceof NewBookFragment);
        // Positions 1 to 7 map to these screens in order, and the last entry checks that position
        // 0 returns to booking. With (i + 1) % 8, the final pass i = 7 clicks 8 % 8 = 0.
        Class<?>[] screens = {ProfileFragment.class, CardFragment.class, QueueListFragment.class, MyBookFragment.class,
                HistoryFragment.class, ReportFragment.class, AboutFragment.class, NewBookFragment.class};
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i], open(menu, (i + 1) % screens.length).getClass());
        }
        // Position 8, one past the last screen row, is the exit item, and it must lead to
        // SignInActivity within ten seconds.
        menu.performItemClick(null, 8, 8);
        assertTrue(phone.next(10000) instanceof SignInActivity);
    }

    /**
     * Depth-first search for a TextView whose text equals the given string exactly. Only the
     * TextView itself must be VISIBLE, so children of a hidden ViewGroup are still searched.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void serverNoticeAndConnectionBanner() {
        phone.server.sendServerNotice("serverMsg", "Meter check at 5 pm");
        assertTrue(phone.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), "Meter check at 5 pm");
        }, 10000));
        ShadowDialog.getLatestDialog().dismiss();

        // Stopping the server cuts the connection. The banner, the no_connection string, gets up
        // to 20 seconds to show in the main window.
        phone.server.stop();
        String banner = main.getString(R.string.no_connection);
        assertTrue(phone.await(() -> shows(main.getWindow().getDecorView(), banner), 20000));
    }
}
