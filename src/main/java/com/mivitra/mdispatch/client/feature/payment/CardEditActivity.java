/*
 * Validates the card form, sends it as createCreditToken over the dispatcher's socket and handles
 * the reply in onSocketResponse. A reply with a 3ds_url opens CardDialog, whose data3ds result
 * goes out as a second createCreditToken. A reply with a card stores it in UserInfoDB, posts it
 * and closes the screen, while error codes show a toast and keep the form open.
 */
package com.mivitra.mdispatch.client.feature.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.mivitra.lib.library.Constants;
import com.mivitra.lib.ui.payment.ErrorCode;
import com.mivitra.lib.ui.payment.MonthYearEditText;
import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.app.DispatchActivity;
import com.mivitra.mdispatch.client.core.database.UserInfoDB;
import com.mivitra.mdispatch.client.core.event.RequestEvent;
import com.mivitra.mdispatch.client.core.model.CreditCard;
import com.mivitra.mdispatch.client.core.model.PaymentMethod;
import com.mivitra.mdispatch.client.core.payment.PortalCodeEditText;
import com.mivitra.mdispatch.client.core.utils.Messages;
import com.mivitra.mdispatch.client.core.utils.ServiceUtils;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Add-card form. The card goes to the server with createCreditToken; a 3-D Secure page, if the
 * server asks for one, runs in CardDialog. The stored card is posted on the bus as CardFragment and
 * NewBookFragment expect (action 3 when it became the default, else 0).
 */
public class CardEditActivity extends DispatchActivity {

    @BindView(R.id.spnCardType)
    Spinner spnCardType;
    @BindView(R.id.edtCardNumber)
    EditText edtCardNumber;
    @BindView(R.id.edtCardHolder)
    EditText edtCardHolder;
    @BindView(R.id.edtExpiredDate)
    MonthYearEditText edtExpiredDate;
    @BindView(R.id.edtCvv)
    EditText edtCvv;
    @BindView(R.id.edtPostalCode)
    PortalCodeEditText edtPostalCode;
    @BindView(R.id.spnCountry)
    Spinner spnCountry;

    /**
     * The Stripe key travels as an extra only: no tokenising SDK runs here, the card goes to the
     * server over the socket.
     */
    public static Intent getIntent(Context context, String stripePublicKey, String zoneId) {
        Intent intent = new Intent(context, CardEditActivity.class);
        // The extras use CardFragment's key names, and onSaveCardClick copies the zone id into the
        // request.
        intent.putExtra(CardFragment.PUBLIC_KEY, stripePublicKey);
        intent.putExtra(CardFragment.ZONE_ID, zoneId);
        return intent;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.card_edit_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spnCardType.setAdapter(new CardTypeAdapter(this, R.layout.item_spinner_cab, getResources().getStringArray(R.array.card_types)));
        CountryCardAdapter countryAdapter = new CountryCardAdapter(this);
        countryAdapter.addAll(Constants.INSTANCE.getCountries());
        spnCountry.setAdapter(countryAdapter);
        // Starts at the device's country when the list has it.
        int position = countryAdapter.getPosition(new Locale("en", Locale.getDefault().getCountry()).getDisplayCountry());
        // getPosition returns -1 when the name is missing, which Math.max turns into the first
        // country.
        spnCountry.setSelection(Math.max(position, 0));
    }

