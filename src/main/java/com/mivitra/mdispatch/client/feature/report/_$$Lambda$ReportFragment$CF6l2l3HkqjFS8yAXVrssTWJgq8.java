package com.mivitra.mdispatch.client.feature.report;

import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Dialog click listener that carries the fragment, calendar, both pickers and the flag, and
 * forwards them with the dialog and button index to a static method on ReportFragment.
 */
public final class _$$Lambda$ReportFragment$CF6l2l3HkqjFS8yAXVrssTWJgq8 implements DialogInterface.OnClickListener {
    private final ReportFragment f$0;
    private final Calendar f$1;
    private final DatePicker f$2;
    private final TimePicker f$3;
    private final boolean f$4;

    /**
     * The values are captured once at construction; the click uses them as they stand, not values
     * read again at click time.
     */
    public _$$Lambda$ReportFragment$CF6l2l3HkqjFS8yAXVrssTWJgq8(ReportFragment reportFragment, Calendar calendar, DatePicker datePicker, TimePicker timePicker, boolean flag) {
        this.f$0 = reportFragment;
        this.f$1 = calendar;
        this.f$2 = datePicker;
        this.f$3 = timePicker;
        this.f$4 = flag;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ReportFragment._lambda$CF6l2l3HkqjFS8yAXVrssTWJgq8(f$0, f$1, f$2, f$3, f$4, dialogInterface, i);
    }
}
