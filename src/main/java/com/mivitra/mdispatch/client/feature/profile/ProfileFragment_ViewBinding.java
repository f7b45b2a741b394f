/*
 * Connects ProfileFragment's fields to views found inside a caller-supplied root view, and sends
 * taps on the change-password button to onChangePassClick. Only the button view is kept, because
 * it is the only view given a listener here. unbind nulls every bound field and removes that
 * listener, and a second call throws IllegalStateException.
 */
package com.mivitra.mdispatch.client.feature.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.control.RoundedImageView;

public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, so this field marks whether the bindings are still active.
   */
  private ProfileFragment target;

  private View changePassView;

  @UiThread
  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    View view;
    target.mAvatarProfile = Utils.findRequiredViewAsType(source, R.id.imAvatarProfile, "field 'mAvatarProfile'", RoundedImageView.class);
    target.mEditTextPhone = Utils.findRequiredViewAsType(source, R.id.edtPhoneProfile, "field 'mEditTextPhone'", EditText.class);
    target.mEditTextEmail = Utils.findRequiredViewAsType(source, R.id.edtEmailProfile, "field 'mEditTextEmail'", EditText.class);
    target.mEditTextLastName = Utils.findRequiredViewAsType(source, R.id.edtLastName, "field 'mEditTextLastName'", EditText.class);
    target.mEditTextFirstName = Utils.findRequiredViewAsType(source, R.id.edtFirstName, "field 'mEditTextFirstName'", EditText.class);
    target.tvFullName = Utils.findRequiredViewAsType(source, R.id.tvFullName, "field 'tvFullName'", TextView.class);
    target.mProgressAvatar = Utils.findRequiredView(source, R.id.progressAvatar, "field 'mProgressAvatar'");
    target.edtQueueArea = Utils.findRequiredViewAsType(source, R.id.edtQueueArea, "field 'edtQueueArea'", EditText.class);
    // The button has no field on the target; it is looked up only to attach the click handler, so
    // its description names just the method.
    view = Utils.findRequiredView(source, R.id.btn_change_pass, "method 'onChangePassClick'");
    // Kept because, apart from the target, this is the only way unbind can reach the button to
    // remove its listener.
    changePassView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChangePassClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before any other work means a repeated unbind fails at the null check above
    // instead of touching views again.
    this.target = null;

    target.mAvatarProfile = null;
    target.mEditTextPhone = null;
    target.mEditTextEmail = null;
    target.mEditTextLastName = null;
    target.mEditTextFirstName = null;
    target.tvFullName = null;
    target.mProgressAvatar = null;
    target.edtQueueArea = null;

    // The listener is removed through the stored view, since the button has no target field that
    // could be used for this.
    changePassView.setOnClickListener(null);
    changePassView = null;
  }
}
