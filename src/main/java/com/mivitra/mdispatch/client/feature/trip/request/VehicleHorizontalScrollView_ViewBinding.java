/*
 * ButterKnife binder that finds the RadioGroup with id vehicle inside the source view and stores
 * it in the target's field. unbind clears that field again.
 */
package com.mivitra.mdispatch.client.feature.trip.request;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.mdispatch.R;

/**
 * Binds the radio group that VehicleHorizontalScrollView inflates into itself.
 */
public class VehicleHorizontalScrollView_ViewBinding implements Unbinder {
  private VehicleHorizontalScrollView target;

  @UiThread
  public VehicleHorizontalScrollView_ViewBinding(VehicleHorizontalScrollView target) {
    // This constructor searches the target view itself.
    this(target, target);
  }

  @UiThread
  public VehicleHorizontalScrollView_ViewBinding(VehicleHorizontalScrollView target, View source) {
    this.target = target;

    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.vehicle, "field 'mRadioGroup'", RadioGroup.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    VehicleHorizontalScrollView target = this.target;
    // Because the first unbind nulls target, a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRadioGroup = null;
  }
}
