/*
 * Connects a RequestView to its layout. The constructor looks up each required view by id, casts
 * it into the matching field, and wires imbPre and imbNext to onPreClick and onNextClick through
 * debouncing click listeners. unbind undoes this by nulling the fields and detaching both click
 * listeners; a second unbind throws IllegalStateException.
 */
package com.mivitra.mdispatch.client.feature.trip.request;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.mdispatch.R;

public class RequestView_ViewBinding implements Unbinder {
  private RequestView target;

  /**
   * Kept so unbind can detach the click listener from the pre button.
   */
  private View viewPre;

  private View viewNext;

  @UiThread
  public RequestView_ViewBinding(RequestView target) {
    // The view itself is the source, so every lookup searches its own hierarchy.
    this(target, target);
  }

  @UiThread
  public RequestView_ViewBinding(final RequestView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or has the wrong type, and the quoted
    // text names the field in the error.
    target.mContainerVehicleRadio = Utils.findRequiredViewAsType(source, R.id.containerVehicleRadio, "field 'mContainerVehicleRadio'", HorizontalScrollView.class);
    target.mDividerView = Utils.findRequiredView(source, R.id.vDivider, "field 'mDividerView'");
    target.mContainerSlider = Utils.findRequiredViewAsType(source, R.id.containerSlider, "field 'mContainerSlider'", LinearLayout.class);
    target.mContainerConfirmation = Utils.findRequiredViewAsType(source, R.id.containerConfirmation, "field 'mContainerConfirmation'", LinearLayout.class);
    target.mVehicleRadioGroup = Utils.findRequiredViewAsType(source, R.id.vehicleRadioGroup, "field 'mVehicleRadioGroup'", LinearLayout.class);
    target.mContainerVehicleHorizontalScrollView = Utils.findRequiredViewAsType(source, R.id.containerVHSV, "field 'mContainerVehicleHorizontalScrollView'", LinearLayout.class);
    target.mVehicleLabel = Utils.findRequiredViewAsType(source, R.id.vehicleLabel, "field 'mVehicleLabel'", VehicleLabel.class);
    target.mVehSeekBar = Utils.findRequiredViewAsType(source, R.id.vehSeekBar, "field 'mVehSeekBar'", VehSeekBar.class);
    target.mTextViewCreditCard = Utils.findRequiredViewAsType(source, R.id.tvCreditCard, "field 'mTextViewCreditCard'", TextView.class);
    viewPre = Utils.findRequiredView(source, R.id.imbPre, "method 'onPreClick'");
    // DebouncingOnClickListener ignores clicks that come too soon after one it has accepted, so a
    // quick double tap pages only once.
    viewPre.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPreClick();
      }
    });
    viewNext = Utils.findRequiredView(source, R.id.imbNext, "method 'onNextClick'");
    viewNext.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    RequestView target = this.target;
    // target serves as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainerVehicleRadio = null;
    target.mDividerView = null;
    target.mContainerSlider = null;
    target.mContainerConfirmation = null;
    target.mVehicleRadioGroup = null;
    target.mContainerVehicleHorizontalScrollView = null;
    target.mVehicleLabel = null;
    target.mVehSeekBar = null;
    target.mTextViewCreditCard = null;

    viewPre.setOnClickListener(null);
    viewPre = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
  }
}
