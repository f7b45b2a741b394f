/*
 * Launch screen that runs a check chain once fine location is granted and the location provider is
 * enabled: after a short delay it verifies the stored fleet id with the server, then either opens
 * sign-in or starts QUpService. Socket replies arrive in onSocketResponse, which picks the next
 * screen (main, update, fleet code, sign-in) from their returnCode. The two disposables are the
 * shared state: scheduleCheck keeps a single pending timer, and onPause disposes both the timer
 * and the fleet request, so the chain restarts from onResume each time the screen returns.
 */
package com.mivitra.mdispatch.client.feature.launch;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.app.DispatchActivity;
import com.mivitra.mdispatch.client.core.app.QUpMainActivity;
import com.mivitra.mdispatch.client.core.database.DeviceDB;
import com.mivitra.mdispatch.client.core.database.UserInfoDB;
import com.mivitra.mdispatch.client.core.event.RequestEvent;
import com.mivitra.mdispatch.client.core.model.FleetResponse;
import com.mivitra.mdispatch.client.core.model.UserInfo;
import com.mivitra.mdispatch.client.core.network.QUpWebServiceApi;
import com.mivitra.mdispatch.client.core.network.response.SignInResponse;
import com.mivitra.mdispatch.client.core.service.QUpService;
import com.mivitra.mdispatch.client.core.utils.Messages;
import com.mivitra.mdispatch.client.core.utils.NumberUtils;
import com.mivitra.mdispatch.client.core.utils.ServiceUtils;
import com.mivitra.mdispatch.client.feature.signin.FleetCodeActivity;
import com.mivitra.mdispatch.client.feature.signin.SignInActivity;
import com.mivitra.mdispatch.client.feature.update.UpdateActivity;
import com.mivitra.mdispatch.library.app.LocationUtils;
import com.mivitra.mdispatch.library.network.QUpRestAdapter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends DispatchActivity {

    /**
     * Pending delayed check; scheduleCheck disposes any earlier one before storing a new one, and
     * onPause disposes it so no check fires while the screen is paused.
     */
    private Disposable timerDisposable;
    /**
     * Running fleet-code request; disposing it in onPause means neither handleFleetResponse nor
     * handleConnectionError runs after the screen has paused.
     */
    private Disposable fleetCheckDisposable;

    @Override
    protected int getLayoutResource() {
        return R.layout.splash_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When a different DispatchActivity instance is already current, the splash skips its own
        // flow and finishes at once, first relaunching that instance's intent if its getState()
        // returns ACTIVITY_STATE_DESTROY.
        if (getInstance() != null && !(getInstance() instanceof SplashActivity)) {
            if (getInstance().getState() == ACTIVITY_STATE_DESTROY) {
                startActivity(getInstance().getIntent());
            }
            finish();
        }
    }

    private void verifyFleetCode() {
        // With no stored fleet id there is nothing for the server to check, so QUpService is
        // started directly with startByUser set.
        if (!TextUtils.isEmpty(DeviceDB.getInstance(this).getFleetId())) {
            // check info from server
            HashMap<String, String> params = new HashMap<>();
            params.put("fleetId", DeviceDB.getInstance(this).getFleetId());

            // The request runs on a new thread and its result is delivered on the main thread,
            // because both handlers show dialogs or start activities.
            fleetCheckDisposable = QUpRestAdapter.createApi(this, QUpWebServiceApi.class).verifyFleetCode(params)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::handleFleetResponse, this::handleConnectionError);
        } else {
            Intent serviceIntent = new Intent(SplashActivity.this, QUpService.class);
            serviceIntent.putExtra("startByUser", true);
            startService(serviceIntent);
        }
    }

    private void handleFleetResponse(FleetResponse response) {
        // A null response or any returnCode other than 200 is treated as an invalid fleet code:
        // only a toast is shown and the user stays on the splash.
        if (response != null && response.getReturnCode() == 200) {
            String userId = UserInfoDB.getInstance(this).getUserId();
            // The stored password flag is compared before the server's password, map-switch and
            // country values are saved over it.
            boolean passwordChanged = DeviceDB.getInstance(this).isPasswordRequire() != response.isPassword();
            DeviceDB.getInstance(this).addPasswordSettingAndCountry(
                    response.isPassword(), response.isSwitchMap(), response.getCountry());

            // Sign-in opens when no user id is stored or the stored password flag differs from the
            // server's; otherwise QUpService is started with startByUser set, the same as in
            // verifyFleetCode.
            if (userId == null || passwordChanged) {
                // goto signIn screen
                Intent signInActivity = new Intent(this, SignInActivity.class);
                signInActivity.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
                signInActivity.putExtra("password", response.isPassword());
                startActivity(signInActivity);
            } else {
                Intent serviceIntent = new Intent(SplashActivity.this, QUpService.class);
                serviceIntent.putExtra("startByUser", true);
                startService(serviceIntent);
            }
        } else {
            Messages.showToast(this, R.string.error_input_fleet_code_invalid, false);
        }
    }

    private void handleConnectionError(Throwable error) {
        // Cancel closes the splash; try again schedules a fresh check after one second through
        // retryConnection.
        Messages.showMessageConfirm(this,
                R.string.error_connection,
                R.string.cancel,
                R.string.try_again,
                this::finish,
                this::retryConnection);
    }

    private void retryConnection() {
        scheduleCheck(1000);
    }

    private void scheduleCheck(long delayMillis) {
        // Disposing the earlier timer first keeps only one pending check. For example, if onResume
        // has scheduled 3000 ms and a retry then schedules 1000 ms, the retry replaces the first
        // timer instead of both firing.
        if (timerDisposable != null && !timerDisposable.isDisposed())
            timerDisposable.dispose();

        // The timer emits once after delayMillis and then calls verifyFleetCode on the main thread;
        // timer errors are only printed.
        timerDisposable = Observable.timer(delayMillis, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTimerFired, Throwable::printStackTrace);
    }

    private void onTimerFired(Long tick) {
        verifyFleetCode();
    }

    @Override
    public void onBackPressed() {
        // Back closes the splash directly instead of using the default handling.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks only start when fine location is granted; without it, onResume schedules nothing.
        // The request code REQUEST_LOCATION_PROVIDER passed here is the one onActivityResult handles.
        if (ContextCompat.checkSelfPermission(this,
                "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            // all good, check if location provider is enabled
            LocationUtils.isProviderEnabled(this, REQUEST_LOCATION_PROVIDER, this::onLocationEnabled);
        }
    }

    private void onLocationEnabled()
    {
        scheduleCheck(3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both pending jobs are dropped, so a later onResume starts the chain again from the
        // beginning.
        if (timerDisposable != null && !timerDisposable.isDisposed())
            timerDisposable.dispose();
        if (fleetCheckDisposable != null && !fleetCheckDisposable.isDisposed())
            fleetCheckDisposable.dispose();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOCATION_PROVIDER) {
            // location provider was not enabled: quit the app
            if (resultCode == RESULT_CANCELED) {
                // The order is: close the screen, stop QUpService, then end the whole process, so
                // nothing keeps running after a cancelled location prompt.
                finish();
                stopService(new Intent(SplashActivity.this, QUpService.class));
                System.runFinalization();
                System.exit(0);
            } else {
                // Any other result resumes the normal flow with the same 3 s delay that
                // onLocationEnabled uses.
                scheduleCheck(3000);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onSocketResponse(String event, Object responseData) {
        try
        {
            // Routing is by the reply's returnCode. A reply without returnCode, or a case missing
            // the field it reads (currentRev, msg), throws JSONException; that is printed and the
            // screen stays where it is.
            switch (((JSONObject)responseData).getInt("returnCode")) {
                case -1:
                {
                    // Cancel runs disconnectAndFinish, which disconnects and closes the splash;
                    // try again runs resendAuthorise, which resends the authorise request.
                    Messages.showMessageConfirm(
                            this,
                            R.string.error_connection,
                            R.string.cancel,
                            R.string.try_again,
                            this::disconnectAndFinish,
                            this::resendAuthorise
                    );
                    break;
                }
                case 0:
                {
                    // Most branches call disconnectSocket before leaving the splash; cases -1,
                    // 1 and 14 do not call it here.
                    disconnectSocket();
                    Messages.showMessage(this, R.string.server_unavailable, this::finish);
                    break;
                }
                case 7:
                {
                    disconnectSocket();
                    startActivityClearTop(UpdateActivity.class);
                    finish();
                    break;
                }
                case 1:
                {
                    String dispatchRev = ((JSONObject)responseData).getString("currentRev");
                    // shouldUpdate comes from NumberUtils.isOlderVersion applied to the server's
                    // currentRev and "4.6.3101". The main screen opens when it is false or the
                    // update reminder is already recorded; otherwise UpdateActivity opens with
                    // from set to 2.
                    boolean shouldUpdate =  NumberUtils.isOlderVersion(dispatchRev, "4.6.3101");
                    if (!shouldUpdate || DeviceDB.getInstance(SplashActivity.this).isUpdateAppReminded()) {
                        startActivityClearTop(QUpMainActivity.class);
                    }
                    else
                    {
                        Intent intent = new Intent(SplashActivity.this, UpdateActivity.class);
                        intent.putExtra("from", 2);
                        startActivity(intent);
                    }
                    finish();
                    break;
                }
                case 2:
                {
                    disconnectSocket();
                    // Without a stored fleet id the user must enter a fleet code first; with one,
                    // only sign-in is shown. The default case makes the same choice after clearing
                    // user info.
                    if (TextUtils.isEmpty(DeviceDB.getInstance(this).getFleetId())) {
                        startActivityClearTop(FleetCodeActivity.class);
                    } else {
                        startActivityClearTop(SignInActivity.class);
                    }
                    finish();
                    break;
                }
                case 6:
                {
                    disconnectSocket();
                    Messages.showMessage(this, R.string.server_maintenance, this::finish);
                    break;
                }
                case 10:
                {
                    disconnectSocket();
                    String msg = ((JSONObject)responseData).getString("msg");
                    Messages.showMessage(this, msg, this::finish);
                    break;
                }
                case 11: {
                    /**
                     * 1: cancel all notifications
                     * 2: require a password from now on
                     * 3: jump to SignIn screen with password option
                     */
                    disconnectSocket();
                    // The password setting is stored before sign-in opens with password true;
                    // unlike the other navigating cases, the splash is not finished here.
                    DeviceDB.getInstance(this).addPasswordSetting(true);
                    Intent intent = new Intent(this, SignInActivity.class);
                    intent.putExtra("password", true);
                    intent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                }
                case 14:
                {
                    // Stores the dispatch and map values from the sign-in info, then sends the
                    // same mode-1 authorise request that resendAuthorise sends.
                    UserInfo info = SignInResponse.get(responseData).getInfo();
                    DeviceDB.getInstance(this).addTestingInfo(
                            info.getDispatch(),
                            info.getMap());
                    JSONObject data = ServiceUtils.getJSONAuthorise(
                            UserInfoDB.getInstance(SplashActivity.this).getPassengerInfo(),
                            SplashActivity.this);
                    RequestEvent requestEvent = new RequestEvent(data, SplashActivity.this);
                    requestEvent.setMode(1);
                    callSocket(requestEvent);
                    break;
                }
                default:
                {
                    disconnectSocket();
                    // Any code not listed above clears all stored user info before going back to
                    // fleet code or sign-in.
                    QUpService.clearAllUserInfo(SplashActivity.this);
                    if (TextUtils.isEmpty(DeviceDB.getInstance(this).getFleetId())) {
                        startActivityClearTop(FleetCodeActivity.class);
                    } else {
                        startActivityClearTop(SignInActivity.class);
                    }
                    finish();
                    break;
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void disconnectAndFinish() {
        disconnectSocket();
        finish();
    }

    private void resendAuthorise() {
        JSONObject data = ServiceUtils.getJSONAuthorise(
                UserInfoDB.getInstance(SplashActivity.this).getPassengerInfo(),
                SplashActivity.this);
        RequestEvent requestEvent = new RequestEvent(data, SplashActivity.this);
        requestEvent.setMode(1);
        callSocket(requestEvent);
    }

    private void disconnectSocket()
    {
        // Carries no data, only mode 3, unlike the authorise requests in resendAuthorise and case
        // 14, which carry the passenger info with mode 1.
        RequestEvent requestEvent = new RequestEvent();
        requestEvent.setMode(3);
        callSocket(requestEvent);
    }

    @Override
    public void onRequestNetworkError()
    {
        // On a request network error the main screen opens instead of staying on the splash.
        startActivity(new Intent(this, QUpMainActivity.class));
        finish();
    }
}
