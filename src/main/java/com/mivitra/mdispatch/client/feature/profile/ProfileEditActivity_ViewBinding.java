/*
 * Connects ProfileEditActivity's fields and event methods to the views of its window. The
 * constructor finds each required view by id inside a source view, casts it, and stores it in the
 * target's fields. It sends avatar taps to onAvatarClick and sends every text change in the
 * last-name and first-name fields to the matching target method. The binding keeps its own
 * references to the views that have listeners and to the two watchers, so that unbind can detach
 * exactly those listeners. Call unbind once after construction; a second call throws
 * IllegalStateException.
 */
package com.mivitra.mdispatch.client.feature.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.control.RoundedImageView;

public class ProfileEditActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so this field also records whether the bindings are still live.
   */
  private ProfileEditActivity target;

  private View avatarView;

  private View lastNameView;

  private TextWatcher lastNameTextWatcher;

  private View firstNameView;

  private TextWatcher firstNameTextWatcher;

  @UiThread
  public ProfileEditActivity_ViewBinding(ProfileEditActivity target) {
    // With no explicit source, the decor view is searched, so any view in the activity's whole
    // window can be bound.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProfileEditActivity_ViewBinding(final ProfileEditActivity target, View source) {
    this.target = target;

    View view;
    // The description string names both the field and the click method, so a failed lookup reports
    // what needed this id.
    view = Utils.findRequiredView(source, R.id.imAvatarProfile, "field 'mAvatarProfile' and method 'onAvatarClick'");
    target.mAvatarProfile = Utils.castView(view, R.id.imAvatarProfile, "field 'mAvatarProfile'", RoundedImageView.class);
    // Kept so unbind can remove the click listener even after the target's own field has been
    // cleared.
    avatarView = view;
    // The debouncing listener turns a quick burst of taps into a single onAvatarClick call instead
    // of several.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAvatarClick();
      }
    });
    target.mEditTextEmail = Utils.findRequiredViewAsType(source, R.id.edtEmailProfile, "field 'mEditTextEmail'", EditText.class);
    view = Utils.findRequiredView(source, R.id.edtLastName, "field 'mEditTextLastName' and method 'onEditLastNameChange'");
    target.mEditTextLastName = Utils.castView(view, R.id.edtLastName, "field 'mEditTextLastName'", EditText.class);
    lastNameView = view;
    // Only onTextChanged forwards anything, and it passes the whole current text s rather than the
    // changed range given by start and count; the other two callbacks are empty.
    lastNameTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onEditLastNameChange(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(lastNameTextWatcher);
    view = Utils.findRequiredView(source, R.id.edtFirstName, "field 'mEditTextFirstName' and method 'onEditFirstNameChange'");
    target.mEditTextFirstName = Utils.castView(view, R.id.edtFirstName, "field 'mEditTextFirstName'", EditText.class);
    firstNameView = view;
    firstNameTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onEditFirstNameChange(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(firstNameTextWatcher);
    // These views get no listeners, so unlike the others no reference to them is kept here.
    target.tvFullName = Utils.findRequiredViewAsType(source, R.id.tvFullName, "field 'tvFullName'", TextView.class);
    target.mProgressAvatar = Utils.findRequiredView(source, R.id.progressAvatar, "field 'mProgressAvatar'");
    target.edtQueueArea = Utils.findRequiredViewAsType(source, R.id.edtQueueArea, "field 'edtQueueArea'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied and cleared first, so a second unbind finds null and throws instead of
    // detaching listeners twice.
    ProfileEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatarProfile = null;
    target.mEditTextEmail = null;
    target.mEditTextLastName = null;
    target.mEditTextFirstName = null;
    target.tvFullName = null;
    target.mProgressAvatar = null;
    target.edtQueueArea = null;

    // The stored views are used here because the target's fields were nulled above; each watcher
    // is removed by the same instance that was added.
    avatarView.setOnClickListener(null);
    avatarView = null;
    ((TextView) lastNameView).removeTextChangedListener(lastNameTextWatcher);
    lastNameTextWatcher = null;
    lastNameView = null;
    ((TextView) firstNameView).removeTextChangedListener(firstNameTextWatcher);
    firstNameTextWatcher = null;
    firstNameView = null;
  }
}
