/*
 * Screen where the user enters a fleet code, which is checked against the server before moving on
 * to sign-in. The field is prefilled from stored testing info and the keyboard is shown on start.
 * On continue, an empty code only shows a toast. Otherwise a progress indicator appears and the
 * code is sent as fleetId. An active fleet with return code 200 stores the code and fleet settings
 * and opens SignInActivity; an inactive fleet or any other result shows a toast and stays here. A
 * request error stores just the code and continues to sign-in anyway.
 */
package com.mivitra.mdispatch.client.feature.signin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.app.DispatchActivity;
import com.mivitra.mdispatch.client.core.database.DeviceDB;
import com.mivitra.mdispatch.client.core.model.FleetResponse;
import com.mivitra.mdispatch.client.core.network.QUpWebServiceApi;
import com.mivitra.mdispatch.client.core.utils.Messages;
import com.mivitra.mdispatch.library.network.QUpRestAdapter;
import com.mivitra.mdispatch.library.util.KeyboardUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class FleetCodeActivity extends DispatchActivity {

    @Inject
    ActionBar actionBar;

    @BindView(R.id.edtFleetCode)
    EditText edtFleetCode;

    /**
     * Posted in focusAndShowKeyboard rather than called directly, so showKeyboard runs in a later
     * message after the focus request.
     */
    private Runnable keyboardRunnable = new Runnable() {
        @Override
        public void run() {
            KeyboardUtils.showKeyboard(FleetCodeActivity.this, edtFleetCode);
        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.fleet_code_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.setTitle(getString(R.string.fleet_code));
        actionBar.setDisplayHomeAsUpEnabled(false);

        // Element 1 of the testing info array is used as the prefilled code, and an array shorter
        // than two elements would throw here.
        edtFleetCode.setText(DeviceDB.getInstance(this).getTestingInfo()[1]);
        edtFleetCode.setSelection(edtFleetCode.length());

        focusAndShowKeyboard(edtFleetCode);
    }

    @OnClick(R.id.btnContinueFleet)
    void OnContinueClick() {
        String fleetCode = edtFleetCode.getText().toString();
        // isEmpty rejects only the empty string, so an input of "  " passes and is sent to the
        // server unchanged.
        if (TextUtils.isEmpty(fleetCode)) {
            Messages.showToast(this, R.string.input_fleet_code_error, false);
        } else {
            Messages.showProgress(this);
            hideKeyboard(edtFleetCode);

            Map<String, String> params = new HashMap<>();
            params.put("fleetId", edtFleetCode.getText().toString());

            // The request runs on a new thread and results come back on the main thread, since
            // both handlers touch views and start activities. addDisposable ties the subscription
            // to the activity.
            // Deferred so that a missing server address (a fresh install) fails the check too.
            addDisposable(Observable.defer(() -> QUpRestAdapter.createApi(this, QUpWebServiceApi.class)
                    .checkFleetCode(params))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::handleFleetResponse, this::handleError));
        }
    }

    private void handleFleetResponse(FleetResponse fleetResponse) {
        // A null response, or a code such as 404, falls through to the invalid-code toast, and the
        // user stays on this screen.
        if (fleetResponse != null && fleetResponse.getReturnCode() == 200) {
            if (!fleetResponse.isActive()) {
                Messages.showToast(this, R.string.fleet_inactive, true);
            } else {
                // The code is read from the edit text again when the response arrives, so the
                // stored code is whatever the field holds at that moment.
                DeviceDB.getInstance(this).addFleetCodeAndPasswordSetting(
                        edtFleetCode.getText().toString(), fleetResponse.isPassword(),
                        fleetResponse.isSwitchMap(), fleetResponse.getCountry());

                Intent intent = new Intent(this, SignInActivity.class);
                // With CLEAR_TOP, if a SignInActivity is already on the back stack, the activities
                // above it are removed; finish also drops this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        } else {
            Messages.showToast(this, R.string.error_input_fleet_code_invalid, false);
        }
    }

    // On a failed fleet check the entered code is stored anyway and sign-in continues.
    private void handleError(Throwable throwable) {
        Messages.closeMessage();
        DeviceDB.getInstance(this).addFleetCode(edtFleetCode.getText().toString());
        // Same destination as the success path, but no password, map or country setting is stored.
        startActivityClearTop(SignInActivity.class);
        finish();
    }

    protected void hideKeyboard(View edtText) {
        KeyboardUtils.hideKeyboard(this, edtText);
    }

    protected void focusAndShowKeyboard(View editText) {
        editText.requestFocus();
        // Focus is requested first so that the keyboard shown by the posted runnable targets this
        // field.
        editText.post(keyboardRunnable);
    }
}