    @OnClick(R.id.btnSaveCard)
    void onSaveCardClick() {
        // Spaces are stripped before the checks, so 4242 4242 4242 4242 becomes 16 digits and
        // passes the 12 to 19 digit test.
        String cardNumber = edtCardNumber.getText().toString().replace(" ", "");
        String cardHolder = edtCardHolder.getText().toString().trim();
        String cvv = edtCvv.getText().toString().trim();
        // The checks run in order and only the first failure is shown, so a bad number hides a bad
        // expiry date.
        if (!cardNumber.matches("\\d{12,19}")) {
            Messages.showToast(this, R.string.error_card_number_invalid, false);
        } else if (!edtExpiredDate.isValid()) {
            Messages.showToast(this, R.string.error_exp_date_invalid_format, false);
        } else if (!cvv.matches("\\d{3,4}")) {
            Messages.showToast(this, R.string.cvv_invalid, false);
        } else if (cardHolder.isEmpty() && UserInfoDB.getInstance(this).isRequireName()) {
            Messages.showToast(this, R.string.card_name_invalid, false);
        } else {
            // The selected country is cast to String, which needs the country adapter to hold
            // strings.
            JSONObject data = ServiceUtils.getJSONEdtCard(cardNumber, edtExpiredDate.getExpDateYear(), cardHolder,
                    edtPostalCode.getText().toString().trim(), cvv, getGateway(), null, null, null,
                    (String) spnCountry.getSelectedItem());
            try {
                data.put("cardType", spnCardType.getSelectedItem());
                // The zone id comes from the intent extra. When the extra is missing, put gets
                // null, and JSONObject.put removes the key in that case.
                data.put(CardFragment.ZONE_ID, getIntent().getStringExtra(CardFragment.ZONE_ID));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendCreditToken(data);
        }
    }

    /**
     * The gateway of the first "credit" clearance house, as CardFragment picks it for deletes.
     */
    private String getGateway() {
        // Returns null when the list is null or no clearance house has the card type.
        List<PaymentMethod> methods = UserInfoDB.getInstance(this).getDispatchInfo().getPaymentClearanceHouses();
        if (methods != null) {
            for (PaymentMethod method : methods) {
                if (PaymentMethod.CARD.equals(method.getType())) {
                    return method.getGateway();
                }
            }
        }
        return null;
    }

    private void sendCreditToken(JSONObject data) {
        Messages.showProgress(this);
        // The activity is the listener, so the reply comes back through onSocketResponse.
        callSocket(new RequestEvent(data, "createCreditToken", this));
    }

    /**
     * The second request carries only data3ds. Its reply runs through onSocketResponse like the
     * first, so a success there stores and posts the card.
     */
    private void onDialogSubmit(Object data3ds) {
        JSONObject data = new JSONObject();
        try {
            data.put("data3ds", data3ds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendCreditToken(data);
    }

    @Override
    public void onSocketResponse(String action, Object response) {
        // Replies for other actions return here without closing the progress.
        if (!"createCreditToken".equals(action)) {
            return;
        }
        Messages.closeMessage();
        try {
            JSONObject object = new JSONObject(response.toString());
            // A missing returnCode counts as 500. Any code other than 200, or a reply without a
            // response object, becomes an error toast.
            int returnCode = object.optInt("returnCode", 500);
            JSONObject card = object.optJSONObject("response");
            if (returnCode != 200 || card == null) {
                Messages.showToast(this, ErrorCode.INSTANCE.getErrorCode(returnCode), false);
            } else if (card.has("3ds_url")) {
                new CardDialog(this, card.getString("3ds_url"), this::onDialogSubmit).show();
            } else {
                CreditCard creditCard = new Gson().fromJson(card.toString(), CreditCard.class);
                // addCreditCard reports whether the card became the default, which picks action 3
                // or 0 for the listeners.
                boolean isDefault = UserInfoDB.getInstance(this).addCreditCard(creditCard);
                creditCard.setAction(isDefault ? CreditCard.ACTION_DEFAULT : CreditCard.ACTION_ADD);
                bus.post(creditCard);
                // Only a stored card closes the screen; errors and the 3-D Secure step keep the
                // form open.
                finish();
            }
        } catch (JSONException e) {
            // A reply that is not JSON is only logged; the progress is already closed and the form
            // stays.
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestNetworkError() {
        // Closes the progress before the base class handles the error.
        Messages.closeMessage();
        super.onRequestNetworkError();
    }
}
