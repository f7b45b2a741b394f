/*
 * Screen where the user picks a date range and a currency and requests a report. The dates are
 * kept as "yyyy/MM/dd HH:mm" text in two fields, set to the whole current day at start and changed
 * through a date and time dialog. The currency comes from a spinner over the stored dispatch info.
 * The view button checks the range and sends a first page request of 20 rows; a 200 reply with
 * rows starts ReportDetailActivity with that page and the filters, which it reuses to load further
 * pages.
 */
package com.mivitra.mdispatch.client.feature.report;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.app.DispatchFragment;
import com.mivitra.mdispatch.client.core.database.UserInfoDB;
import com.mivitra.mdispatch.client.core.event.RequestEvent;
import com.mivitra.mdispatch.client.core.model.DispatchInfo;
import com.mivitra.mdispatch.client.core.utils.DateUtils;
import com.mivitra.mdispatch.client.core.utils.Messages;
import com.mivitra.mdispatch.client.core.utils.ServiceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportFragment extends DispatchFragment {

    @BindView(R.id.tvStartDate)
    TextView tvStartDate;
    @BindView(R.id.tvEndDate)
    TextView tvEndDate;
    @BindView(R.id.view)
    View dataView;
    @BindView(R.id.llCurrency)
    LinearLayout llCurrency;
    @BindView(R.id.spnCurrencies)
    Spinner spnCurrencies;

    /**
     * Set by onViewClick in the "yyyy-MM-dd HH:mm:ss" form and read when the reply starts the
     * detail screen.
     */
    String startDate;
    String endDate;
    /**
     * ISO code of the chosen currency; it starts as the first one in the list.
     */
    String currency;

    @Override
    protected int getLayoutResource() {
        return R.layout.history_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActionBarTitle(R.string.menu_report);
        // Status 0 fills both fields, with start at 00:00 and end at 23:59 of the current day.
        setDefaultDates(0);
        llCurrency.setVisibility(View.VISIBLE);
        dataView.setVisibility(View.VISIBLE);
        // The list must hold at least one currency, since its first entry is read below as the
        // default.
        List<DispatchInfo.Currency> currencies = UserInfoDB.getInstance(getActivity()).getDispatchInfo().getCurrencies();
        CurrencyAdapter adapter = new CurrencyAdapter(getActivity(), R.layout.item_spin_currency, currencies);
        adapter.setDropDownViewResource(R.layout.item_spin_currency);
        spnCurrencies.getLayoutParams();
        spnCurrencies.setAdapter(adapter);
        currency = currencies.get(0).getIso();
        spnCurrencies.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Reads the ISO code through the adapter at the chosen position; the spinner also
                // reports its initial selection here.
                currency = adapter.getItem(position).getIso();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Opens a dialog whose date and time pickers start at the field's current value. Set writes
     * the choice back to the start or end field, and both fields become clickable again on Set,
     * Cancel or back.
     */
    public void showCalendar(boolean isStartDate) {

        AlertDialog.Builder dateBuilder = Messages.getBuilder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_date_picker, null, false);
        dateBuilder.setView(dialogView);

        final DatePicker datePicker = dialogView.findViewById(R.id.datePicker);

        TimePicker timePicker = dialogView.findViewById(R.id.timePicker);
        boolean is24Hour = UserInfoDB.getInstance(getActivity()).getDispatchInfo().isFormat24Hour();
        timePicker.setIs24HourView(is24Hour);

        // Load current date time
        Calendar cal = Calendar.getInstance();
        int mYear = cal.get(Calendar.YEAR);
        int mMonth = cal.get(Calendar.MONTH);
        int mDay = cal.get(Calendar.DAY_OF_MONTH);
        int hour24hrs = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);
        try {
            // This is the same pattern and locale that onSetDate writes with, so a value chosen
            // earlier parses back; if parsing fails, the pickers keep the current date and time.
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm", getResources().getConfiguration().locale);
            Date date;
            if (isStartDate)
                date = df.parse(tvStartDate.getText().toString());
            else
                date = df.parse(tvEndDate.getText().toString());
            cal.setTime(date);
            mYear = cal.get(Calendar.YEAR);
            mMonth = cal.get(Calendar.MONTH);
            mDay = cal.get(Calendar.DAY_OF_MONTH);
            hour24hrs = cal.get(Calendar.HOUR_OF_DAY);
            minutes = cal.get(Calendar.MINUTE);
        }catch (Exception e) {
            e.printStackTrace();
        }
        dateBuilder.setNegativeButton(getString(R.string.cancel), (dialog1, which) -> onCancelDialog(dialog1, which));
        // The back key closes the dialog as Cancel does.
        dateBuilder.setOnCancelListener(dialog1 -> onCancelDialog(dialog1, DialogInterface.BUTTON_NEGATIVE));
        // The same Calendar is passed on, and onSetDate overwrites its date and time fields with
        // the pickers' values.
        dateBuilder.setPositiveButton(getString(R.string.set), (dialog1, which) -> onSetDate(cal, datePicker, timePicker, isStartDate, dialog1, which));
        final AlertDialog dialog = dateBuilder.create();
        timePicker.setCurrentHour(hour24hrs);
        timePicker.setCurrentMinute(minutes);
        // Any date change enables the Set button.
        datePicker.init(mYear, mMonth, mDay, (datePicker1, year, monthOfYear, dayOfMonth) -> ReportFragment.onDatePicked(dialog, datePicker1, year, monthOfYear, dayOfMonth));
        // Outside touches cannot close the dialog, so it closes only through Set, Cancel or back,
        // and each of these makes the date fields clickable again.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void onCancelDialog(DialogInterface dialog, int which){
        dialog.dismiss();
        tvEndDate.setClickable(true);
        tvStartDate.setClickable(true);
    }

    private void onSetDate(Calendar cal, DatePicker datePicker, TimePicker timePicker, boolean isStartDate, DialogInterface dialog, int which) {
        // DatePicker months are 0-based like Calendar's, so they pass through without adjustment.
        cal.set(datePicker.getYear(),
                datePicker.getMonth(),
                datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", getResources().getConfiguration().locale);
        sdf.setTimeZone(TimeZone.getDefault());
        if (isStartDate) {
            tvStartDate.setText(sdf.format(cal.getTime()));
        } else {
            tvEndDate.setText(sdf.format(cal.getTime()));
        }
        dialog.dismiss();
        tvEndDate.setClickable(true);
        tvStartDate.setClickable(true);
    }

    private static void onDatePicked(AlertDialog dialog, DatePicker datePicker, int year,
                                     int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
    }

    @OnClick(R.id.tvStartDate)
    protected void onStartDateClick(){
        // Turned off until the dialog closes, so a second tap cannot open another dialog.
        tvStartDate.setClickable(false);
        showCalendar(true);
    }

    @OnClick(R.id.tvEndDate)
    protected void onEndDateClick(){
        tvEndDate.setClickable(false);
        showCalendar(false);
    }

    /**
     * Status 0 sets the whole current day in both fields, 1 and 2 set the current minute in only
     * the start or end field, and any other value changes nothing.
     */
    private void setDefaultDates(int status) {
        // Load current date time
        Calendar cal = Calendar.getInstance();
        int mYear = cal.get(Calendar.YEAR);
        int mMonth = cal.get(Calendar.MONTH);
        // Calendar months count from 0, so one is added: month index 2 becomes "03".
        mMonth++;
        int mDay = cal.get(Calendar.DAY_OF_MONTH);
        int hour24hrs = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);

        String strHour;
        // Values below 10 get a leading zero so the text matches the yyyy/MM/dd HH:mm pattern; for
        // example, 7 minutes gives "07".
        if (hour24hrs < 10) {
            strHour = ("0" + hour24hrs);
        } else {
            strHour = String.valueOf(hour24hrs);
        }
        String strMinute;
        if (minutes < 10) {
            strMinute = ("0" + minutes);
        } else {
            strMinute = String.valueOf(minutes);
        }
        String strMonth;
        if (mMonth < 10) {
            strMonth = ("0" + mMonth);
        } else {
            strMonth = String.valueOf(mMonth);
        }
        String strDay;
        if (mDay < 10) {
            strDay = ("0" + mDay);
        } else {
            strDay = String.valueOf(mDay);
        }
        if (status == 0) {
            tvStartDate
                    .setText(mYear + "/" + strMonth + "/" + strDay
                            + " " + "00:00");
            // Locale.US keeps the digits ASCII, so the text parses back with the pattern used in
            // showCalendar.
            tvEndDate.setText(String.format(Locale.US, "%d/%s/%s 23:59", mYear, strMonth, strDay));
        } else if (status == 1 ) {
            tvStartDate
                    .setText(mYear + "/" + strMonth + "/" + strDay
                            + " " + strHour+":"+strMinute);
        } else if (status == 2) {
            tvEndDate
                    .setText(mYear + "/" + strMonth + "/" + strDay
                            + " " + strHour+":"+strMinute);
        }
    }

    @OnClick(R.id.btn_view)
    void onViewClick() {
        // DateUtils.pareDateReport must return text in the pattern below. Text that does not parse
        // raises ParseException, which is logged, and no request is sent.
        startDate = DateUtils.pareDateReport(tvStartDate.getText().toString());
        endDate = DateUtils.pareDateReport(tvEndDate.getText().toString());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            Date dStartDate = simpleDateFormat.parse(startDate);
            Date dEndDate = simpleDateFormat.parse(endDate);
            // Rejects only a start after the end; an equal start and end are allowed.
            if (!dStartDate.before(dEndDate) && !dStartDate.equals(dEndDate)) {
                Messages.showToast(getActivity(), getString(R.string.error_choose_end_date), false);
            } else {
                Messages.showProgress(getActivity());
                String fleetId = UserInfoDB.getInstance(getActivity()).getFleetId();

                // Formatting the parsed dates again stores strings in exactly this pattern, and
                // those strings are then sent and passed to the detail screen.
                startDate = simpleDateFormat.format(dStartDate);
                endDate = simpleDateFormat.format(dEndDate);

                // Offset 0 and 20 rows match the pageSize of ReportDetailActivity, whose paging
                // check expects a full first page to hold exactly 20 rows.
                JSONObject request = ServiceUtils.getJSONGetReport(fleetId, startDate, endDate, 0, 20, currency);
                sendRequest(new RequestEvent(request, "listReportFormDispatcher", this));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSocketResponse(String requestTag, Object data) {
        switch (requestTag) {
            case "listReportFormDispatcher":
                handleReportResponse(data);
                break;
        }

    }

    private void handleReportResponse(Object data) {
        try {
            // Closes the progress dialog opened in onViewClick before anything else, so it goes
            // away even if the reply fails to parse.
            Messages.closeMessage();
            JSONObject reportResp = new JSONObject(data.toString());
            // A reply without returnCode is treated as 500, which ends in the connection error
            // toast.
            String code = reportResp.has("returnCode") ? reportResp.getString("returnCode") : "500";
            int errorCode = Integer.parseInt(code);

            switch (errorCode) {
                case 200:
                    int count = reportResp.getJSONArray("response").length();
                    // An empty page shows the same no-result toast as code 405 instead of opening
                    // the detail screen.
                    if (count != 0) {
                        Intent intent = new Intent(getActivity(), ReportDetailActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The raw response array is passed as a string, and ReportDetailActivity
                        // parses it in showFirstPage as its first page.
                        intent.putExtra(ReportDetailActivity.MODEL, reportResp.getJSONArray("response").toString());
                        intent.putExtra(ReportDetailActivity.START_DATE, startDate);
                        intent.putExtra(ReportDetailActivity.END_DATE, endDate);
                        intent.putExtra(ReportDetailActivity.CURRENCY, currency);
                        startActivity(intent);
                    } else {
                        Messages.showToast(getActivity(), getString(R.string.no_result_found), false);
                    }
                    break;
                case 405:
                    Messages.showToast(getActivity(), getString(R.string.no_result_found), false);
                    break;
                default:
                    Messages.showToast(getActivity(), getString(R.string.error_connection), false);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
