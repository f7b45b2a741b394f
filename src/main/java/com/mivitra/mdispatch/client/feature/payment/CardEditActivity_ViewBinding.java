package com.mivitra.mdispatch.client.feature.payment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.lib.ui.payment.MonthYearEditText;
import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.payment.PortalCodeEditText;

/**
 * Binds the add-card form fields and its save button; unbind() may run only once.
 */
public class CardEditActivity_ViewBinding implements Unbinder {
  private CardEditActivity target;

  private View viewSaveCard;

  @UiThread
  public CardEditActivity_ViewBinding(CardEditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CardEditActivity_ViewBinding(final CardEditActivity target, View source) {
    this.target = target;

    View view;
    target.spnCardType = Utils.findRequiredViewAsType(source, R.id.spnCardType, "field 'spnCardType'", Spinner.class);
    target.edtCardNumber = Utils.findRequiredViewAsType(source, R.id.edtCardNumber, "field 'edtCardNumber'", EditText.class);
    target.edtCardHolder = Utils.findRequiredViewAsType(source, R.id.edtCardHolder, "field 'edtCardHolder'", EditText.class);
    target.edtExpiredDate = Utils.findRequiredViewAsType(source, R.id.edtExpiredDate, "field 'edtExpiredDate'", MonthYearEditText.class);
    target.edtCvv = Utils.findRequiredViewAsType(source, R.id.edtCvv, "field 'edtCvv'", EditText.class);
    target.edtPostalCode = Utils.findRequiredViewAsType(source, R.id.edtPostalCode, "field 'edtPostalCode'", PortalCodeEditText.class);
    target.spnCountry = Utils.findRequiredViewAsType(source, R.id.spnCountry, "field 'spnCountry'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.btnSaveCard, "method 'onSaveCardClick'");
    viewSaveCard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSaveCardClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CardEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spnCardType = null;
    target.edtCardNumber = null;
    target.edtCardHolder = null;
    target.edtExpiredDate = null;
    target.edtCvv = null;
    target.edtPostalCode = null;
    target.spnCountry = null;

    viewSaveCard.setOnClickListener(null);
    viewSaveCard = null;
  }
}
