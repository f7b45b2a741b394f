/*
 * Builds an alert dialog that shows one vehicle type's price sheet as text rows added to a
 * LinearLayout taken from the inflated layout. The constructor does all the work: it sets the
 * title, view and OK button, adds the passenger and luggage rows, then picks one fee set through
 * findFees and adds a formatted money row for each fee. When no fee set is found, only the two
 * capacity rows are shown. A missing number is shown as "-".
 */
package com.mivitra.mdispatch.client.feature.trip.request;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.model.CarPriceResponse;
import com.mivitra.mdispatch.client.core.model.vehicle.VehicleNear;
import com.mivitra.mdispatch.client.core.utils.NumberUtils;
import com.mivitra.mdispatch.client.feature.trip.NewBookFragment;

import java.util.List;

/**
 * Price sheet of one vehicle type: capacity and the fees in the zone's currency (the first fee
 * set when none is in that currency). Distances are per unitDistance, "mi" or "km".
 */
public class CarPriceDialog extends AlertDialog {
    /**
     * This container comes from dialog_car_price and addRow appends to it, so it is assigned
     * before the first addRow call.
     */
    private final LinearLayout rows;

    public CarPriceDialog(NewBookFragment fragment, CarPriceResponse response, String currencyIso,
                          VehicleNear vehicleNear, String unitDistance) {
        super(fragment.getActivity(), R.style.AppCompat_AlertDialog);
        Context context = getContext();
        // The layout is inflated with no parent because setView attaches it to the dialog. The
        // lookup of rows below needs this view.
        View view = fragment.getActivity().getLayoutInflater().inflate(R.layout.dialog_car_price, null, false);
        rows = (LinearLayout) view.findViewById(R.id.llCarPrice);
        setTitle(vehicleNear != null ? vehicleNear.getDisplayName() : context.getString(R.string.car_price_title));
        setView(view);
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), (dialog, which) -> dialog.dismiss());

        addRow(R.string.car_price_passengers, text(response.getMaxPassengers()));
        addRow(R.string.car_price_luggage, text(response.getMaxLuggages()));
        // A null result means there is no fare or the fee list is empty or null.
        CarPriceResponse.FeesByCurrencies fees = findFees(response, currencyIso);
        if (fees == null) return;
        String iso = fees.getCurrencyISO();
        addRow(R.string.car_price_starting_now, money(iso, fees.getStartingNow()));
        addRow(R.string.car_price_starting_reservation, money(iso, fees.getStartingReservation()));
        addRow(R.string.car_price_min_now, money(iso, fees.getMinNow()));
        addRow(R.string.car_price_min_reservation, money(iso, fees.getMinReservation()));
        // The distance rows pass the unit as a second format argument, so these three string
        // resources take two arguments while the other rows take one.
        addRow(R.string.car_price_first_distance, money(iso, fees.getFeeFirstDistance()), unitDistance);
        addRow(R.string.car_price_second_distance, money(iso, fees.getFeeSecondDistance()), unitDistance);
        addRow(R.string.car_price_after_second_distance, money(iso, fees.getFeeAfterSecondDistance()), unitDistance);
        addRow(R.string.car_price_per_minute, money(iso, fees.getFeePerMinute()));
    }

    /**
     * The match uses a case-sensitive equals. For a list [EUR, USD], "USD" returns the USD entry,
     * while "usd" or a null currencyIso returns the EUR entry because it is first.
     */
    private static CarPriceResponse.FeesByCurrencies findFees(CarPriceResponse response, String currencyIso) {
        if (response.getFare() == null) return null;
        List<CarPriceResponse.FeesByCurrencies> list = response.getFare().getFeesByCurrencies();
        if (list == null || list.isEmpty()) return null;
        for (CarPriceResponse.FeesByCurrencies fees : list) {
            if (fees.getCurrencyISO() != null && fees.getCurrencyISO().equals(currencyIso)) return fees;
        }
        return list.get(0);
    }

    private static String text(Integer value) {
        return value != null ? String.valueOf(value) : "-";
    }

    private static String money(String iso, Double value) {
        // The value is formatted with the ISO code of the chosen fee set, which can differ from
        // the requested currency when findFees fell back to the first set.
        return value != null ? NumberUtils.roundNumber(iso, value) : "-";
    }

    private void addRow(int format, Object... args) {
        TextView row = new TextView(getContext());
        row.setText(getContext().getString(format, args));
        // This converts 6dp to pixels and then truncates. For example, density 2.0 gives 12px
        // above and below, and density 1.5 gives 9px.
        int pad = (int) (6 * getContext().getResources().getDisplayMetrics().density);
        row.setPadding(0, pad, 0, pad);
        rows.addView(row);
    }
}
