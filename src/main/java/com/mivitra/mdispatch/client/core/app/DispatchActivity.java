package com.mivitra.mdispatch.client.core.app;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.mivitra.analytics.ReportManager;
import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.database.DeviceDB;
import com.mivitra.mdispatch.client.core.database.UserInfoDB;
import com.mivitra.mdispatch.client.core.event.RequestEvent;
import com.mivitra.mdispatch.client.core.interf.QUpListener;
import com.mivitra.mdispatch.client.core.model.Country;
import com.mivitra.mdispatch.client.core.service.QUpService;
import com.mivitra.mdispatch.client.core.service.event.SocketEvent;
import com.mivitra.mdispatch.client.core.service.event.TokenEvent;
import com.mivitra.mdispatch.client.core.utils.Messages;
import com.mivitra.mdispatch.client.core.utils.ServiceUtils;
import com.mivitra.mdispatch.client.feature.launch.SplashActivity;
import com.mivitra.mdispatch.client.feature.signin.FleetCodeActivity;
import com.mivitra.mdispatch.client.feature.signin.SignInActivity;
import com.mivitra.mdispatch.client.feature.update.UpdateActivity;
import com.mivitra.mdispatch.library.app.LocationUtils;
import com.mivitra.lib.library.util.DeviceUtils;
import com.mivitra.mdispatch.library.util.Log;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import dagger.ObjectGraph;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for every screen of the app: binds to QUpService from onStart to onStop, queues socket
 * requests made while no service instance is held, and shows a connection banner driven by bus
 * events.
 */
public abstract class DispatchActivity extends AppCompatActivity implements ServiceConnection, QUpListener {
    /*
     * Activity state
     */
    public static final int ACTIVITY_STATE_START   = 1;
    public static final int ACTIVITY_STATE_STOP    = 2;
    public static final int ACTIVITY_STATE_DESTROY = 3;

    /*
     * Request permission
     */
    public static final int REQUEST_LOCATION_PROVIDER = 1170;
    public static final int REQUEST_LOCATION_PERMISSION = 1180;

    @SuppressWarnings("FieldCanBeLocal")
    @Inject
    protected Bus bus;

    protected Toolbar toolbar;
    /**
     * Computed once per instance from the runtime subclass, so logs carry the concrete screen
     * name.
     */
    protected final String className = getClass().getSimpleName();

    /**
     * Set in onResume and never cleared, so it can point at a stopped or destroyed activity;
     * startServiceIfNotRunning only acts while it is still null.
     */
    private static DispatchActivity instance = null;

    private QUpService service;
    private TextView connectionView;

    private ObjectGraph objectGraph;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Keep requests waiting to send.
     */
    private Set<RequestEvent> pendingRequests = new HashSet<>();

    /**
     * The activity state is an integer corresponding to ACTIVITY_STATE_XXXX
     * described in the top of this class.
     */
    @SuppressWarnings("WeakerAccess")
    public int getState() {
        return state;
    }
    /**
     * Stays 0 until the first onStart, which matches none of the ACTIVITY_STATE constants.
     */
    private int state;

    /**
     * Check service is bound or not.
     */
    private boolean serviceBound = false;

    /**
     * Listen Service's socket event.
     */
    @SuppressWarnings("unused")
    public Object socketEvent = new Object() {
        @Subscribe
        public void onReceiveLoginEvent(SocketEvent event) {
            // Only reached on screens that registered socketEvent; splash, sign-in and fleet-code
            // screens never do.
            handleSocketEvent(event);
        }
        @Subscribe
        public void onTokenUpdate(TokenEvent event) {
            updateDeviceToken(event);
        }
    };

    private void updateDeviceToken(TokenEvent event) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("deviceToken", event.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent with the default mode, so if no service is held yet it is queued and sent after the
        // next bind.
        callSocket(new RequestEvent(obj, "updateDeviceToken", null));
    }

    /**
     * Get the current activity instance.
     * @return current activity
     */
    public static DispatchActivity getInstance() {
        return instance;
    }

    /**
     * Get the map access token; before the service is bound (a screen's first onResume) the
     * request waits in the queue.
     */
    @SuppressWarnings("WeakerAccess")
    public void getAccessToken() {
        if (service != null) {
            // Index 0 is the phone number and index 1 is the country as JSON; a null country JSON
            // makes getCountryISO throw.
            String[] phoneAndCountry = DeviceDB.getInstance(this).getPhoneNumberAndCountry();
            Gson gson = new Gson();
            Country country = gson.fromJson(phoneAndCountry[1], Country.class);
            service.getToken(phoneAndCountry[0], country.getCountryISO());
        } else {
            getMapToken();
        }
    }

