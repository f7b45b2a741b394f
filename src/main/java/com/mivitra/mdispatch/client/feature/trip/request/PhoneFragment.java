/*
 * Handles the booking form's phone input. It reads a default region once when the view is created,
 * shows that region's calling code beside the field, and attaches a PhoneTextWatcher that forwards
 * every text change to the UpdatePhone listener. getText, validate and getPhone all read the same
 * field. The last two parse it through parse() against the stored region and accept only numbers
 * that libphonenumber judges valid. Before onViewCreated the field is null, so these methods
 * return "" or null.
 */
package com.mivitra.mdispatch.client.feature.trip.request;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mivitra.lib.ui.PhoneTextWatcher;
import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.app.DispatchFragment;
import com.mivitra.mdispatch.client.core.database.DeviceDB;
import com.mivitra.mdispatch.client.core.model.Country;
import com.mivitra.mdispatch.client.core.utils.PhoneUtils;

import java.util.Locale;

import kotlin.Unit;

/**
 * Passenger phone field of the booking form. Numbers are read in the dispatcher's country unless
 * they start with "+"; the listener hears of every change the user types.
 */
public class PhoneFragment extends DispatchFragment {

    public interface UpdatePhone {
        void updatePhone();
    }

    /**
     * The listener may stay null. It is checked on each text change, so setting it after the view
     * exists still takes effect.
     */
    private UpdatePhone listener;
    private EditText edtPhoneNumber;
    /**
     * parse uses this only when the text is non-empty, which requires the view, so it is always
     * set by then.
     */
    private String region;

    @Override
    protected int getLayoutResource() {
        return R.layout.phone_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        region = defaultRegion(getActivity());
        // A region of "US", for example, gives "+1".
        String countryCode = "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(region);
        ((TextView) view.findViewById(R.id.tvPhoneCountryCode)).setText(countryCode);
        edtPhoneNumber = (EditText) view.findViewById(R.id.edtPhoneNumber);
        // The watcher takes a Kotlin function, so the lambda must return Unit. The changed text s
        // is not used.
        PhoneTextWatcher watcher = new PhoneTextWatcher(s -> {
            if (listener != null) listener.updatePhone();
            return Unit.INSTANCE;
        });
        watcher.setCountryCode(countryCode);
        edtPhoneNumber.addTextChangedListener(watcher);
    }

    public void setListener(UpdatePhone listener) {
        this.listener = listener;
    }

    public void clear() {
        // Before the view exists this does nothing.
        if (edtPhoneNumber != null) edtPhoneNumber.getText().clear();
    }

    /**
     * The text as typed; empty means no phone was given.
     */
    public String getText() {
        return edtPhoneNumber != null ? edtPhoneNumber.getText().toString().trim() : "";
    }

    /**
     * The number in E.164 form, or "" when it is empty or not a valid number.
     */
    public String validate() {
        Phonenumber.PhoneNumber number = parse();
        return number != null ? PhoneNumberUtil.getInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.E164) : "";
    }

    /**
     * {country: ISO code from the app's country list, number: E.164}, or null without a valid
     * number.
     */
    public JsonObject getPhone() {
        Phonenumber.PhoneNumber number = parse();
        if (number == null) return null;
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        Country country = PhoneUtils.getCountryByCode(number, getActivity());
        JsonObject phone = new JsonObject();
        // The ISO code from the app's country list is preferred. Otherwise libphonenumber's region
        // for the number is used, so a parsed +44 number gives "GB".
        phone.addProperty("country", country != null ? country.getCountryISO() : util.getRegionCodeForNumber(number));
        phone.addProperty("number", util.format(number, PhoneNumberUtil.PhoneNumberFormat.E164));
        return phone;
    }

    private Phonenumber.PhoneNumber parse() {
        String text = getText();
        // Empty text returns null before any parsing.
        if (TextUtils.isEmpty(text)) return null;
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            // libphonenumber applies region only to text without a leading "+". With region "US",
            // "2025550123" parses as a +1 number.
            Phonenumber.PhoneNumber number = util.parse(text, region);
            // A number that parses but is invalid, such as one with the wrong length, also returns
            // null, so callers cannot tell it apart from empty input.
            return util.isValidNumber(number) ? number : null;
        } catch (NumberParseException e) {
            return null;
        }
    }

    /**
     * The dispatcher's own country as stored at sign-in, else the device's.
     */
    private static String defaultRegion(Context context) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            // Index 1 holds the country as JSON. Any failure, such as a missing entry, bad JSON or
            // a null ISO code, lands in the catch below and falls back to the device locale.
            String[] phoneAndCountry = DeviceDB.getInstance(context).getPhoneNumberAndCountry();
            Country country = new Gson().fromJson(phoneAndCountry[1], Country.class);
            String iso = country.getCountryISO().toUpperCase(Locale.US);
            // getCountryCodeForRegion returns 0 for regions it does not know, so such a code is
            // rejected.
            if (util.getCountryCodeForRegion(iso) != 0) return iso;
        } catch (Exception ignored) {
        }
        String iso = Locale.getDefault().getCountry();
        // The device locale's country can be empty or unknown, and in that case "US" is used.
        return util.getCountryCodeForRegion(iso) != 0 ? iso : "US";
    }
}
