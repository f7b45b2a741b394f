/*
 * Holds a history fragment, a calendar, a date picker, a time picker and an isFromTime flag from
 * when the dialog is built, and on any dialog button press passes all of them, plus the dialog and
 * button id, to HistoryFragment.onCalendarConfirmed.
 */
package com.mivitra.mdispatch.client.feature.history;

import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Dialog button click listener that hands the picked date and time back to HistoryFragment.
 */
public final class HistoryCalendarConfirmListener implements DialogInterface.OnClickListener {

    private final HistoryFragment fragment;
    private final Calendar calendar;
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private final boolean isFromTime;

    public HistoryCalendarConfirmListener(HistoryFragment fragment, Calendar calendar,
                                     DatePicker datePicker, TimePicker timePicker, boolean isFromTime) {
        this.fragment = fragment;
        this.calendar = calendar;
        this.datePicker = datePicker;
        this.timePicker = timePicker;
        this.isFromTime = isFromTime;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The listener has no logic of its own: it passes which unchanged, so any per-button
        // handling lives in the static HistoryFragment.onCalendarConfirmed.
        HistoryFragment.onCalendarConfirmed(fragment, calendar, datePicker, timePicker, isFromTime, dialog, which);
    }
}
