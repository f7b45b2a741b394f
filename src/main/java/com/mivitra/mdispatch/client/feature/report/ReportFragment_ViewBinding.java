/*
 * Binds the report fragment's views from a source view onto its fields and wires three click
 * handlers, then undoes both in unbind. The constructor looks each view up by id, casting it where
 * the field has a narrower type. It keeps the three clickable views in its own fields so unbind
 * can detach their listeners after the fragment's fields are cleared. unbind works once; a second
 * call finds target null and throws.
 */
package com.mivitra.mdispatch.client.feature.report;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.mdispatch.R;

public class ReportFragment_ViewBinding implements Unbinder {
  private ReportFragment target;

  /**
   * The clickable views are held here only so unbind can remove their listeners; btn_view has no
   * fragment field at all.
   */
  private View viewEndDate;

  private View viewStartDate;

  private View viewButton;

  @UiThread
  public ReportFragment_ViewBinding(final ReportFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, and the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.tvStartDate, "field 'tvStartDate' and method 'onStartDateClick'");
    target.tvStartDate = Utils.castView(view, R.id.tvStartDate, "field 'tvStartDate'", TextView.class);
    viewStartDate = view;
    // DebouncingOnClickListener collapses rapid repeat taps into a single doClick, so the handler
    // cannot fire twice for one burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onStartDateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvEndDate, "field 'tvEndDate' and method 'onEndDateClick'");
    target.tvEndDate = Utils.castView(view, R.id.tvEndDate, "field 'tvEndDate'", TextView.class);
    viewEndDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onEndDateClick();
      }
    });
    target.llCurrency = Utils.findRequiredViewAsType(source, R.id.llCurrency, "field 'llCurrency'", LinearLayout.class);
    // The field dataView is bound to R.id.view; it has no click handler, so unbind() only nulls it.
    target.dataView = Utils.findRequiredView(source, R.id.view, "field 'dataView'");
    target.spnCurrencies = Utils.findRequiredViewAsType(source, R.id.spnCurrencies, "field 'spnCurrencies'", Spinner.class);
    // Only a method is bound for btn_view, so the view reference lives solely in viewButton.
    view = Utils.findRequiredView(source, R.id.btn_view, "method 'onViewClick'");
    viewButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportFragment target = this.target;
    // Reading and nulling target before the clears makes any later unbind fail fast instead of
    // touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvStartDate = null;
    target.tvEndDate = null;
    target.llCurrency = null;
    target.dataView = null;
    target.spnCurrencies = null;

    viewStartDate.setOnClickListener(null);
    viewStartDate = null;
    viewEndDate.setOnClickListener(null);
    viewEndDate = null;
    viewButton.setOnClickListener(null);
    viewButton = null;
  }
}
