/*
 * Drives a booking request from the main screen of a signed-in phone built by AppHarness. One test
 * runs into the form's own checks and the server's error replies. The other makes an immediate
 * booking and a later one, then reads what the server stored. Each test gets a fresh harness in
 * setUp, stopped in tearDown. Each must call launch before any view lookup, since view reads from
 * the activity that launch sets. Fleet settings are changed through phone.server between taps, so
 * the order of steps inside a test matters.
 */
package com.mivitra.mdispatch.client.feature.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.mdispatch.AppHarness;
import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.database.BookDB;
import com.mivitra.mdispatch.client.feature.location.SearchLocationActivity;
import com.mivitra.mdispatch.client.feature.trip.request.VehicleTypeRadio;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 15: a booking requested from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class RequestBookingTest {
    private AppHarness phone;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        phone = new AppHarness().start();
        // Granted on the Robolectric application before launch, so a calendar permission check in
        // the app finds it already given.
        shadowOf(phone.app).grantPermissions(Manifest.permission.WRITE_CALENDAR);
    }

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    private void launch() {
        main = phone.signedIn().launch();
        // await polls for up to 15 seconds and returns false on timeout, which fails the test
        // here, so later lookups only run once the request panel shows.
        assertTrue(phone.await(() -> view(R.id.requestView).getVisibility() == View.VISIBLE, 15000));
    }

    /**
     * Looks up in the activity from the last launch; the caller picks the view type, as in
     * this.<EditText>view(...), and a wrong type fails there with a ClassCastException.
     */
    private <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    /** Taps the field and picks the time this far from now in the dialog it opens. */
    private Calendar pickIn(int field, int unit, int amount) {
        // Calendar.add carries into larger fields: 10 minutes added at 23:55 gives 00:05 on the
        // next day.
        Calendar when = Calendar.getInstance();
        when.add(unit, amount);
        // Calendar counts months from 0, so the +1 turns January's 0 into 1 for pickDate.
        phone.pickDate(view(field), when.get(Calendar.YEAR), when.get(Calendar.MONTH) + 1, when.get(Calendar.DAY_OF_MONTH),
                when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        return when;
    }

    private void choose(String vehicleType) {
        // Taps the VehicleTypeRadio under the request panel whose text matches vehicleType.
        phone.tap(AppHarness.find(view(R.id.requestView), VehicleTypeRadio.class, vehicleType));
    }

    /** The toolbar's up arrow, which leaves the confirmation. */
    private void up() {
        Toolbar bar = main.findViewById(R.id.toolbar);
        // Every ImageButton in the toolbar is tapped as the up arrow; the assert below then proves
        // the confirmation header was left.
        for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof ImageButton) phone.tap(bar.getChildAt(i));
        assertEquals(View.GONE, view(R.id.headerConfirm).getVisibility());
    }

    /** The rules the request rests on: checks on the form, then the server's rq error replies. */
    @Test
    public void requestRules() {
        launch();
        // a vehicle type that needs a destination
        choose("SUV");
        // The first tap opens the confirmation and the second submits it; the SUV has no
        // destination, so a toast comes instead of a request.
        phone.tap(view(R.id.btnRequestCab));
        phone.tap(view(R.id.btnRequestCab));
        assertEquals(main.getString(R.string.input_destination_location), ShadowToast.getTextOfLatestToast());
        // Leaves the confirmation so the next choose acts on the request panel.
        up();
        choose("Sedan");

        // an invalid phone
        phone.tap(view(R.id.btnRequestCab));
        // The first tap above opened the confirmation; "12" is refused on the form with a toast,
        // then cleared so the phone check does not stop the steps below.
        this.<EditText>view(R.id.edtPhoneNumber).setText("12");
        phone.tap(view(R.id.btnRequestCab));
        assertEquals(main.getString(R.string.incorrect_phone_number), ShadowToast.getTextOfLatestToast());
        this.<EditText>view(R.id.edtPhoneNumber).setText("");

        // the fleet now wants a card: cash is refused, and OK offers the cards
        phone.server.dispatchInfo.put("forceCreditCardMDispatcher", true);
        phone.tap(view(R.id.tvCreditCard));
        Dialog cards = ShadowDialog.getLatestDialog();
        // Item 1 of the card list is cash, as the cash check in bookNowAndLater shows.
        shadowOf((ListView) cards.findViewById(R.id.lvCards)).performItemClick(1);
        phone.ok(cards);
        phone.tap(view(R.id.btnRequestCab));
        assertTrue(phone.await(() -> main.getString(R.string.error_credit_card_require).equals(AppHarness.message(ShadowDialog.getLatestDialog())), 10000));
        phone.ok(ShadowDialog.getLatestDialog());
        // After OK on the refusal, the card list is the latest dialog again.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.lvCards).isShown());
        // Turned back off so the book-ahead checks below are not refused for payment.
        phone.server.dispatchInfo.put("forceCreditCardMDispatcher", false);
        up();

        // outside the book-ahead window: 30 minutes at least, then (the fleet now says) 7 days at most
        phone.tap(view(R.id.rbAutoDispatch));
        pickIn(R.id.btnPreBook, Calendar.MINUTE, 10);
        phone.tap(view(R.id.btnRequestCab));
        // A pickup 10 minutes ahead is under the 30-minute minimum, so the toast carries "30".
        assertTrue(phone.await(() -> main.getString(R.string.error_request_overtime_minutes, "30").equals(ShadowToast.getTextOfLatestToast()), 10000));
        phone.server.dispatchInfo.put("maximumBookAhead", 7);
        // After the first pick the time is set through tvTimePickup; 10 days ahead passes the
        // 7-day limit, which the message gives as "1".
        pickIn(R.id.tvTimePickup, Calendar.DAY_OF_MONTH, 10);
        phone.tap(view(R.id.btnRequestCab));
        assertTrue(phone.await(() -> main.getString(R.string.error_request_over_week, "1").equals(ShadowToast.getTextOfLatestToast()), 10000));
        // None of the refused attempts reached the server's bookings.
        assertTrue(phone.server.bookings.isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void bookNowAndLater() {
        // places come from the dispatch server's map provider when the fleet switches maps and the phone is in China
        // (elsewhere the app asks Google, which no machine here reaches)
        ((Map<String, Object>) phone.server.fleet.get("generalSetting")).put("switchMapProvider", true);
        // Sets the phone's location before launch, at the coordinates the comment above treats as
        // China.
        phone.at(22.543, 114.058);
        launch();
        // This tap opens the confirmation header, checked on the next line.
        phone.tap(view(R.id.btnRequestCab));
        assertEquals(View.VISIBLE, view(R.id.headerConfirm).getVisibility());
        this.<EditText>view(R.id.edtFullName).setText("Anna Le");
        this.<EditText>view(R.id.edtPhoneNumber).setText("912345678");
        this.<EditText>view(R.id.edtNote).setText("Gate 2");

        phone.tap(view(R.id.containPromo));
        Dialog promo = ShadowDialog.getLatestDialog();
        ((EditText) promo.findViewById(R.id.edtPromo)).setText("SAVE10");
        phone.ok(promo);
        // The promo is checked with the server, so the "-10%" label is awaited rather than read at
        // once.
        assertTrue(phone.await(() -> "-10%".contentEquals(this.<TextView>view(R.id.tvPromoCode).getText()), 10000));

        phone.tap(view(R.id.tvCreditCard));
        phone.ok(ShadowDialog.getLatestDialog());
        // OK on the card dialog without picking keeps the default card, shown masked to its last
        // four digits.
        assertEquals("***4242", this.<TextView>view(R.id.tvCreditCard).getText().toString());

        phone.tap(view(R.id.tvETAFare));
        Activity search = phone.next(5000);
        assertTrue(search instanceof SearchLocationActivity);
        // pickPlace searches "Notre" in SearchLocationActivity and returnResult hands the chosen
        // place back to the main screen, which then shows the fare dialog.
        phone.pickPlace(search, "Notre");
        phone.returnResult(main, search);
        assertTrue(this.<TextView>view(R.id.tvAddToPickUp).getText().toString().startsWith("Notre-Dame"));
        assertTrue(phone.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvFare) != null, 10000));
        Dialog fare = ShadowDialog.getLatestDialog();
        assertEquals("0.82 km", ((TextView) fare.findViewById(R.id.tvMi)).getText().toString());
        // Checked with contains, since the fare text holds more than the grouped number.
        assertTrue(((TextView) fare.findViewById(R.id.tvFare)).getText().toString().contains("22,500"));
        phone.ok(fare);

        phone.tap(view(R.id.btnRequestCab));
        assertTrue(phone.await(() -> main.getString(R.string.request_success, "Anna Le").equals(AppHarness.message(ShadowDialog.getLatestDialog())), 10000));
        // The server numbers bookings in order: this first one is 100100, the later one 100101.
        Map<String, Object> now = phone.server.bookings.get("100100");
        // The nine digits typed are stored with the +84 prefix and country VN.
        assertEquals("{phone={country=VN, number=+84912345678}, firstName=Anna Le}", String.valueOf(now.get("psgInfo")));
        Map<String, Object> request = (Map<String, Object>) now.get("request");
        assertEquals("Gate 2", request.get("note"));
        assertEquals("SAVE10", request.get("promo"));
        // paymentType is 3 for the card here and 1 for cash in the later booking.
        assertEquals(3, request.get("paymentType"));
        assertEquals(22500, ((Map<String, Object>) ((Map<String, Object>) request.get("estimate")).get("fare")).get("etaFare"));
        // The note is also kept in the phone's local BookDB under the same booking id.
        assertEquals("Gate 2", BookDB.getInstance(main).getBooking("100100").getNote());
        phone.ok(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, view(R.id.headerConfirm).getVisibility());

        // later, in cash, dispatched automatically
        phone.tap(view(R.id.rbAutoDispatch));
        // Two hours ahead keeps the pickup inside the book-ahead window that requestRules tests.
        Calendar at = pickIn(R.id.btnPreBook, Calendar.HOUR_OF_DAY, 2);
        assertEquals(View.VISIBLE, view(R.id.llTime).getVisibility());
        this.<EditText>view(R.id.edtFullName).setText("Bao");
        phone.tap(view(R.id.tvCreditCard));
        Dialog cards = ShadowDialog.getLatestDialog();
        shadowOf((ListView) cards.findViewById(R.id.lvCards)).performItemClick(1);
        phone.ok(cards);
        assertEquals(main.getString(R.string.text_cash), this.<TextView>view(R.id.tvCreditCard).getText().toString());
        phone.tap(view(R.id.btnRequestCab));
        assertTrue(phone.await(() -> main.getString(R.string.request_success, "Bao").equals(AppHarness.message(ShadowDialog.getLatestDialog())), 10000));
        Map<String, Object> later = phone.server.bookings.get("100101");
        assertEquals("pre", later.get("status"));
        // dispatchType 0 goes with the auto-dispatch choice made above.
        assertEquals(0, later.get("dispatchType"));
        assertEquals(1, ((Map<String, Object>) later.get("request")).get("paymentType"));
        // Formatted to the minute, so the seconds still held in the picked Calendar do not affect
        // the match.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(at.getTime()), ((Map<String, Object>) later.get("request")).get("pickUpTime"));
    }
}
