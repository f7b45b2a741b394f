/*
 * Lets the dispatcher pick a start and end date-time, fetches the first page of receipts for that
 * range and opens HistoryDetailsActivity with it. The two fields hold the range as "yyyy/MM/dd
 * HH:mm" text. updateDateFields fills them, showCalendar edits them, and onViewClick reads them.
 * onViewClick checks the range and sends the request, and handleHistoryResponse passes on the
 * receipts together with the raw field texts so the details screen can page through the same
 * range.
 */
package com.mivitra.mdispatch.client.feature.history;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.app.DispatchFragment;
import com.mivitra.mdispatch.client.core.database.UserInfoDB;
import com.mivitra.mdispatch.client.core.event.RequestEvent;
import com.mivitra.mdispatch.client.core.utils.DateUtils;
import com.mivitra.mdispatch.client.core.utils.Messages;
import com.mivitra.mdispatch.client.core.utils.ServiceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends DispatchFragment {

    /**
     * Package-private so HistoryFragment_ViewBinding can assign them; their text is the only
     * record of the selected range.
     */
    @BindView(R.id.tvStartDate)
    TextView tvStartDate;
    @BindView(R.id.tvEndDate)
    TextView tvEndDate;
    private String startDate;
    private String endDate;
    @Override
    protected int getLayoutResource() {
        return R.layout.history_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActionBarTitle(R.string.menu_receipt);
        // Type 0 fills both fields with today's whole day, 00:00 to 23:59.
        updateDateFields(0);
    }

    /**
     * Parses the output of DateUtils.pareDateReport with "yyyy-MM-dd HH:mm:ss", so that helper
     * must return this form; on a ParseException the exception is only printed and nothing is
     * sent.
     */
    @OnClick(R.id.btn_view)
    void onViewClick() {
        startDate = DateUtils.pareDateReport(tvStartDate.getText().toString());
        endDate = DateUtils.pareDateReport(tvEndDate.getText().toString());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            Date startDateObject = simpleDateFormat.parse(startDate);
            Date endDateObject = simpleDateFormat.parse(endDate);
            // Equal start and end pass; only an end before the start shows the error toast.
            if (startDateObject.before(endDateObject) || startDateObject.equals(endDateObject)) {
                // Reformatting makes the strings sent match the parser's pattern exactly.
                startDate = simpleDateFormat.format(startDateObject);
                endDate = simpleDateFormat.format(endDateObject);
                Messages.showProgress(getActivity());
                String fleetId = UserInfoDB.getInstance(getActivity()).getFleetId();
                // Offset 0 and 20 rows, matching HistoryDetailsActivity's initial offset and
                // pageSize so its paging continues from here.
                JSONObject jsonObject = ServiceUtils.getJSONGetHistory(fleetId, startDate, endDate, 0, 20);
                RequestEvent request = new RequestEvent(jsonObject, "getHistoryForMDispatcher", this);
                sendRequest(request);
            } else {
                Messages.showToast(getActivity(), getString(R.string.error_choose_end_date), false);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSocketResponse(String event, Object object) {
        switch (event) {
            case "getHistoryForMDispatcher":
                handleHistoryResponse(object);
                break;
            default:
                break;
        }
    }

    private void handleHistoryResponse(Object response) {
        try {
            // Runs before parsing, so it happens for every reply, even malformed JSON.
            Messages.closeMessage();
            JSONObject jsonObject = new JSONObject(response.toString());
            // A missing returnCode is treated as 500, which shows the connection-error toast.
            int returnCode = jsonObject.has("returnCode")?jsonObject.getInt("returnCode"):500;
            switch (returnCode) {
                case 200:
                    // A 200 with an empty array gets the same no-result toast as 405 and no
                    // navigation.
                    if(jsonObject.getJSONArray("response").length() != 0) {
                        Intent intent = new Intent(getActivity(), HistoryDetailsActivity.class);
                        // If a HistoryDetailsActivity is already in the task, CLEAR_TOP closes the
                        // activities above it instead of stacking another copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra(HistoryDetailsActivity.MODEL, jsonObject.getJSONArray("response").toString());

                        // pass the date range so the details screen can load more pages
                        intent.putExtra(HistoryDetailsActivity.START_DATE, tvStartDate.getText().toString());
                        // Raw field text is passed, not the converted startDate/endDate, because
                        // the details screen converts it itself.
                        intent.putExtra(HistoryDetailsActivity.END_DATE, tvEndDate.getText().toString());
                        startActivity(intent);
                    } else
                        Messages.showToast(getActivity() , getString(R.string.no_result_found), false);
                break;

                case 405:
                    Messages.showToast(getActivity() , getString(R.string.no_result_found), false);
                break;

                default:
                    Messages.showToast(getActivity(), getString(R.string.error_connection), false);
                break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The pickers start at the field's current value, or at the present moment if the text doesn't
     * parse. Only the positive button writes a value back.
     */
    public void showCalendar(final boolean isStartDate) {
        AlertDialog.Builder builderSingle = Messages.getBuilder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_date_picker, null, false);
        builderSingle.setView(dialogView);
        final DatePicker datePicker = dialogView
                .findViewById(R.id.datePicker);
        final TimePicker timePicker = dialogView
                .findViewById(R.id.timePicker);
        // Only the display follows the dispatcher's 24-hour setting; the picker's hour values stay
        // 0-23.
        timePicker.setIs24HourView(UserInfoDB.getInstance(getActivity()).getDispatchInfo().isFormat24Hour());
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        try {
            // Same pattern and locale as onCalendarConfirmed writes, so a value set through this
            // dialog parses back.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", getResources().getConfiguration().locale);
            if(isStartDate) {
                calendar.setTime(dateFormat.parse(tvStartDate.getText().toString()));
            } else {
                calendar.setTime(dateFormat.parse(tvEndDate.getText().toString()));
            }
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        builderSingle.setNegativeButton(getString(R.string.cancel),
                this::onCalendarCancelled
        );

        // The same Calendar is passed on and overwritten with the picked fields on confirm.
        builderSingle.setPositiveButton(getString(R.string.set),
                (dialog, which) -> onCalendarConfirmed(calendar, datePicker, timePicker, isStartDate, dialog, which)
        );
        // The back key closes the dialog as the negative button does.
        builderSingle.setOnCancelListener(dialog -> onCalendarCancelled(dialog, DialogInterface.BUTTON_NEGATIVE));
        // Created before datePicker.init because the date-change listener needs the dialog to
        // reach its positive button.
        final AlertDialog dialog = builderSingle.create();
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        datePicker
                .init(year, month, day, (
                        view, year1, monthOfYear, dayOfMonth) ->
                        onCalendarDateChanged(dialog, view, year1, monthOfYear, dayOfMonth));

        // Touches outside the dialog don't close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Positive button of the date picker dialog: writes the picked date and time
     * into the start or end date field.
     */
    private void onCalendarConfirmed(Calendar calendar,
                                     DatePicker datePicker,
                                     TimePicker timePicker,
                                     boolean isStartDate,
                                     DialogInterface dialog,
                                     int whichButton) {

        // Sets year through minute; seconds keep their earlier value, which the minute-level
        // format drops.
        calendar.set(datePicker.getYear(), datePicker.getMonth(),
                datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
                timePicker.getCurrentMinute());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", getResources().getConfiguration().locale);
        // The device's default zone, the same zone the Calendar from Calendar.getInstance uses.
        sdf.setTimeZone(TimeZone.getDefault());
        if(isStartDate) {
            tvStartDate.setText(sdf.format(calendar.getTime()));
        } else {
            tvEndDate.setText(sdf.format(calendar.getTime()));
        }

        // Re-enables both fields because onStartDateClick or onEndDateClick disabled the one that
        // opened this dialog.
        dialog.dismiss();
        tvEndDate.setClickable(true);
        tvStartDate.setClickable(true);
    }

    /**
     * Negative button of the date picker dialog.
     */
    private void onCalendarCancelled(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        tvEndDate.setClickable(true);
        tvStartDate.setClickable(true);
    }

    /**
     * Date change listener of the date picker dialog.
     */
    private static void onCalendarDateChanged(final AlertDialog dialog,
                                              DatePicker view,
                                              int year,
                                              int monthOfYear,
                                              int dayOfMonth) {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth);
        // getButton has a button to return here because date changes can only come after
        // dialog.show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
    }

    @OnClick(R.id.tvStartDate)
    protected void onStartDateClick() {
        // Disabling the field first stops a quick second tap from opening another picker; both
        // dialog buttons and the back key restore it.
        tvStartDate.setClickable(false);
        showCalendar(true);
    }

    @OnClick(R.id.tvEndDate)
    protected void onEndDateClick() {
        tvEndDate.setClickable(false);
        showCalendar(false);
    }

    // type 0: whole current day in both fields, 1: now as start date, 2: now as end date
    private void updateDateFields(int type) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so month 0 becomes 1 and is shown as "01".
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String hourString;
        String minuteString;
        String monthString;
        String dayString;
        // Zero-pads to two digits to match "yyyy/MM/dd HH:mm": hour 7 becomes "07", while 14 stays
        // "14".
        if (hour < 10) {
            hourString = "0" + hour;
        } else {
            hourString = String.valueOf(hour);
        }
        if (minute < 10) {
            minuteString = "0" + minute;
        } else {
            minuteString = String.valueOf(minute);
        }
        if (month < 10) {
            monthString = "0" + month;
        } else {
            monthString = String.valueOf(month);
        }
        if (day < 10) {
            dayString = "0" + day;
        } else {
            dayString = String.valueOf(day);
        }
        // Type 0 ignores the current hour and minute; any type other than 0, 1 or 2 changes
        // nothing.
        if(type == 0) {
            tvStartDate.setText(year + "/" + monthString + "/" + dayString + " " + "00:00");
            // Locale.US keeps the year in ASCII digits whatever the device locale.
            tvEndDate.setText(String.format(Locale.US, "%d/%s/%s 23:59", year, monthString, dayString));
        } else if (type == 1) {
            tvStartDate.setText(year + "/" + monthString + "/" + dayString + " " + hourString + ":" + minuteString);
        } else if(type == 2) {
            tvEndDate.setText(year + "/" + monthString + "/" + dayString + " " + hourString + ":" + minuteString);
        }
    }
}