    /**
     * Get the layout resource id the implementation.
     * @return Layout resource id
     */
    protected abstract int getLayoutResource();

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout must be set before ButterKnife binds and before the toolbar lookup, or both find
        // nothing.
        setContentView(getLayoutResource());

        /*
         * Bind view
         */
        ButterKnife.bind(this);

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            //Do not show back icon on the main activity
            if (!(this instanceof QUpMainActivity)) {
                ActionBar actionBar = getSupportActionBar();
                // Assert is normally off on Android, so a missing action bar would surface as a
                // NullPointerException on the next line.
                assert actionBar != null;
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        /*
         * Inject into this
         */
        inject(this);
        // Screens shown before sign-in do not listen for socket events, so connection banners and
        // forced sign-outs never appear there.
        if (!(this instanceof SplashActivity) &&
            !(this instanceof SignInActivity) &&
            !(this instanceof FleetCodeActivity)) {
            bus.register(socketEvent);
        }

        IntentFilter intentFilter = new IntentFilter("android.location.PROVIDERS_CHANGED");
        // Unregistered in onDestroy; the try there covers the case where this registration never
        // happened.
        registerReceiver(locationReceiver, intentFilter);

        bus.register(this);
    }
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-checks the location provider whenever providers change; the request code routes a
            // refusal to onActivityResult.
            LocationUtils.isProviderEnabled(DispatchActivity.this, REQUEST_LOCATION_PROVIDER, null);
        }
    };

    /**
     * Called when the activity is becoming visible to the user.
     * Record activity state.
     */
    @Override
    protected void onStart() {
        super.onStart();
        state = ACTIVITY_STATE_START;

        /*
         * Start service if it's not running, except on splash and sign-in screens
         */

        if (!(this instanceof SplashActivity) &&
            !(this instanceof SignInActivity) &&
            !(this instanceof FleetCodeActivity)
            ) {
            if (!DeviceUtils.isMyServiceRunning(this, QUpService.class)) {
                Intent startServiceIntent = new Intent(this, QUpService.class);
                startServiceIntent.putExtra("startByUser", false);
                startService(startServiceIntent);
            }
        }
        Intent intent = new Intent(this, QUpService.class);
        // BIND_AUTO_CREATE creates the service for the life of the binding even when it was not
        // started above.
        bindService(intent, this, Context.BIND_AUTO_CREATE);
        Log.d(className, "onStart");
    }

    /**
     * Called when the system is about to start resuming this activity.
     * Set current activity, this helps to start service in case it's killed
     * by Android system.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Every resumed subclass becomes the current instance returned by getInstance.
        instance = this;
        ReportManager.register(this, DeviceDB.getInstance(this).getReportServer());
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Without fine location permission, ask for it and skip the provider check until a
            // later resume.
            LocationUtils.requestPermission(this, REQUEST_LOCATION_PERMISSION, Manifest.permission.ACCESS_FINE_LOCATION, true);
        } else {
            if (!(this instanceof SplashActivity)) {
                LocationUtils.isProviderEnabled(this, REQUEST_LOCATION_PROVIDER, null);
            }
        }
    }

    /**
     * Request current location.
     * @param consumer callback
     */
    protected void requestLocation(Consumer<Location> consumer) {
        if (service != null) {
            service.getLastLocation(consumer);
        } else { //service is not initialized, queue the location request
            // Bound but without an instance means the connection is stale; unbinding first avoids
            // stacking a second binding.
            if (serviceBound) { //service is bound, but its instance is not set
                unbindService(this);
            }
            // Mode 4 makes callSocket call this listener back once the service connects, which
            // then fetches the location.
            pendingRequests.add(new RequestEvent("location", 4, new QUpListener() {
                @SuppressWarnings("unused")
                @Override
                public void onSocketResponse(String actionType, Object response) {
                    if (actionType.equals("location")) {
                        // service is set in onServiceConnected before the queue is flushed, so it
                        // is non-null here.
                        service.getLastLocation(consumer);
                    }
                }
                @Override
                public void onRequestNetworkError() {

                }
            }));
            //bind service again
            Intent intent = new Intent(this, QUpService.class);
            bindService(intent, this, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Get Google API key. Returns the stored key if provided,
     * returns key in resource otherwise.
     * @return Google API key
     */
    protected String getGoogleApiKey() {
        String googleKey = UserInfoDB.getInstance(this).getGoogleKey();
        // An empty stored key counts as missing, so the bundled key is used instead.
        if (!TextUtils.isEmpty(googleKey)) {
            return googleKey;
        } else {
            return getString(R.string.google_key);
        }
    }

    /**
     * Called when the activity is no longer visible to the user.
     * Set state info and unbind Service.
     */
    @Override
    protected void onStop() {
        // Unbinds on every stop so the connection cannot leak; the queue stays and is flushed on
        // the next bind.
        state = ACTIVITY_STATE_STOP;
        if (serviceBound) {
            unbindService(this);
            serviceBound = false;
        }
        Log.d(className, "onStop");
        super.onStop();
    }

    /**
     * Add a disposable to be cleared in onDestroy().
     * @param disposable to clear
     */
    @SuppressWarnings("WeakerAccess")
    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {

        Log.d(className, "onDestroy");
        // Safe for screens that never registered socketEvent, because unregisterSocketEvent
        // catches the resulting exception.
        unregisterSocketEvent();
        bus.unregister(this);

        disposables.clear();
        // Dropping the graph lets it be collected with the activity; inject would build a new one
        // if called again.
        objectGraph = null;
        state = ACTIVITY_STATE_DESTROY;
        try {
            unregisterReceiver(locationReceiver);
        } catch (Throwable ignored) {}
        super.onDestroy();
        /*
         * To avoid service leak, we unbind service when onStop and bind it again when onStart.
         * Service is not stopped.
         */
    }

    /**
     * This method is called with a result that comes from another activity the user has interacted with.
     * Handle result only when the request code is REQUEST_LOCATION_PROVIDER.
     * @param requestCode code of request, define in each activity
     * @param resultCode code of result, usually RESULT_OK or RESULT_CANCELED
     * @param data relate data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_LOCATION_PROVIDER) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            // Declining to turn on location closes the screen, stops the service and ends the
            // process.
            if (resultCode == RESULT_CANCELED) {
                finish();
                stopService(new Intent(DispatchActivity.this, QUpService.class));
                //kill app
                System.runFinalization();
                System.exit(0);
            } else {
                //start location updates again
                callSocket(new RequestEvent("location", 2));
            }
        }
    }

    /**
     * The action bar include the home/up button and performs navigateUpFromSameTask()
     * (same as press up arrow)
     * @param item item selected
     * @return If you handled the menu selection, false otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Start Service if it's not running
     */
    protected void startServiceIfNotRunning() {
        // instance is null only until an activity has resumed, so once any screen has resumed this
        // does nothing.
        if (instance == null) {
            //log Service is not running
            if (!DeviceUtils.isMyServiceRunning(this, QUpService.class)) {
                android.util.Log.d("QUPService", "start serivce at startServiceNotRunning");
                //start service
                Intent intent = new Intent(this, QUpService.class);
                intent.putExtra("startByUser", true);
                startService(intent);
            }
        }
    }

    /**
     * Unregister to receive socket event.
     */
    protected void unregisterSocketEvent() {
        try {
            // Otto throws IllegalArgumentException when the object was never registered, as on
            // pre-sign-in screens.
            bus.unregister(socketEvent);
        } catch (IllegalArgumentException e) {
            //Handle error: java.lang.IllegalArgumentException: Class was not registered
            Log.e(className, "Class was not registered !!!");
        }
    }

    /* Activity methods */

    /**
     * Start activity with FLAG_ACTIVITY_CLEAR_TOP.
     * @param cls Class name to start.
     */
    protected final void startActivityClearTop(Class<? extends DispatchActivity> cls) {
        Intent intent = new Intent(this, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /*
     * We add this to comply with interface.
     * Called when there is a network error on a request.
     */
    @Override
    public void onRequestNetworkError() {
        Messages.showToast(this, R.string.error_connection, false);
    }


    /**
     * Service onServiceConnected to app and assign Service instance to local variable.
     * Send all queued requests.
     */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        serviceBound = true;
        // Assumes the binder is QUpService.LocalService; any other binder throws
        // ClassCastException.
        this.service = ((QUpService.LocalService) service).getService();
        // Flushes requests queued while the service instance was missing.
        callQueueRequest();
    }

    /**
     * Service connection broken, mark service as unbound.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        serviceBound = false;
    }

    /**
     * Call all waiting requests after service is bound.
     */
    @SuppressWarnings("WeakerAccess")
    public synchronized void callQueueRequest() {
        if (!pendingRequests.isEmpty()) {
            // Iterates over a copy because callSocket may add to pendingRequests while looping.
            Set<RequestEvent> temp = new HashSet<>(pendingRequests);
            for (RequestEvent requestEvent : temp) {
                pendingRequests.remove(requestEvent);
                callSocket(requestEvent);
            }
        }
    }

    /**
     * Request Token Map after Token has responded
     */
    public void getMapToken() {
        String deviceToken = UserInfoDB.getInstance(this).getDeviceToken();
        JSONObject tokenMap = ServiceUtils.getTokenMap(deviceToken);
        RequestEvent requestEvent = new RequestEvent(tokenMap, "getTokenMapProvider", null);
        // Mode 8 sends through callSocketWithoutOn.
        requestEvent.setMode(8);
        callSocket(requestEvent);
    }

    /**
     * Send a request to the service, or queue it and bind the service if it's not connected.
     * @param event RequestEvent with mode, action, data and listener
     */
    @SuppressWarnings("WeakerAccess")
    public synchronized void callSocket(RequestEvent event) {
        /* Event side
         * Event mode : 1 = connect
         * Event mode : 2 = start location update
         * Event mode : 3 = disconnect
         * Event mode : 4 = getLastLocation
         * Event mode : 5 = logOut
         * 6 = registration
         * 7 = call socket without error
         * 8 = call socket without on
         * other = call socket normally */
        if (service != null) {
            // Each mode chooses a different service call; any number not listed goes through the
            // plain callSocket.
            switch (event.getMode()) {
                case 1:
                    service.connect(event.getObject(), event.getListener(), true);
                    break;
                case 2:
                    service.startLocationUpdates();
                    break;
                case 3:
                    service.disconnect();
                    break;
                case 4:
                    // Mode 4 only calls the listener, so its listener must not be null.
                    event.getListener().onSocketResponse("location", null);
                    break;
                case 5:
                    service.logOut(event.getListener());
                    break;
                case 6:
                    service.registration(event.getObject(), event.getAction(), event.getListener());
                    break;
                case 7:
                    service.callSocketWithoutError(event.getObject(), event.getAction(), event.getListener());
                    break;
                case 8:
                    // For chat, the object must be a JSONObject with an "id"; that id is saved as
                    // waiting for acknowledgement before sending.
                    if (event.getAction().equals("chat")) {
                        JSONObject jsonObj = (JSONObject) event.getObject();
                        try {
                            String chatId = jsonObj.getString("id");
                            service.saveWaitingAckForChat(chatId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    service.callSocketWithoutOn(event.getObject(), event.getAction(), event.getListener());
                    break;
                default:
                    service.callSocket(event.getObject(), event.getAction(), event.getListener());
                    break;
            }
        } else {
            if (serviceBound) { //service is bound, but its instance is not set
                unbindService(this);
            }
            // A Set, so an event equal to one already queued is not added twice, and queued events
            // are sent in no fixed order.
            pendingRequests.add(event);
            //bind service again
            Intent intent = new Intent(this, QUpService.class);
            bindService(intent, this, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Updates UI to display the new connection status and handles server notices.
     * @param event SocketEvent include actual status
     */
    private void handleSocketEvent(SocketEvent event) {
        switch (event.status) {
            case "reconnecting":
                addConnectionView(R.string.connecting, R.color.yellow);
                // Connecting and no-connection banners stay up, so any pending hide from an
                // earlier reconnect is cancelled.
                if (connectionView != null) {
                    connectionView.removeCallbacks(hideConnectionViewTask);
                }
                break;
            case "disconnect":
                addConnectionView(R.string.no_connection, R.color.red);
                if (connectionView != null) {
                    connectionView.removeCallbacks(hideConnectionViewTask);
                }
                break;
            case "reconnect":
                switch (event.action) {
                    case SocketEvent.ACTION_DUPLICATE_ACCOUNT:
                        //show dialog when receives this noti
                        showDuplicatedAccountDialog();
                        break;
                    case 6:
                        // Server maintenance: the dialog ends the app once the user confirms.
                        Messages.showMessage(this, R.string.server_maintenance, this::exitApp);
                        break;
                    case SocketEvent.ACTION_FORCE_UPDATE_APP:
                        Intent it = new Intent(DispatchActivity.this, UpdateActivity.class);
                        startActivity(it);
                        break;
                    default:
                        addConnectionView(R.string.connected, R.color.green);
                        break;
                }
                if (connectionView != null) {
                    // Hides the banner 4000 ms after reconnect; on the action 3, 6 and 7 branches
                    // no banner is added, so connectionView may still be null.
                    connectionView.postDelayed(hideConnectionViewTask, 4000);
                }
                break;
            case "duplicatedAccount":
                showDuplicatedAccountDialog();
                break;
            case "doAnything":
                cancelNotifications();
                Intent it = new Intent(DispatchActivity.this, SignInActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The server message is passed to the sign-in screen under "msg".
                it.putExtra("msg", event.data);
                startActivity(it);
                finish();
                break;
            case "serverMsg":
                Messages.showMessage(DispatchActivity.this, event.data, this::signOutToSignIn);
                break;
        }
    }

    /**
     * Quit app and stop service.
     */
    private void exitApp() {
        finish();
        stopService(new Intent(DispatchActivity.this, QUpService.class));
        //kill app
        System.runFinalization();
        // Ends the whole process after stopping the service so the app cannot restart it.
        System.exit(0);
    }

    /**
     * Sign out to SignIn screen, then sign in.
     */
    private void signOutToSignIn() {
        cancelNotifications();
        Intent it = new Intent(DispatchActivity.this, SignInActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
        finish();
    }

    /**
     * Show duplicated account alert.
     */
    private void showDuplicatedAccountDialog() {
        Messages.showMessage(DispatchActivity.this, R.string.duplicated_account, this::forceSignOut);
    }

    /**
     * Sign in app if current account is duplicated.
     */
    private void forceSignOut() {
        cancelNotifications();
        Intent it = new Intent(DispatchActivity.this, SignInActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
        finish();
    }

    /**
     * Cancel all Notification when sign out.
     */
    private void cancelNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /*=============================================
     * Method for Dependency Injection **
     /*===========================================*/

    /**
     * Injects the specified object */
    public void inject(Object object) {
        // Built lazily on the first inject, so the activity and its fragments share one graph that
        // extends the application graph.
        if (objectGraph == null) {
            objectGraph = ((DispatchApplication) getApplication()).getAppGraph()
                    .plus(getInjectionModules().toArray());
        }
        objectGraph.inject(object);
    }

    /**
     * Returns the list of activity's modules */
    protected List<Object> getInjectionModules() {
        return Arrays.asList(new ActivityModule(this), new FragmentModule());
    }

    /**
     * called to set error view to activity.
     * @param messageId message need to set
     * @param backgroundColor color of error view
     */
    public void addConnectionView(int messageId, int backgroundColor) {
        if (connectionView == null) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            connectionView = new TextView(this);
            connectionView.setLayoutParams(lp);
            int padding = 1;
            // One pixel of vertical padding, since setPadding takes pixels.
            connectionView.setPadding(0, padding, 0, padding);
            connectionView.setGravity(Gravity.CENTER);
            connectionView.setTextColor(Color.WHITE);
            connectionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            // Added over the existing content rather than into the layout, so no screen layout has
            // to hold it.
            getWindow().addContentView(connectionView, lp);
        }
        connectionView.setBackgroundResource(backgroundColor);
        connectionView.setText(messageId);
        connectionView.setVisibility(View.VISIBLE);
    }

    /**
     * called to remove error view from activity.
     */
    public void removeConnectionView() {
        if (connectionView != null && connectionView.getVisibility() == View.VISIBLE) {
            connectionView.setVisibility(View.GONE);
            // Cleared so the next addConnectionView builds and adds a fresh view; the hidden one
            // stays in the window.
            connectionView = null;
        }
    }

    /**
     * A single Runnable instance, so removeCallbacks can cancel exactly what postDelayed queued.
     */
    private Runnable hideConnectionViewTask = this::removeConnectionView;

    @Override
    public void onSocketResponse(String actionType, Object response) {

    }
}
