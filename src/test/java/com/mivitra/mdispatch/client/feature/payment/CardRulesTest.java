/*
 * Checks two rules the card screens use: server error codes mapped to string resources, and which
 * stored card UserInfoDB treats as the default. cards() builds cards whose number and local token
 * end in the given letter. The default test runs on a signed-in harness and stops it in finally.
 */
package com.mivitra.mdispatch.client.feature.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivitra.lib.R;
import com.mivitra.lib.ui.payment.ErrorCode;
import com.mivitra.mdispatch.AppHarness;
import com.mivitra.mdispatch.client.core.database.UserInfoDB;
import com.mivitra.mdispatch.client.core.model.CreditCard;
import com.mivitra.mdispatch.client.core.model.PaymentMethod;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules the card screens rest on: the server's error codes as messages; which stored card is the default. */
@RunWith(RobolectricTestRunner.class)
public class CardRulesTest {

    @Test
    public void errorCodesBecomeMessages() {
        assertEquals(R.string.error_card_number_invalid, ErrorCode.getErrorCode(421));
        // Code 999 maps to the generic add-card message.
        assertEquals(R.string.error_stripe_add_card, ErrorCode.getErrorCode(999));
    }

    @Test
    public void chosenDefaultOutlivesAReloadAndAFirstCardBecomesDefault() throws Exception {
        AppHarness phone = new AppHarness().start().signedIn();
        // There is no @After here, so finally stops the harness even when an assertion fails.
        try {
            UserInfoDB db = UserInfoDB.getInstance(phone.app);
            List<PaymentMethod> methods = db.getDispatchInfo().getPaymentClearanceHouses();
            db.addCreditCards(cards("a", "b"), methods);
            db.updateCreditCardDefault("b");
            // Reloading the same cards keeps the chosen default, and addCreditCards returns that
            // default card.
            assertEquals("b", db.addCreditCards(cards("a", "b"), methods).getLocalToken());
            assertEquals("b", db.getCreditCardDefault().getLocalToken());

            // An empty list with no methods clears the cards, so the next card added becomes the
            // default.
            db.addCreditCards(cards(), new ArrayList<>());
            assertTrue(db.addCreditCard(cards("c").get(0)));
            assertEquals("c", db.getCreditCardDefault().getLocalToken());
        } finally {
            phone.stop();
        }
    }

    private static List<CreditCard> cards(String... tokens) {
        List<CreditCard> cards = new ArrayList<>();
        for (String token : tokens) {
            // The number is twelve X characters followed by the token.
            CreditCard card = new CreditCard("XXXXXXXXXXXX" + token, 0);
            card.setLocalToken(token);
            cards.add(card);
        }
        return cards;
    }
}
