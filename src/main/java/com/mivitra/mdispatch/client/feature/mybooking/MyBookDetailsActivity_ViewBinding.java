/*
 * Connects MyBookDetailsActivity to its layout. The constructor looks up each required view and
 * stores the update and cancel buttons, progress views, avatar and vehicle images and scroll
 * container in the activity's fields. It also wires six views to click handlers. The edit note,
 * messages, call and edit destination views have no field in the activity, so only this binding
 * holds them, and unbind uses them to detach their listeners. unbind may run once, and afterwards
 * the activity's fields are null.
 */
package com.mivitra.mdispatch.client.feature.mybooking;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.control.RoundedImageView;

public class MyBookDetailsActivity_ViewBinding implements Unbinder {
  private MyBookDetailsActivity target;

  private View updateButtonView;
  private View cancelButtonView;
  private View editNoteView;
  private View messagesView;
  private View callView;
  private View editDestinationView;

  @UiThread
  public MyBookDetailsActivity_ViewBinding(MyBookDetailsActivity target) {
    // Searches from the window's decor view, so the activity's layout must be set before this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyBookDetailsActivity_ViewBinding(final MyBookDetailsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, naming the field and method in
    // its message.
    view = Utils.findRequiredView(source, R.id.btnUpdate, "field 'mBtnUpdate' and method 'updateBook'");
    target.mBtnUpdate = Utils.castView(view, R.id.btnUpdate, "field 'mBtnUpdate'", Button.class);
    updateButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateBook();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'mBtnCancel' and method 'onCancelClick'");
    target.mBtnCancel = Utils.castView(view, R.id.btnCancel, "field 'mBtnCancel'", Button.class);
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    // The progress views are kept as plain View, so no cast is done for them.
    target.mProAvatar = Utils.findRequiredView(source, R.id.progressAvatar, "field 'mProAvatar'");
    target.mProVehicle = Utils.findRequiredView(source, R.id.progressVehicle, "field 'mProVehicle'");
    target.imAvatar = Utils.findRequiredViewAsType(source, R.id.imAvatar, "field 'imAvatar'", RoundedImageView.class);
    target.imVehicle = Utils.findRequiredViewAsType(source, R.id.imVehicle, "field 'imVehicle'", RoundedImageView.class);
    // llScroll must be a LinearLayout in the layout, or findRequiredViewAsType fails the cast.
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.llScroll, "field 'mScrollView'", LinearLayout.class);
    // Bound only for its click, which calls onEditNoteClick; the three views below follow the same
    // pattern.
    view = Utils.findRequiredView(source, R.id.tvEditNote, "method 'onEditNoteClick'");
    editNoteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditNoteClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imvMessages, "method 'onMessageClick'");
    messagesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMessageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imCall, "method 'onCallClick'");
    callView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvEditTo, "method 'onEditDestinationClick'");
    editDestinationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditDestinationClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyBookDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnUpdate = null;
    target.mBtnCancel = null;
    target.mProAvatar = null;
    target.mProVehicle = null;
    target.imAvatar = null;
    target.imVehicle = null;
    target.mScrollView = null;

    // Listeners are cleared before the references are dropped, so these views no longer call into
    // the released activity.
    updateButtonView.setOnClickListener(null);
    updateButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    editNoteView.setOnClickListener(null);
    editNoteView = null;
    messagesView.setOnClickListener(null);
    messagesView = null;
    callView.setOnClickListener(null);
    callView = null;
    editDestinationView.setOnClickListener(null);
    editDestinationView = null;
  }
}
