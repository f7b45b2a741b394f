/*
 * Walks the About screen, opened as menu position 6 of a signed-in main screen, through both of
 * its layouts and each outside action it offers. While the fleet's default-content flag is off,
 * the screen is a WebView loading pages/about.html under the stored image URL. After the flag is
 * set on the server and the app is relaunched, the built-in layout shows instead. The test then
 * checks the support email, the call-permission round trip and the two clickable links in the
 * terms text, each of which opens a web screen.
 */
package com.mivitra.mdispatch.client.feature.about;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mivitra.mdispatch.AppHarness;
import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.database.DeviceDB;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 24: About from the menu, as the fleet's web page or the built-in page; support email and call; terms and privacy. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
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
    public void aboutPagesSupportAndTerms() {
        Activity main = phone.signedIn().launch();
        phone.open(main, 6);
        WebView page = main.findViewById(R.id.wvAbout);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(DeviceDB.getInstance(main).getImageUrl() + "pages/about.html", shadowOf(page).getLastLoadedUrl());

        // Sets isDefaultContent in the server's about.mDispatcherApp section. The next launch then
        // shows the built-in layout in place of the WebView.
        synchronized (phone.server) {
            ((Map<String, Object>) ((Map<String, Object>) phone.server.dispatchInfo.get("about")).get("mDispatcherApp")).put("isDefaultContent", true);
        }
        main = phone.launch();
        phone.open(main, 6);
        assertEquals(View.GONE, main.findViewById(R.id.wvAbout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlOldFlow).getVisibility());

        main.findViewById(R.id.tvIfYou).performClick();
        // The click starts a chooser, and the email intent travels inside it as EXTRA_INTENT, so
        // the address is read from there.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        phone.await(() -> true, 0);
        main.findViewById(R.id.tvPhoneSupport).performClick();
        // Without the permission, the tap only requests CALL_PHONE. Granting it and feeding the
        // result back starts an ACTION_CALL intent whose number, trimmed, equals the phone_support
        // string.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, asked.requestedPermissions);
        shadowOf(phone.app).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(main.getString(R.string.phone_support), call.getData().getSchemeSpecificPart().trim());

        TextView terms = main.findViewById(R.id.txtTermsOfUser);
        // The terms text holds two clickable spans: the first opens the terms page and the second
        // the privacy page. Both open in a screen with the wvTermOfUse WebView, whose title
        // changes with the page.
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        links[0].onClick(terms);
        Activity shown = phone.next(5000);
        assertEquals(main.getString(R.string.link_term), shadowOf((WebView) shown.findViewById(R.id.wvTermOfUse)).getLastLoadedUrl());
        assertEquals(main.getString(R.string.title_termsOfUseUnder), shown.getTitle().toString());
        // Back must finish the terms screen, so the next screen started is the privacy one.
        shown.onBackPressed();
        assertTrue(shown.isFinishing());
        links[1].onClick(terms);
        shown = phone.next(5000);
        assertEquals(main.getString(R.string.link_privacy), shadowOf((WebView) shown.findViewById(R.id.wvTermOfUse)).getLastLoadedUrl());
        assertEquals(main.getString(R.string.privacy), shown.getTitle().toString());
    }
}
