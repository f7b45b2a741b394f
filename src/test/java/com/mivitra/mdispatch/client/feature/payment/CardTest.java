/*
 * Drives the card screen of the signed-in app against the local server that AppHarness starts
 * fresh before each test and stops after it. The main test adds cards through the edit screen with
 * fill, then reads back through two views: the ListView and the server's user record, the latter
 * through serverCards. It deletes cards through the list's multi-choice action mode. The two short
 * tests work on UserInfoDB and CreditCard directly and launch no screen. Results that arrive later
 * are polled with phone.await and a timeout until the condition holds.
 */
package com.mivitra.mdispatch.client.feature.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.mdispatch.AppHarness;
import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.database.UserInfoDB;
import com.mivitra.mdispatch.client.core.model.CreditCard;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 21: the card list from the menu; cards added (one through 3-D Secure), made default, deleted. */
@RunWith(RobolectricTestRunner.class)
public class CardTest {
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
    public void cardsAddedDefaultAndDeleted() throws Exception {
        Activity main = phone.signedIn().launch();
        phone.open(main, 8);
        ListView cards = main.findViewById(R.id.lvCard);
        // Before anything is added the list has two rows, and the second is the cash entry,
        // matched against R.string.text_cash.
        assertTrue(phone.await(() -> cards.getCount() == 2, 10000));
        assertEquals(main.getString(R.string.text_cash), ((TextView) row(cards, 1).findViewById(R.id.tvCardHolder)).getText().toString());

        main.findViewById(R.id.btn_add_card).performClick();
        Activity edit = phone.next(5000);
        // The app must reject this number with the invalid-number toast and keep the edit screen
        // open, so the next fill reuses the same activity.
        fill(edit, "4242424242424241");
        assertTrue(phone.toast(R.string.error_card_number_invalid, 10000));
        fill(edit, "378282246310005");
        // A valid number saves, closes the edit screen and adds one row, so the count goes from 2
        // to 3.
        assertTrue(phone.await(() -> edit.isFinishing() && cards.getCount() == 3, 10000));
        // an American Express card shows its own icon
        boolean amex = false;
        // Only the rows that are currently laid out are scanned, by child index, and each icon's
        // source resource is compared. Because of the |=, amex stays true once any row matches.
        for (int i = 0; i < cards.getChildCount(); i++)
            amex |= shadowOf(((ImageView) cards.getChildAt(i).findViewById(R.id.imCardImage)).getDrawable()).getCreatedFromResId() == R.drawable.ic_amex;
        assertTrue(amex);

        main.findViewById(R.id.btn_add_card).performClick();
        Activity edit3ds = phone.next(5000);
        fill(edit3ds, "4000123412341234");
        // This number does not save at once: it leads to a CardDialog that holds a WebView for the
        // bank page.
        assertTrue(phone.await(() -> ShadowDialog.getLatestDialog() instanceof CardDialog, 10000));
        WebView bank = ShadowDialog.getLatestDialog().findViewById(R.id.wv3ds);
        URL page = new URL(shadowOf(bank).getLastLoadedUrl());
        // Downloads the page last loaded in the WebView and takes the first href in it. The \\A
        // delimiter makes the Scanner read the whole stream as one token.
        Matcher confirm = Pattern.compile("href=\"([^\"]+)\"").matcher(new Scanner(page.openStream(), "UTF-8").useDelimiter("\\A").next());
        assertTrue(confirm.find());
        // The link is resolved against the page URL so a relative href also works. It is then
        // handed to the WebView's client as if the WebView were navigating there, and the edit
        // screen is expected to finish with a fourth row.
        shadowOf(bank).getWebViewClient().shouldOverrideUrlLoading(bank, new URL(page, confirm.group(1)).toString());
        assertTrue(phone.await(() -> edit3ds.isFinishing() && cards.getCount() == 4, 10000));

        // Ticking the default box on row 2 must reach the server, and serverCards(true) must then
        // return exactly that card's id.
        row(cards, 2).findViewById(R.id.cbDefault).performClick();
        assertTrue(phone.await(() -> serverCards(true).equals(((CreditCard) cards.getItemAtPosition(2)).getId()), 10000));

        // Row 0 is checked and the action mode is closed before rows 2 and 3 are checked, so only
        // two cards are deleted and four rows become two.
        cards.setItemChecked(0, true);
        phone.await(() -> true, 0);
        main.findViewById(R.id.action_mode_close_button).performClick();
        cards.setItemChecked(2, true);
        cards.setItemChecked(3, true);
        phone.await(() -> true, 0);
        main.findViewById(R.id.actionDelete).performClick();
        assertTrue(phone.await(() -> cards.getCount() == 2, 10000));
        // The deleted row 2 was the default card, so the card left at position 0 must become
        // default, first in the list and then on the server.
        assertEquals("c1", serverCards(false));
        assertTrue(((CreditCard) cards.getItemAtPosition(0)).isDefault());
        assertTrue(phone.await(() -> "c1".equals(serverCards(true)), 10000));
    }

    @Test
    public void savedCardKeepsNoSecurityCode() {
        phone.signedIn();
        UserInfoDB db = UserInfoDB.getInstance(phone.app);
        CreditCard card = new CreditCard();
        card.setLocalToken("tok_1");
        card.setCvv("123");
        db.addCreditCard(card);
        // The CVV set before saving must not come back from the database.
        assertNull(db.getCreditCards().get(0).getCvv());
    }

    @Test
    public void cardsKeepTheirTypeAndCompareByToken() {
        assertEquals(CreditCard.CASH, new CreditCard("cash", CreditCard.CASH).getType());
        CreditCard card = new CreditCard();
        card.setLocalToken("tok_1");
        // Equality goes by local token: a card without a token differs from one with tok_1, while
        // two cards sharing tok_1 are equal and hash alike, which the HashSet lookup relies on.
        assertFalse(new CreditCard().equals(card));
        CreditCard same = new CreditCard();
        same.setLocalToken("tok_1");
        assertTrue(new HashSet<>(Collections.singleton(card)).contains(same));
    }

    private static View row(ListView list, int position) {
        // Turns an adapter position into a child index, because getChildAt counts only visible
        // rows. If the row is off screen the result is null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Fills the number field with the given value and the holder, expiry and CVV fields with fixed
     * values, then presses save.
     */
    private void fill(Activity edit, String number) {
        ((EditText) edit.findViewById(R.id.edtCardNumber)).setText(number);
        ((EditText) edit.findViewById(R.id.edtCardHolder)).setText("LAN NGUYEN");
        ((EditText) edit.findViewById(R.id.edtExpiredDate)).setText("12/30");
        ((EditText) edit.findViewById(R.id.edtCvv)).setText("123");
        phone.await(() -> true, 0);
        edit.findViewById(R.id.btnSaveCard).performClick();
    }

    /** The ids of the dispatcher's cards on the server, or the id of the default one. */
    @SuppressWarnings("unchecked")
    private String serverCards(boolean onlyDefault) {
        // Reads the first user's card maps while holding the server object's lock, and keeps each
        // card's _id when the filter allows it.
        List<String> ids = new ArrayList<>();
        synchronized (phone.server) {
            for (Object card : (List<Object>) phone.server.users.get(0).get("cards"))
                if (!onlyDefault || Boolean.TRUE.equals(((Map<String, Object>) card).get("isDefaultCard"))) ids.add((String) ((Map<String, Object>) card).get("_id"));
        }
        // Returns the ids joined by commas, for example c1,c2, or an empty string when no card
        // matches.
        return String.join(",", ids);
    }
}
