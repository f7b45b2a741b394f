/*
 * Connects UpdateActivity's btnRemind, btnNo and txtUpdate fields to views found under a root
 * view, and wires the three buttons' clicks to onRemindClick, onNoThanksClick and onUpdateClick.
 * The View objects are kept in fields so that unbind can remove their listeners later. unbind
 * clears the activity's fields and the listeners, and a second call throws.
 */
package com.mivitra.mdispatch.client.feature.update;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.mdispatch.R;

public class UpdateActivity_ViewBinding implements Unbinder {
  private UpdateActivity target;

  private View viewRemind;

  private View viewNo;

  private View viewUpdateNow;

  @UiThread
  public UpdateActivity_ViewBinding(UpdateActivity target) {
    // Uses the window's decor view as the root, so the activity's content must be set before
    // binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpdateActivity_ViewBinding(final UpdateActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is not in the layout; the description string names the field and method in
    // that error.
    view = Utils.findRequiredView(source, R.id.btn_remind, "field 'btnRemind' and method 'onRemindClick'");
    target.btnRemind = Utils.castView(view, R.id.btn_remind, "field 'btnRemind'", Button.class);
    viewRemind = view;
    // The debouncing listener ignores clicks that come in quick succession, so a double tap starts
    // only one action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRemindClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_no, "field 'btnNo' and method 'onNoThanksClick'");
    target.btnNo = Utils.castView(view, R.id.btn_no, "field 'btnNo'", Button.class);
    viewNo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNoThanksClick();
      }
    });
    target.txtUpdate = Utils.findRequiredViewAsType(source, R.id.txtUpdate, "field 'txtUpdate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_update_now, "method 'onUpdateClick'");
    viewUpdateNow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUpdateClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateActivity target = this.target;
    // target also marks the bound state: null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnRemind = null;
    target.btnNo = null;
    target.txtUpdate = null;

    viewRemind.setOnClickListener(null);
    viewRemind = null;
    viewNo.setOnClickListener(null);
    viewNo = null;
    viewUpdateNow.setOnClickListener(null);
    viewUpdateNow = null;
  }
}
