/*
 * Wires HistoryFragment to its layout. It assigns the two date fields and attaches click listeners
 * that call the fragment's start-date, end-date and View handlers. The clicked views are kept so
 * unbind can detach those listeners and drop every reference, and a second unbind throws.
 */
package com.mivitra.mdispatch.client.feature.history;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.mdispatch.R;

public class HistoryFragment_ViewBinding implements Unbinder {
    private HistoryFragment target;

    private View startDateView;
    private View endDateView;
    private View viewButton;

    @UiThread
    public HistoryFragment_ViewBinding(final HistoryFragment target, View source) {
        this.target = target;

        // Found as a plain View first so one object serves as both the field value and the click
        // target; castView then checks that it is a TextView.
        View tvStartDate = Utils.findRequiredView(source, R.id.tvStartDate, "field 'tvStartDate' and method 'onStartDateClick'");
        target.tvStartDate = Utils.castView(tvStartDate, R.id.tvStartDate, "field 'tvStartDate'", TextView.class);
        startDateView = tvStartDate;
        // DebouncingOnClickListener drops clicks arriving in quick succession, on top of the
        // fragment's own clickable guard.
        tvStartDate.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStartDateClick();
            }
        });

        View tvEndDate = Utils.findRequiredView(source, R.id.tvEndDate, "field 'tvEndDate' and method 'onEndDateClick'");
        target.tvEndDate = Utils.castView(tvEndDate, R.id.tvEndDate, "field 'tvEndDate'", TextView.class);
        endDateView = tvEndDate;
        tvEndDate.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEndDateClick();
            }
        });

        // The View button is bound only to a method, so no fragment field is assigned.
        View btnView = Utils.findRequiredView(source, R.id.btn_view, "method 'onViewClick'");
        viewButton = btnView;
        btnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        HistoryFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvStartDate = null;
        target.tvEndDate = null;

        // Listeners are removed as well as references, so the views no longer call into the
        // fragment after unbind.
        startDateView.setOnClickListener(null);
        startDateView = null;
        endDateView.setOnClickListener(null);
        endDateView = null;
        viewButton.setOnClickListener(null);
        viewButton = null;
    }
}
