/*
 * Binds the fleet code activity's edit text and continue button. The one-argument constructor uses
 * the window's decor view as the lookup root. The continue button's listener calls
 * OnContinueClick. unbind clears the field and the listener, and a second call throws.
 */
package com.mivitra.mdispatch.client.feature.signin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.mdispatch.R;

public class FleetCodeActivity_ViewBinding implements Unbinder {
  private FleetCodeActivity target;

  private View viewContinue;

  @UiThread
  public FleetCodeActivity_ViewBinding(FleetCodeActivity target) {
    // The decor view covers the whole window, so both ids must be in the activity's content by the
    // time this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FleetCodeActivity_ViewBinding(final FleetCodeActivity target, View source) {
    this.target = target;

    View view;
    target.edtFleetCode = Utils.findRequiredViewAsType(source, R.id.edtFleetCode, "field 'edtFleetCode'", EditText.class);
    // The continue button gets no field in the activity, so its only reference is viewContinue,
    // which unbind uses to remove the listener.
    view = Utils.findRequiredView(source, R.id.btnContinueFleet, "method 'OnContinueClick'");
    viewContinue = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnContinueClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FleetCodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtFleetCode = null;

    viewContinue.setOnClickListener(null);
    viewContinue = null;
  }
}
