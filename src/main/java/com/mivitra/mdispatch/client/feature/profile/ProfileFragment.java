/*
 * Shows the signed-in passenger's profile as read-only fields and passes editing on to
 * ProfileEditActivity. Once the view exists, every field is disabled and filled from UserInfoDB.
 * Glide loads the avatar, and a progress view stays visible until the load succeeds or fails. The
 * edit menu action copies the values now on screen into a Bundle and starts the edit activity
 * under the ACTION_EDIT request code. When that activity returns RESULT_OK, a toast is shown and
 * the fields are reloaded from the database. The change-password button opens ChangePassActivity.
 */
package com.mivitra.mdispatch.client.feature.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.app.DispatchFragment;
import com.mivitra.mdispatch.client.core.control.RoundedImageView;
import com.mivitra.mdispatch.client.core.database.DeviceDB;
import com.mivitra.mdispatch.client.core.database.UserInfoDB;
import com.mivitra.mdispatch.client.core.model.UserInfo;
import com.mivitra.mdispatch.client.core.utils.Messages;

public class ProfileFragment extends DispatchFragment {
  /**
   * This request code is the one onActivityResult checks to recognise a return from the edit
   * screen.
   */
  public static final int ACTION_EDIT = 1;
  @BindView(R.id.imAvatarProfile) RoundedImageView mAvatarProfile;
  @BindView(R.id.edtPhoneProfile) EditText mEditTextPhone;
  @BindView(R.id.edtEmailProfile) EditText mEditTextEmail;
  @BindView(R.id.edtLastName) EditText mEditTextLastName;
  @BindView(R.id.edtFirstName) EditText mEditTextFirstName;
  @BindView(R.id.tvFullName) TextView tvFullName;
  @BindView(R.id.progressAvatar) View mProgressAvatar;
  @BindView(R.id.edtQueueArea) EditText edtQueueArea;

  @Override
  protected int getLayoutResource() {
    return R.layout.profile_activity;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setHasOptionsMenu(true);
    setActionBarTitle(R.string.menu_profile);

    // Fields are only for display here; all changes go through the edit activity opened from the
    // menu.
    mEditTextPhone.setEnabled(false);
    mEditTextFirstName.setEnabled(false);
    mEditTextLastName.setEnabled(false);
    mEditTextEmail.setEnabled(false);
    edtQueueArea.setEnabled(false);
    loadPassengerInfo();
  }

  private void loadPassengerInfo() {
    UserInfoDB db = UserInfoDB.getInstance(getActivity());
    UserInfo userInfo = db.getPassengerInfo();
    // If no passenger is stored, nothing is filled, and the progress view keeps whatever
    // visibility the layout gives it.
    if (userInfo != null) {
      // For first name "Ann" and last name "Lee" this shows "Ann Lee"; a null part is formatted as
      // the text "null".
      tvFullName.setText(String.format("%s %s",
              userInfo.getFirstName(),
              userInfo.getLastName()));
      mEditTextPhone.setText(userInfo.getPhoneFormat().getFull());
      mEditTextEmail.setText(userInfo.getEmail());
      mEditTextLastName.setText(userInfo.getLastName());
      mEditTextFirstName.setText(userInfo.getFirstName());
      edtQueueArea.setText(userInfo.getDispatcherInfo().getQueuingArea().getName());
      if(!TextUtils.isEmpty(userInfo.getAvatar())) {
        mProgressAvatar.setVisibility(View.VISIBLE);
        // The stored avatar value is appended to DeviceDB's base image URL as is, with no
        // separator added between them.
        String imageUrl = DeviceDB.getInstance(getActivity()).getImageUrl() + userInfo.getAvatar();
        // Glide.with(this) ties the request to this fragment's lifecycle, so the load is dropped
        // when the fragment stops or is destroyed.
        Glide.with(this)
                .load(imageUrl)
                .asBitmap()
                .listener(new RequestListener<String, Bitmap>() {
                  @Override
                  public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    mProgressAvatar.setVisibility(View.GONE);
                    // Returning false lets Glide continue its normal handling; the listener only
                    // hides the progress view, on failure as well as on success.
                    return false;
                  }

                  @Override
                  public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    mProgressAvatar.setVisibility(View.GONE);
                    return false;
                  }
                })
                .into(mAvatarProfile);
      } else {
        // With no avatar path there is nothing to wait for, so the progress view is hidden at
        // once.
        mProgressAvatar.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.action_edit, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Returning true consumes the edit action; any other item returns false without calling super.
    switch (item.getItemId()) {
      case R.id.actionEdit: {
        openEditProfile();
        return true;
      }
      default: {
        return false;
      }
    }
  }

  private void openEditProfile() {
    Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
    Bundle bundle = new Bundle();
    // All of these values come from the views as shown now, except url, which is read again from
    // UserInfoDB.
    bundle.putString("from", "ProfileActivity");
    bundle.putString("email", mEditTextEmail.getText().toString());
    bundle.putString("ln", mEditTextLastName.getText().toString());
    bundle.putString("fn", mEditTextFirstName.getText().toString());
    bundle.putString("fullN", tvFullName.getText().toString());
    bundle.putString("queuing", edtQueueArea.getText().toString());
    bundle.putString("url", UserInfoDB.getInstance(getActivity()).getAvatar());
    intent.putExtras(bundle);
    startActivityForResult(intent, ACTION_EDIT);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Both checks must pass, so a cancelled edit or a result for another request only reaches
    // super.
    if (resultCode == Activity.RESULT_OK && requestCode == ACTION_EDIT) {
      String message = this.getString(R.string.change_profile_ok);
      Messages.showToast(getActivity(), message, false);
      // The fields are refreshed from the database, not from the returned Intent, so they show
      // whatever was saved.
      loadPassengerInfo();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @OnClick(R.id.btn_change_pass)
  void onChangePassClick() {
    startActivityClearTop(ChangePassActivity.class);
  }
}
