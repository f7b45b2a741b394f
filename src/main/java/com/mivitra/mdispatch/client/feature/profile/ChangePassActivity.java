package com.mivitra.mdispatch.client.feature.profile;

import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.app.DispatchActivity;
import com.mivitra.mdispatch.client.core.database.UserInfoDB;
import com.mivitra.mdispatch.client.core.event.RequestEvent;
import com.mivitra.mdispatch.client.core.model.UserInfo;
import com.mivitra.mdispatch.client.core.utils.Messages;
import com.mivitra.mdispatch.client.core.utils.ServiceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the sign-in password with changePassword {oldPw,newPw}. On success the new password is
 * stored too, because the next launch signs in with the stored one.
 */
public class ChangePassActivity extends DispatchActivity {

    @BindView(R.id.edtOldPass)
    EditText edtOldPass;
    @BindView(R.id.edtNewPass)
    EditText edtNewPass;
    @BindView(R.id.edtConfirmPass)
    EditText edtConfirmPass;

    @Override
    protected int getLayoutResource() {
        return R.layout.change_pass_activity;
    }

    @OnClick(R.id.btnChangePass)
    void onChangePassClick() {
        String oldPw = edtOldPass.getText().toString();
        String newPw = edtNewPass.getText().toString();
        if (oldPw.isEmpty() || newPw.isEmpty()) {
            Messages.showToast(this, R.string.error_password_empty, false);
        } else if (!newPw.equals(edtConfirmPass.getText().toString())) {
            Messages.showToast(this, R.string.error_password_not_match, false);
        } else {
            Messages.showProgress(this);
            callSocket(new RequestEvent(ServiceUtils.getJSONChangePass(oldPw, newPw), "changePassword", this));
        }
    }

    @Override
    public void onSocketResponse(String action, Object response) {
        if (!"changePassword".equals(action)) {
            return;
        }
        Messages.closeMessage();
        try {
            JSONObject object = new JSONObject(response.toString());
            if (object.optInt("returnCode") != 200) {
                Messages.showToast(this, R.string.error_change_pass, false);
                return;
            }
            UserInfoDB db = UserInfoDB.getInstance(this);
            UserInfo userInfo = db.getPassengerInfo();
            userInfo.setPassword(edtNewPass.getText().toString());
            db.addPassengerInfo(userInfo);
            Messages.showToast(this, R.string.change_pass_ok, false);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestNetworkError() {
        Messages.closeMessage();
        super.onRequestNetworkError();
    }
}
