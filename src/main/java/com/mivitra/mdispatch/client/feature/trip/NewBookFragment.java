/*
 * Drives a booking screen where a fixed pin over a map chooses the pick-up, nearby vehicle types
 * and drivers are shown, and a booking is confirmed and sent. Moving the map reverse-geocodes the
 * pin into the shared Book and restarts a 30-second timer that sends "move" requests. Requests go
 * out as RequestEvents through sendRequest. Replies arrive in onSocketResponse, which routes them
 * by action name to handlers that rebuild the vehicle list, driver markers, card list, promo
 * result, fare estimate or booking result. The screen switches between a request view and a
 * confirmation view, and many handlers check that mode first.
 */
package com.mivitra.mdispatch.client.feature.trip;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mivitra.mapprovider.MapProvider;
import com.mivitra.mapprovider.api.MapProviderCallBack;
import com.mivitra.mapprovider.database.LocationDB;
import com.mivitra.mapprovider.map.QUpMap;
import com.mivitra.mapprovider.map.QUpMarker;
import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.mapprovider.model.DirectionResponse;
import com.mivitra.mapprovider.model.DistanceMatrixResponse;
import com.mivitra.mapprovider.model.MapProviderResponse;
import com.mivitra.mapprovider.model.PlaceDetailResponse;
import com.mivitra.mapprovider.model.SearchDetailResponse;
import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.app.DispatchFragment;
import com.mivitra.mdispatch.client.core.app.QUpMainActivity;
import com.mivitra.mdispatch.client.core.database.BookDB;
import com.mivitra.mdispatch.client.core.database.DeviceDB;
import com.mivitra.mdispatch.client.core.database.UserInfoDB;
import com.mivitra.mdispatch.client.core.event.RequestEvent;
import com.mivitra.mdispatch.client.core.event.ToolBarNavigationEvent;
import com.mivitra.mdispatch.client.core.event.UpdateLocationEvent;
import com.mivitra.mdispatch.client.core.model.CarPriceResponse;
import com.mivitra.mdispatch.client.core.model.CreditCard;
import com.mivitra.mdispatch.client.core.model.DispatchInfo;
import com.mivitra.mdispatch.client.core.model.Driver;
import com.mivitra.mdispatch.client.core.model.PaymentMethod;
import com.mivitra.mdispatch.client.core.model.book.Book;
import com.mivitra.mdispatch.client.core.model.book.BookETA;
import com.mivitra.mdispatch.client.core.model.vehicle.VehicleDriverNear;
import com.mivitra.mdispatch.client.core.model.vehicle.VehicleMarker;
import com.mivitra.mdispatch.client.core.model.vehicle.VehicleNear;
import com.mivitra.mdispatch.client.core.network.QUpWebServiceApi;
import com.mivitra.mdispatch.client.core.service.event.SocketEvent;
import com.mivitra.mdispatch.client.core.utils.DateUtils;
import com.mivitra.mdispatch.client.core.utils.Messages;
import com.mivitra.mdispatch.client.core.utils.NumberUtils;
import com.mivitra.lib.library.util.Observables;
import com.mivitra.mdispatch.client.core.utils.ServiceUtils;
import com.mivitra.mdispatch.client.feature.location.SearchLocationActivity;
import com.mivitra.mdispatch.client.feature.payment.CardEditActivity;
import com.mivitra.mdispatch.client.feature.queue.QueueListActivity;
import com.mivitra.mdispatch.client.feature.trip.request.CarPriceDialog;
import com.mivitra.mdispatch.client.feature.trip.request.PhoneFragment;
import com.mivitra.mdispatch.client.feature.trip.request.RequestView;
import com.mivitra.mdispatch.library.network.QUpRestAdapter;
import com.mivitra.mdispatch.library.ui.RadioButton;
import com.mivitra.mdispatch.library.util.IterableUtils;
import com.mivitra.mdispatch.library.util.KeyboardUtils;
import com.mivitra.mdispatch.library.util.Log;
import com.squareup.otto.Subscribe;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to the mode RadioGroup, each mode RadioButton, the phone child fragment and the
 * RequestView. Both radio callbacks go through onModeSelected.
 */
public class NewBookFragment extends DispatchFragment
        implements RadioGroup.OnCheckedChangeListener, PhoneFragment.UpdatePhone,
        RequestView.Listener, RadioButton.OnCheckedChangeListener {

    /**
     * Request code for the driver-picking QueueListActivity. onActivityResult matches it in both
     * the OK branch and the cancel branch.
     */
    private final int queueRequestCode = 321;
    /**
     * Request code for the calendar permission asked before pre-booking. A grant with this code
     * reopens the time picker.
     */
    private final int permissionRequestCode = 102;
    /**
     * mapLoaded gates ETA polling in setQueuingArea. refreshOnStart is set by onStop. queueAreaSet
     * records that a configured queuing area supplied the pick-up. modeChecking makes
     * onModeSelected ignore programmatic check() calls. showEtaDialog asks the next ETA reply to
     * open the fare dialog.
     */
    private boolean mapLoaded, refreshOnStart, queueAreaSet, modeChecking, showEtaDialog;
    /**
     * Driver markers currently on the map, one per userId. Each entry has a socket subscription
     * that is dropped with an "unSubscribe" event when the driver disappears.
     */
    private final ArrayList<VehicleMarker> vehicleMarkers = new ArrayList<>();
    private QUpMap map;
    @BindView(R.id.containDispatch) View mContainDispatch;
    @BindView(R.id.rgMode) RadioGroup mModeView;
    @BindView(R.id.requestView) RequestView mRequestView;
    @BindView(R.id.tvNoSupArea) TextView tvNoSupArea;
    @BindView(R.id.btnPreBook) Button btnPreBook;
    @BindView(R.id.btnRequestCab) Button mButtonRequestCab;
    @BindView(R.id.pinView) TextView mPinView;
    @BindView(R.id.edtNote) EditText mEditNote;
    @BindView(R.id.edtFullName) EditText mEditFullName;
    @BindView(R.id.tvPickUp) TextView mTextViewPickUpLocation;
    @BindView(R.id.tvAddToPickUp) TextView mTextViewDestination;
    @BindView(R.id.tvTimePickup) TextView mTextViewTimePickup;
    @BindView(R.id.llTime) View mContainTimePickup;
    @BindView(R.id.tvPromoCode) TextView mTextViewPromo;
    @BindView(R.id.headerConfirm) View mHeaderConfirm;
    @BindView(R.id.tvETAFare) TextView mETAView;
    @BindView(R.id.viewEta) View viewEta;
    @BindView(R.id.progressETA) View mETAProgressView;
    @BindView(R.id.imClearDestination) ImageButton mIMCLearDestination;
    @BindView(R.id.llDestination) LinearLayout llDestination;
    @Inject ActionBar actionBar;

    /**
     * Root view, used as the origin when converting the pin's on-screen position into map
     * coordinates.
     */
    private View rootView;
    /**
     * Last pick-up coordinate chosen by the pin, a search or the queuing area. sendMoveEvent sends
     * nothing while it is null.
     */
    private LatLng pickUpLatLng;
    /**
     * Empty until the first move reply. A different non-empty zone id triggers a new card list
     * request, and the value is sent with car price and card screens.
     */
    private String zoneId = "";
    /**
     * Copied from the selected vehicle type. When it is false, showConfirmation hides the
     * destination row and the ETA views.
     */
    private boolean showDestination = true;
    /**
     * Accumulates every booking choice. It is replaced by a fresh Book after a successful request
     * in resetBooking.
     */
    private Book book = new Book();
    /**
     * Promo code that has already produced a success toast and an ETA refresh, so re-validating
     * the same code stays silent.
     */
    private String appliedPromoCode = "";
    /**
     * Bottom-centre of the pin in root-view coordinates, measured by layoutChangeListener. It is
     * null until the pin has been laid out, and until then map.target() is used instead.
     */
    private Point pinScreenPoint;
    /**
     * Latest vehicle types and drivers from a move or carTypeMD reply. It starts as an empty
     * object rather than null.
     */
    private VehicleDriverNear vehicleDriverNear = new VehicleDriverNear();
    private PhoneFragment phoneFragment;
    /**
     * Route distance and scaled duration from the last direction reply. They are reused when the
     * phone or promo changes, so a new ETA can be requested without routing again.
     */
    private double distanceMeters;
    private long durationSeconds;
    /**
     * Set only after checkPromoCode has passed its phone checks. It is cleared when the promo is
     * rejected, when the phone becomes invalid, or when the view returns to request mode.
     */
    private String promoCode;
    /**
     * Vehicle type selected in the RequestView. ETA results computed for any other type are
     * discarded in showEtaMinutes.
     */
    private String vehicleType;
    /**
     * False while a reverse geocode is in flight, so the click handlers that check it ignore taps
     * until the pick-up address arrives.
     */
    private boolean actionsEnabled = true;
    /**
     * Subscription of the move timer. It is disposed on stop and before every restart, so at most
     * one timer runs.
     */
    private Disposable timerDisposable;
    private MapProvider mapProvider;
    /**
     * Driver positions waiting for the pin to be measured. layoutChangeListener replays them
     * through requestDistanceMatrix.
     */
    private JsonArray pendingEtaArray;
    /**
     * Vehicle type captured when a distance matrix request starts. showEtaMinutes shows the reply
     * only if this still equals vehicleType.
     */
    private String etaVehicleType;
    private float minFloat = 0;
    /**
     * Public key taken from the card list reply and passed to the card dialog and the card edit
     * screen.
     */
    private String stripePublicKey;
    /**
     * Multiplier from the vehicle's getFt() applied to the matrix duration. 1.0 leaves it
     * unchanged, and 300 s × 1.2 shows as 360 s.
     */
    private float etaMultiplier = 1.0F;
    /**
     * Formatted pick-up time for a pre-booking, or null or empty for an immediate booking.
     * Requests send "Now" when it is empty.
     */
    private String pickUpTime;
    /**
     * Radio button id the mode group should show. It is restored with check() when the driver
     * picker is cancelled.
     */
    private int selectedModeId = R.id.rbQueueList;


    @Override
    protected int getLayoutResource() {
        return R.layout.book_fragment;
    }

    /**
     * Sends the "move" request whose reply lists vehicle types and nearby drivers for the pick-up.
     * Geo is written longitude first, matching the [lon, lat] order used by every geo array here.
     */
    private void sendMoveEvent() throws JSONException {
        // Nothing is sent before a pick-up exists, so early timer ticks do nothing.
        if (pickUpLatLng != null) {
            JSONObject data = new JSONObject();
            JSONArray locArr = new JSONArray();
            locArr.put(pickUpLatLng.longitude);
            locArr.put(pickUpLatLng.latitude);
            data.put("geo", locArr);
            data.put("ty", book.getVehicleTypeRequest());
            // The "di" value is the JSON array text stored by updateVehicleSelection and is parsed
            // again here. It is added only once a vehicle type with that array has been selected.
            if (!TextUtils.isEmpty(book.getVehicleType())) {
                JSONArray vehicleTypeArr = new JSONArray(book.getVehicleType());
                data.put("di", vehicleTypeArr);
            }
            RequestEvent moveEvent = new RequestEvent(data, "move", this);
            moveEvent.setMode(7);
            sendRequest(moveEvent);
        }
    }

    /**
     * Looks up the map inside the view built by the superclass and starts map setup before
     * returning it. The map may finish loading after onViewCreated has run.
     */
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View baseView = super.onCreateView(inflater, container, savedInstanceState);
        assert baseView != null;
        map = ButterKnife.findById(baseView, R.id.map);
        setupMap();
        return baseView;
    }

    /**
     * Asks for the device location first, then initializes the map centred there, or with no start
     * point when no location is available. The listener ties map events to pick-up handling.
     */
    private void setupMap() {
        requestLocation(location -> {
            LatLng latLng = null;
            if (location != null)
                latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // Passes the stored switch-map setting from DeviceDB unchanged to initialize.
            map.initialize(getChildFragmentManager(), DeviceDB.getInstance(getActivity()).isSwitchMap(), latLng, new QUpMap.Listener() {
                @Override
                public void onRequest() {
                    // Ignored in confirmation mode, where the pick-up is fixed. Otherwise the
                    // coordinate under the pin's bottom-centre becomes the pick-up, or the map
                    // centre if the pin has not been measured yet. That coordinate is then
                    // geocoded and polling restarts.
                    if (!mRequestView.isConfirmationView()) {
                        LatLng latLng;
                        if (pinScreenPoint != null)
                            latLng = map.fromScreenLocation(pinScreenPoint);
                        else
                            latLng = map.target();
                        pickUpLatLng = latLng;
                        updateFromLatLng(latLng);
                    }
                }

                @Override
                public void onMapLoaded() {
                    // Marks the map usable, picks the first pick-up from the queuing area or the
                    // current location, and starts measuring the pin. If a queuing area supplied
                    // the pick-up, the pin is placed again now that screen projections work, and
                    // polling restarts.
                    mapLoaded = true;
                    initPickUpArea();
                    mPinView.addOnLayoutChangeListener(layoutChangeListener);
                    if (pickUpLatLng != null && queueAreaSet) {
                        setPinLocation(pickUpLatLng);
                        startEtaTimer();
                    }
                }

                @Override
                public void onEnableClick(boolean enableClick) {
                    // Lets the map turn clicks on the request button on or off.
                    mButtonRequestCab.setClickable(enableClick);
                }
            });
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Wires the child PhoneFragment, found by the edtPhone id, and the mode widgets. The
        // RadioGroup and each RadioButton report changes to this fragment, and all of them end in
        // onModeSelected.
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        setHasOptionsMenu(true);
        setActionBarTitle(R.string.menu_book);
        phoneFragment = (PhoneFragment) getChildFragmentManager().findFragmentById(R.id.edtPhone);
        phoneFragment.setListener(this);
        mRequestView.setListener(this);
        ((RadioButton) mModeView.findViewById(R.id.rbAssignDriver)).setListener(this);
        ((RadioButton) mModeView.findViewById(R.id.rbAutoDispatch)).setListener(this);
        ((RadioButton) mModeView.findViewById(R.id.rbQueueList)).setListener(this);
        mModeView.setOnCheckedChangeListener(this);
    }

    /**
     * Shows the dispatch-mode chooser only when the configuration allows assigning a driver or a
     * queue list and has a queuing area with an id. Otherwise the book falls back to
     * AUTO_DISPATCH.
     */
    @Subscribe
    public void initDispatchType(DispatchInfo dispatchInfo) {
        // By operator precedence this reads: neither assign-driver nor queue-list is allowed, OR
        // there is no queuing area, OR the area id is empty. A configuration that allows the queue
        // list but has an empty area id still hides the chooser.
        if (!dispatchInfo.isAssignDriver() && !dispatchInfo.isQueueList()
                || dispatchInfo.getQueuingArea() == null || TextUtils.isEmpty
                (dispatchInfo.getQueuingArea().getQueuingAreaId())) {
            mContainDispatch.setVisibility(View.GONE);
            book.setMode(Book.Mode.AUTO_DISPATCH);
            selectedModeId = R.id.rbAutoDispatch;
        } else {
            mContainDispatch.setVisibility(View.VISIBLE);
            // When the queue list is off, assign-driver becomes the default. When both options are
            // allowed, the previous selectedModeId is kept.
            if (!dispatchInfo.isQueueList()) {
                mModeView.findViewById(R.id.rbQueueList).setVisibility(View.GONE);
                book.setMode(Book.Mode.ASSIGN_DRIVER);
                selectedModeId = R.id.rbAssignDriver;
            } else {
                mModeView.findViewById(R.id.rbQueueList).setVisibility(View.VISIBLE);
            }
            // Hides the assign-driver option when the configuration disables it.
            if (!dispatchInfo.isAssignDriver()) {
                mModeView.findViewById(R.id.rbAssignDriver).setVisibility(View.GONE);
                if (!dispatchInfo.isQueueList()) {
                    book.setMode(Book.Mode.AUTO_DISPATCH);
                    selectedModeId = R.id.rbAutoDispatch;
                }
            } else {
                mModeView.findViewById(R.id.rbAssignDriver).setVisibility(View.VISIBLE);
            }
        }
        // The dispatch mode is copied whichever branch ran.
        book.setDispatchMode(dispatchInfo.getDispatchMode());
        // check() fires the group listener. modeChecking makes onModeSelected ignore that call, so
        // no mode side effect such as opening the driver picker runs here.
        modeChecking = true;
        mModeView.check(selectedModeId);
        modeChecking = false;

        // Custom book-now and book-later labels are applied only when the device language is
        // English; other languages keep the string resources.
        if (Locale.getDefault().getLanguage().equals("en")) {
            if (!TextUtils.isEmpty(dispatchInfo.getBookNowLabel()))
                mButtonRequestCab.setText(dispatchInfo.getBookNowLabel());
            if (!TextUtils.isEmpty(dispatchInfo.getBookLaterLabel()))
                btnPreBook.setText(dispatchInfo.getBookLaterLabel());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop unsubscribes the drivers, stops the ETA timer and sets refreshOnStart, so the
        // drivers are subscribed again and polling restarts only after the screen was actually
        // stopped.
        if (refreshOnStart) {
            refreshOnStart = false;
            for (VehicleMarker vehicleMarker : vehicleMarkers)
                sendSubscribeEvent("subscribe", vehicleMarker.getUserId());
            startEtaTimer();
        }

    }

    @Override
    public void onResume() {
        // Moves focus to the pin and hides the soft keyboard, so no text field is active when the
        // screen comes back.
        mPinView.requestFocus();
        KeyboardUtils.hideKeyboard(getActivity());
        // An expired access token is refreshed through the host activity, which must be a
        // QUpMainActivity or the cast throws.
        if (DeviceDB.getInstance(getActivity()).isAccessTokenExpired()) {
            QUpMainActivity mainActivity = (QUpMainActivity) getActivity();
            mainActivity.getAccessToken();
        }
        super.onResume();
        if (map != null)
            map.onResume();
    }

    @Override
    public void onPause() {
        if (map != null)
            map.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        // Drops driver subscriptions and the move timer while the screen is hidden. refreshOnStart
        // makes onStart restore both.
        unsubscribeVehicles();
        disposeTimer();
        refreshOnStart = true;
        super.onStop();
    }

    /**
     * Sends "unSubscribe" for every tracked driver but keeps the markers, so onStart can subscribe
     * the same ids again.
     */
    private synchronized void unsubscribeVehicles() {
        if (!vehicleMarkers.isEmpty()) {
            for (VehicleMarker vehicleMarker : vehicleMarkers)
                sendSubscribeEvent("unSubscribe", vehicleMarker.getUserId());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.action_location, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The location action moves the pin to the device location and geocodes it again.
            case R.id.action_location:
                useCurrentLocation();
                return true;
            case android.R.id.home:
                // Home leaves confirmation mode. In request mode it is consumed and does nothing.
                if (mRequestView.isConfirmationView()) resetToRequestView();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Without a destination the tap opens the destination search. showEtaDialog stays set, so the
     * search result triggers requestDirections and the ETA reply opens the fare dialog.
     */
    @OnClick(R.id.tvETAFare)
    void onETAClick() {
        if (!actionsEnabled) return;
        showEtaDialog = true;
        if (book.getDestination() != null) {
            requestDirections();
        } else {
            onSearchToClick();
        }
    }

    @OnClick(R.id.imClearDestination)
    void onClearDestinationClick() {
        // Clearing the destination also resets the ETA label: an "N/A" price when fares are
        // estimated, the plain fare label otherwise.
        mIMCLearDestination.setVisibility(View.GONE);
        book.setDestination(null);
        mTextViewDestination.setText(null);
        if (isFareEstimated())
            mETAView.setText(getString(R.string.price_eta, "N/A"));
        else
            mETAView.setText(R.string.fare_eta);
    }

    /**
     * With a stored card the tap opens the card chooser. Without one it opens card entry only when
     * a card is required; otherwise it does nothing.
     */
    @OnClick(R.id.tvCreditCard)
    void onCreditClick() {
        if (!actionsEnabled) return;
        if (UserInfoDB.getInstance(getActivity()).hasCard()) {
            new AddNewCardDialog(this, stripePublicKey, zoneId).show();
        } else {
            if (UserInfoDB.getInstance(getActivity()).isRequireCard())
                startActivity(CardEditActivity.getIntent(getActivity(), stripePublicKey, zoneId));
        }
    }

    /**
     * Pre-booking is allowed only in auto-dispatch mode, and it needs calendar write permission.
     * When that is not yet granted, the picker opens from onRequestPermissionsResult after the
     * user allows it.
     */
    @OnClick(R.id.btnPreBook)
    void onPreBookClick() {
        if (!actionsEnabled) return;
        if (book.getMode() != Book.Mode.AUTO_DISPATCH) {
            Messages.showMessage(getActivity(), R.string.error_dispatch_mode);
            return;
        }
        int hasWriteCalendarPermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR);
        if (hasWriteCalendarPermission == PackageManager.PERMISSION_GRANTED) {
            onTimePickupClick();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR}, permissionRequestCode);
        }
    }

    /**
     * Builds a date and time picker dialog that uses the dispatch configuration's 24-hour setting.
     * It is pre-filled from pickUpTime when one is set, or from the current time otherwise.
     */
    @OnClick(value = R.id.tvTimePickup)
    void onTimePickupClick() {
        if (!actionsEnabled) return;
        AlertDialog.Builder builder = Messages.getBuilder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View customView = inflater.inflate(R.layout.dialog_date_picker, null, false);
        builder.setView(customView);
        builder.setCancelable(false);
        DatePicker datePicker = (DatePicker) customView.findViewById(R.id.datePicker);
        TimePicker timePicker = (TimePicker) customView.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(UserInfoDB.getInstance(getActivity()).getDispatchInfo().isFormat24Hour());
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        if (!TextUtils.isEmpty(pickUpTime)) {
            calendar.setTime(DateUtils.parseDate(pickUpTime));
            currentYear = calendar.get(Calendar.YEAR);
            currentMonth = calendar.get(Calendar.MONTH);
            currentDay = calendar.get(Calendar.DAY_OF_MONTH);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        }
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        // On Set, the screen enters confirmation in pre-booking mode if it is not there already.
        // The time is stored, and the promo re-checked, only when the formatted value differs,
        // because the promo request includes the pick-up time.
        builder.setPositiveButton(getString(R.string.set), (dialog, which) -> {
            int month = datePicker.getMonth();
            int day = datePicker.getDayOfMonth();
            int year = datePicker.getYear();
            int pickedHour = timePicker.getCurrentHour();
            int pickedMinute = timePicker.getCurrentMinute();
            // Seconds are set to zero, so the picked time has minute precision.
            calendar.set(year, month, day, pickedHour, pickedMinute, 0);
            if (!mRequestView.isConfirmationView())
                showConfirmation(true);
            if (!DateUtils.formatDatePickUpTimeN(calendar.getTime()).equals(pickUpTime)) {
                pickUpTime = DateUtils.formatDatePickUpTimeN(calendar.getTime());
                mTextViewTimePickup.setText(DateUtils.formatDateN(pickUpTime,getActivity()));
                checkPromoCode(promoCode);
            }
        });
        AlertDialog mDialog = builder.create();
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        datePicker.init(currentYear, currentMonth, currentDay, (view, year, month, day) -> {
            Calendar.getInstance().set(year, month, day);
        });
        // The maximum book-ahead is treated as days: 7 gives 7 × 86,400,000 = 604,800,000 ms. The
        // long cast makes the product a long, so large day counts do not overflow int. Zero sets
        // no upper date limit.
        long maxOffsetMillis = 24 * 60 * 60 * 1000 * (long) UserInfoDB.getInstance(getActivity()).getDispatchInfo().getMaximumBookAhead();
        if (maxOffsetMillis != 0) {
            datePicker.setMaxDate(maxOffsetMillis + new Date().getTime());
        }
        mDialog.show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is inspected, which matches the single permission asked for in
        // onPreBookClick.
        boolean res = permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (res && requestCode == permissionRequestCode) {
            onTimePickupClick();
        }
    }

    @Subscribe
    public void settingCreditCard(CreditCard creditCard) {
        switch (creditCard.getAction()) {
            // A cancelled or added card opens the card choice only when a card is stored; a default
            // card is selected.
            case CreditCard.ACTION_CANCEL:
            case CreditCard.ACTION_ADD:
                if (UserInfoDB.getInstance(getActivity()).hasCard()) {
                    new AddNewCardDialog(this, stripePublicKey, zoneId).show();
                }
                break;
            case CreditCard.ACTION_DEFAULT:
                setSelectedCard(creditCard);
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onToolBarNavigationEvent(ToolBarNavigationEvent toolBarNavigationEvent) {
        // Toolbar action 1 returns confirmation mode to request mode. Other actions are ignored
        // here.
        final int action = toolBarNavigationEvent.getAction();
        switch (action) {
            case 1:
                if (mRequestView.isConfirmationView())
                    resetToRequestView();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for the stored cards. In multi-gateway setups the current zoneId is added to the
     * request. The reply is handled in handleCardList.
     */
    private void requestCardList() {
        JSONObject jsonObject = new JSONObject();
        if (UserInfoDB.getInstance(getActivity()).getDispatchInfo().isMultiGateway()) {
            try {
                jsonObject.put("zoneId", zoneId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        RequestEvent events = new RequestEvent(jsonObject, "getListCard", this);
        events.setMode(7);
        sendRequest(events);
    }

    /**
     * set default card id
     */
    public void callSocketSetDefaultCard(String cardId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cardId", cardId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestEvent events = new RequestEvent(jsonObject, "setCardDefault", this);
        events.setMode(7);
        sendRequest(events);
    }

    /**
     * Applies a chosen payment. A personal card copies its tokens, gateway and mask into book and
     * marks a dispatcher card payment. Cash sets only the payment type, and any other type changes
     * nothing. Null shows "no credit card" and clears the card fields.
     */
    public void setSelectedCard(CreditCard creditCard) {
        if (creditCard != null) {
            switch (creditCard.getType()) {
                case CreditCard.PERSONAL:
                    setSelectedCard(creditCard.getCardMask());
                    book.setCrossToken(creditCard.getCrossToken());
                    book.setLocalToken(creditCard.getLocalToken());
                    book.setGateway(creditCard.getGateway());
                    book.setCardMask(creditCard.getCardMask());
                    book.setPaymentType(Book.DISPATCHER_CARD);
                    break;
                case CreditCard.CASH:
                    book.setPaymentType(Book.CASH);
                    setSelectedCard(R.string.text_cash);
                    break;
                default:
                    break;
            }
        } else {
            setSelectedCard(R.string.no_credit_card);
            book.setCrossToken(null);
            book.setLocalToken(null);
            book.setGateway(null);
            book.setCardMask(null);
        }
    }

    public void setSelectedCard(String cardInfo) {
        mRequestView.setSelectedCard(cardInfo);
    }

    public void setSelectedCard(int resId) {
        mRequestView.setSelectedCard(resId);
    }

    /*
    Reset before new request event
     */
    private void resetBooking() {
        // Starts a new Book and clears the form fields after a successful booking. The pick-up is
        // then derived again from the queuing area or the current location.
        book = new Book();
        book.setMode(Book.Mode.QUEUE_LIST);
        mTextViewDestination.setText(null);
        mEditNote.getText().clear();
        mEditFullName.getText().clear();
        phoneFragment.clear();
        selectedModeId = R.id.rbQueueList;
        mIMCLearDestination.setVisibility(View.GONE);
        ((RadioButton) mModeView.findViewById(R.id.rbAssignDriver)).setText(R.string.ass_driver);
        pickUpTime = null;
        setSelectedCard(UserInfoDB.getInstance(getActivity()).getCreditCardDefault());
        // resetToRequestView runs initDispatchType again, which may replace the QUEUE_LIST mode
        // set above.
        resetToRequestView();
        DispatchInfo dispatchInfo = UserInfoDB.getInstance(getActivity()).getDispatchInfo();
        if (dispatchInfo.getQueuingArea() != null && !TextUtils.isEmpty(dispatchInfo.getQueuingArea().getQueuingAreaId())) {
            setQueuingArea(dispatchInfo.getQueuingArea());
        } else {
            useCurrentLocation();
        }
    }

    @OnClick(R.id.containPromo)
    void onPromoCodeClick() {
        // The entered code is trimmed and validated through checkPromoCode; an empty entry does
        // nothing.
        if (!actionsEnabled) return;
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View customView = inflater.inflate(R.layout.dialog_promo, null, false);
        EditText edtPromo = (EditText) customView.findViewById(R.id.edtPromo);
        ImageView imvClearCode = (ImageView) customView.findViewById(R.id.imvClearCode);
        imvClearCode.setOnClickListener(v -> edtPromo.setText(""));
        Messages.showMessageConfirm(getActivity(), customView, R.string.cancel, R.string.apply, () -> checkPromoCode(edtPromo.getText().toString().trim()));
    }

    @OnClick(R.id.tvPickUp)
    void onSearchFromClick() {
        // Both search buttons open the same screen with the same request code. The searchType
        // extra is read back in onActivityResult to tell pick-up from destination.
        Intent searchIntent = new Intent(getActivity(), SearchLocationActivity.class);
        searchIntent.putExtra("searchType", SearchLocationActivity.SearchType.from);
        startActivityForResult(searchIntent, SearchLocationActivity.SEARCH_LOCATION_FOR_BOOK);
    }

    @OnClick(R.id.tvAddToPickUp)
    void onSearchToClick() {
        Intent searchIntent = new Intent(getActivity(), SearchLocationActivity.class);
        searchIntent.putExtra("searchType", SearchLocationActivity.SearchType.to);
        startActivityForResult(searchIntent, SearchLocationActivity.SEARCH_LOCATION_FOR_BOOK);
    }

    @OnClick(R.id.btnRequestCab)
    void onRequestCabClick() {
        // Booking takes two taps. In request mode the tap enters confirmation for an immediate
        // booking. In confirmation mode it validates the form and sends the "rq" request, whose
        // reply reaches handleBookResponse.
        if (!actionsEnabled) return;
        if (mRequestView.isConfirmationView()) {
            // Checks run in order and stop at the first failure. They require a pick-up (null
            // while geocoding), a pick-up that differs from the destination, a destination if the
            // vehicle type needs one, and then the phone rules.
            if (book.getPickUp() == null) {
                Messages.showToast(getActivity(), R.string.input_pickup_location, false);
                return;
            }
            //check pick up = destination
            if (book.getDestination() != null) {
                // Both geo values are compared exactly, so only identical coordinates count as the
                // same place.
                if (book.getPickUp().getGeo()[0] == book.getDestination().getGeo()[0] && book.getPickUp().getGeo()[1] == book.getDestination().getGeo()[1]) {
                    Messages.showToast(getActivity(), R.string.error_pickup_location_same_destination, true);
                    return;
                }
            } else {
                if (book.isDestRequired()) {
                    Messages.showToast(getActivity(), R.string.input_destination_location, true);
                    return;
                }
            }
            //check phone number
            if (!TextUtils.isEmpty(promoCode)) {
                if (TextUtils.isEmpty(phoneFragment.getText())) {
                    Messages.showToast(getActivity(), R.string.error_apply_promo_with_no_phone, true);
                    return;
                }
                if (TextUtils.isEmpty(phoneFragment.validate())) {
                    Messages.showToast(getActivity(), R.string.incorrect_phone_number, true);
                    return;
                }
            }
            // A phone is optional without a promo, but if one is typed it must validate.
            if (!TextUtils.isEmpty(phoneFragment.getText())) {
                if (TextUtils.isEmpty(phoneFragment.validate())) {
                    Messages.showToast(getActivity(), R.string.incorrect_phone_number, true);
                    return;
                }
            }
            // Form fields are copied into book just before sending. An empty pickUpTime makes an
            // immediate DISPATCH booking; otherwise the booking is a PRE reservation.
            String fleetId = UserInfoDB.getInstance(getActivity()).getFleetId();
            book.setFleetId(fleetId);
            book.setDispatchType(book.getMode().getValues());
            book.setNote(mEditNote.getText().toString());
            book.setPsgFirstName(mEditFullName.getText().toString());
            book.setPsgPhone(phoneFragment.getPhone());
            book.setPromo(promoCode);
            book.setPickUpTime(pickUpTime);
            book.setStatus(TextUtils.isEmpty(pickUpTime) ? Book.DISPATCH : Book.PRE);
            book.setReservation(!TextUtils.isEmpty(pickUpTime));
            // Book.BookingTypeAdapter controls the JSON layout. The Gson output is parsed again
            // into a JSONObject for the RequestEvent.
            Gson gson = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookingTypeAdapter()).create();
            try {
                // The progress dialog is closed when the "rq" reply arrives in onSocketResponse.
                Messages.showProgress(getActivity());
                sendRequest(new RequestEvent(new JSONObject(gson.toJson(book)), "rq", this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showConfirmation(false);
        }
    }

    /**
     * The book-later and book-now buttons follow the vehicle type's isbLb and isBNb flags, but
     * only in request mode; confirmation mode manages its own buttons.
     */
    private void updateButtonVisibility(VehicleNear vehicleNear) {
        //condition
        if (!mRequestView.isConfirmationView()) {
            if (vehicleNear.isbLb()) {
                btnPreBook.setVisibility(View.VISIBLE);
            } else {
                btnPreBook.setVisibility(View.GONE);
            }
            if (vehicleNear.isBNb()) {
                mButtonRequestCab.setVisibility(View.VISIBLE);
            } else {
                mButtonRequestCab.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Switches to confirmation mode. A pre-booking keeps pickUpTime and shows the time row, while
     * an immediate booking clears pickUpTime. The mode chooser and the book-later button are
     * hidden, and the default card is selected again.
     */
    private void showConfirmation(boolean preBooking) {
        if (preBooking) {
            mContainTimePickup.setVisibility(View.VISIBLE);
        } else {
            pickUpTime = null;
            mContainTimePickup.setVisibility(View.GONE);
        }
        mContainDispatch.setVisibility(View.GONE);
        btnPreBook.setVisibility(View.GONE);
        mButtonRequestCab.setVisibility(View.VISIBLE);
        mHeaderConfirm.setVisibility(View.VISIBLE);
        mRequestView.showConfirmationView();
        actionBar.setTitle(R.string.confirmation);
        // Toolbar event 0 is posted when entering confirmation. Event 1 is posted when leaving it,
        // in resetToRequestView.
        bus.post(new ToolBarNavigationEvent(0));
        mButtonRequestCab.setText(getString(R.string.re_cab, book.getDisplayName()));
        setSelectedCard(UserInfoDB.getInstance(getActivity()).getCreditCardDefault());
        if (isFareEstimated())
            mETAView.setText(getString(R.string.price_eta, "N/A"));
        else
            mETAView.setText(R.string.fare_eta);

        // Map gestures follow the view mode, which is now confirmation, so they are turned off.
        if (map != null)
            map.setGestureEnable(!mRequestView.isConfirmationView());

        if (!showDestination) {
            llDestination.setVisibility(View.GONE);
            viewEta.setVisibility(View.GONE);
            mETAView.setVisibility(View.GONE);
        } else {
            llDestination.setVisibility(View.VISIBLE);
            viewEta.setVisibility(View.VISIBLE);
            mETAView.setVisibility(View.VISIBLE);
        }
    }

    private void resetToRequestView() {
        // Leaves confirmation mode. It drops any promo, restores the book-now label, applies the
        // dispatch configuration again, restores the selected type's button visibility, clears the
        // destination and turns map gestures back on.
        if (promoCode != null) {
            promoCode = null;
            appliedPromoCode = null;
            clearPromoView();
        }
        mButtonRequestCab.setText(R.string.book_now);
        //re-check condition
        initDispatchType(UserInfoDB.getInstance(getActivity()).getDispatchInfo());
        mRequestView.showRequestView();
        mHeaderConfirm.setVisibility(View.GONE);
        //udpate button requestcab, prebook
        if (vehicleDriverNear != null) {
            // When vehicleType matches no entry, the buttons keep their current state.
            VehicleNear vehicleNear = vehicleDriverNear.getVehicleNearByType(vehicleType);
            if (vehicleNear != null) {
                updateButtonVisibility(vehicleNear);
            }
        }

        actionBar.setTitle(R.string.menu_book);
        bus.post(new ToolBarNavigationEvent(1));
        onClearDestinationClick();
        if (map != null)
            map.setGestureEnable(!mRequestView.isConfirmationView());
    }


    /**
     * True only when a vehicle type is selected, is found in the latest vehicle data and is not
     * flagged isActualFare. Callers use it to decide whether to fetch and show an ETA fare.
     */
    private boolean isFareEstimated() {
        if (vehicleDriverNear != null && !TextUtils.isEmpty(vehicleType)) {
            VehicleNear vehicleNear = vehicleDriverNear.getVehicleNearByType(vehicleType);
            return vehicleNear != null && !vehicleNear.isActualFare();
        }
        return false;
    }

    /*
        New parse data
     */
    private void parseCarTypes(String jsonString) {
        // Handles the "carTypeMD" reply. VehicleNearAdapter parses each vehicle entry, and the
        // resulting list refreshes the RequestView. Empty text is ignored.
        if (!TextUtils.isEmpty(jsonString)) {
            Gson gson = new GsonBuilder().registerTypeAdapter(VehicleNear.class, new VehicleNear.VehicleNearAdapter()).create();
            vehicleDriverNear = gson.fromJson(jsonString, VehicleDriverNear.class);
            updateVehicleList(vehicleDriverNear.getVehicleType());
        }
    }

    private synchronized void updateVehicleList(List<VehicleNear> vehicleNears) {
        // A non-empty list shows the vehicle chooser. An empty one means the area is unsupported,
        // so the ETA text, driver subscriptions and markers are cleared and the no-area message is
        // shown.
        if (vehicleNears != null && !vehicleNears.isEmpty()) {
            mRequestView.setListener(this);
            mRequestView.setVehicleNears(vehicleNears);
            mRequestView.setVisibility(View.VISIBLE);
            tvNoSupArea.setVisibility(View.GONE);
        } else {
            mPinView.setText(null);
            unsubscribeVehicles();
            clearVehicleMarkers();
            mRequestView.setVisibility(View.GONE);
            mRequestView.removeAllView();
            tvNoSupArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the configured queuing area as the pick-up. Coordinates arrive as [lon, lat], so index
     * 1 is the latitude, and the stored geo keeps that order. The old ETA is dropped and the promo
     * is re-checked for the new place. Polling starts here only once the map is loaded; before
     * that, onMapLoaded starts it.
     */
    private void setQueuingArea(DispatchInfo.QueuingArea queuingArea) {
        DispatchInfo.Location location = queuingArea.getLocation();
        pickUpLatLng = new LatLng(location.getCoordinates()[1], location.getCoordinates()[0]);
        mTextViewPickUpLocation.setText(location.getAddress());
        BookingLocation pickUpLocation = new BookingLocation();
        pickUpLocation.setAddress(location.getAddress());
        pickUpLocation.setGeo(new double[]{location.getCoordinates()[0], location.getCoordinates()[1]});
        pickUpLocation.setCity(location.getCity());
        pickUpLocation.setZipCode(location.getZipCode());
        pickUpLocation.setFrom(map.isInChina());
        book.setBookETA(null);
        book.setPickUp(pickUpLocation);
        book.setQueueId(queuingArea.getQueuingAreaId());
        checkPromoCode(promoCode);
        map.newLatLngZoom(pickUpLatLng,false);
        if (mapLoaded)
            startEtaTimer();
    }


    /**
     * Asks the server for a fare estimate from the route distance and duration. Without a
     * destination, the destination fields are sent as null, and an empty pickUpTime is sent as
     * "Now". book must already hold a pick-up. The reply goes to handleEtaResponse.
     */
    private void requestEta(long duration, double distance) {
        String destZipcode = null;
        double[] destinationLoc = null;
        if (book.getDestination() != null) {
            destZipcode = book.getDestination().getZipCode();
            destinationLoc = book.getDestination().getGeo();
        }

        HashMap<String, String> userIdAndFleetId = UserInfoDB.getInstance(getActivity()).getUserIdAndFleetId();

        JSONObject jObj = ServiceUtils.getJSONGetETA(
                destZipcode,
                book.getPickUp().getZipCode(),
                book.getVehicleTypeRequest(),
                distance,
                duration,
                userIdAndFleetId.get("fleetId"),
                userIdAndFleetId.get("userId"),
                book.getPickUp().getGeo(),
                destinationLoc,
                book.getPickUp().getCity(),
                !TextUtils.isEmpty(pickUpTime) ? pickUpTime : "Now",
                -1, 0, promoCode, phoneFragment.validate());

        sendRequest(new RequestEvent(jObj, "eta", this));
    }

    /**
     * Validates a promo code with the server. An empty code returns at once. A missing or invalid
     * phone shows a toast and leaves promoCode unchanged. Otherwise the code is stored, a progress
     * dialog opens and the reply reaches handlePromoResponse. book must already hold a pick-up,
     * because its geo and city are sent.
     */
    private void checkPromoCode(String code) {
        if (TextUtils.isEmpty(code)) return;
        if (TextUtils.isEmpty(phoneFragment.getText())) {
            Messages.showToast(getActivity(), R.string.error_apply_promo_with_no_phone, true);
            return;
        }
        if (TextUtils.isEmpty(phoneFragment.validate())) {
            Messages.showToast(getActivity(), R.string.incorrect_phone_number, true);
            return;
        }
        promoCode = code;
        Messages.showProgress(getActivity());
        String fleetID = UserInfoDB.getInstance(getActivity()).getFleetId();
        String promoTime = pickUpTime;
        if (TextUtils.isEmpty(pickUpTime)) promoTime = "Now";
        JSONObject jObj = ServiceUtils.getJSONPromotionCode(
                fleetID,
                promoCode,
                promoTime,
                book.getPickUp().getGeo(),
                book.getPickUp().getCity(),
                phoneFragment.validate());
        sendRequest(new RequestEvent(jObj, "checkPromotionCodePartner", this));
    }


    /**
     * Runs once the map is loaded. A configured queuing area with an id fixes the pick-up there
     * and sets queueAreaSet; otherwise the device location is used.
     */
    private void initPickUpArea() {
        map.setOnMarkerClickListener();

        DispatchInfo dispatchInfo = UserInfoDB.getInstance(getActivity()).getDispatchInfo();
        if (dispatchInfo.getQueuingArea() != null && !TextUtils
                .isEmpty(dispatchInfo.getQueuingArea().getQueuingAreaId())) {
            queueAreaSet = true;
            setQueuingArea(dispatchInfo.getQueuingArea());
        } else {
            useCurrentLocation();
        }
    }

    private void useCurrentLocation() {
        requestLocation(location ->useLocation(location));
    }

    /**
     * A null location is ignored and the pin stays where it is. Otherwise the pin moves there, the
     * point is geocoded and polling restarts.
     */
    private void useLocation(Location location) {
        if(location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            setPinLocation(latLng);
            updateFromLatLng(latLng);
        }
    }

    /**
     * Null is ignored. Geocoding and the timer restart happen together, so the next move request
     * uses the new pickUpLatLng.
     */
    private void updateFromLatLng(LatLng latLng) {
        if (latLng != null) {
            reverseGeocode(latLng);
            startEtaTimer();
        }
    }

    /**
     * Zooms to level 15 and scrolls the map so that latLng lands under the pin's bottom-centre. If
     * latLng projects to x=540 and the pin's centre is at x=500, the map scrolls by 40 px on x.
     * The vertical term adds the root's screen top to turn the map point into screen coordinates.
     */
    private void setPinLocation(LatLng latLng) {
        try {
            pickUpLatLng = latLng;
            map.zoomTo(15);
            Point newPoint = map.toScreenLocation(latLng);
            int[] locationPinView = new int[2];
            int[] locationRoot = new int[2];
            mPinView.getLocationOnScreen(locationPinView);
            rootView.getLocationOnScreen(locationRoot);
            map.scrollBy((float) (newPoint.x - (locationPinView[0] + mPinView.getWidth() / 2)),
                    (float) (locationRoot[1] + newPoint.y - (locationPinView[1] + mPinView.getHeight())));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Built lazily from stored settings. handleMapError and the direction auth handler set
     * mapProvider to null, so the next call builds it again with the refreshed map token.
     */
    private MapProvider getMapProvider() {
        if (mapProvider == null)
            mapProvider = new MapProvider(LocationDB.getInstance(getContext()).isInChina(),
                    DeviceDB.getInstance(getActivity()).getMapServer(),
                    DeviceDB.getInstance(getActivity()).getFleetId(),
                    DeviceDB.getInstance(getActivity()).getTokenMap(),
                    "MAP_PROVIDER_APP_ID", getGoogleApiKey());
        return mapProvider;
    }

    /**
     * Turns taps back on, and map gestures too, but gestures only outside confirmation mode.
     */
    private void enableGestures() {
        actionsEnabled = true;
        if (map != null)
            map.setGestureEnable(!mRequestView.isConfirmationView());
    }

    /**
     * Turns the pin coordinate into an address for the pick-up. book's pick-up stays null and
     * actions stay disabled until a reply arrives; the success callback and every error callback
     * turn them back on.
     */
    private void reverseGeocode(LatLng latLng) {
        try {
            actionsEnabled = false;
            mTextViewPickUpLocation.setText(R.string.locating);
            book.setPickUp(null);
            getMapProvider().geoCoding(latLng.latitude + "," + latLng.longitude, new MapProviderCallBack() {
                @Override
                public void onResponse(final MapProviderResponse object) {
                    final PlaceDetailResponse placeDetailResponse = (PlaceDetailResponse) object;
                    BookingLocation searchDetail = placeDetailResponse.getSearchDetail();
                    if (searchDetail != null) {
                        mTextViewPickUpLocation.setText(searchDetail.getAddress());
                        book.setBookETA(null);
                        if (pickUpLatLng != null) {
                            // The pick-up keeps the pin's own coordinate as its geo, in [lon, lat]
                            // order.
                            searchDetail.setGeo(new double[]{pickUpLatLng.longitude, pickUpLatLng.latitude});
                        }
                        searchDetail.setFrom(map.isInChina());
                        book.setPickUp(searchDetail);
                        // A new pick-up re-checks the promo. When fares are estimated and a
                        // destination exists, the route is requested again to refresh the ETA
                        // fare.
                        checkPromoCode(promoCode);

                        if (book.getDestination() != null && isFareEstimated()) {
                            requestDirections();
                        }
                    }
                    enableGestures();
                }

                @Override
                public void onFailure(String message) {
                    handleMapError(1, message);
                }

                @Override
                public void onAuthError() {
                    handleMapError(2, null);
                }

                @Override
                public void onNetworkError(@NotNull Throwable t) {
                    handleMapError(0, null);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void disposeTimer() {
        // The field is nulled after disposing, so repeated calls do nothing; a timer that is
        // already disposed is left alone.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
    }

    private void startEtaTimer() {
        // Replaces any running timer. The first move request goes out after 100 ms, then one every
        // 30,000 ms. RxJava's interval delivers ticks on its computation scheduler, not the UI
        // thread, and errors go to ignoreTimerError.
        disposeTimer();
        timerDisposable = Observable.interval(100, 30 * 1000, TimeUnit.MILLISECONDS).subscribe(
                this::refreshEta, NewBookFragment::ignoreTimerError);
    }

    private void refreshEta(Long tick) {
        // The tick count is not used. JSON errors from sendMoveEvent are caught and printed here,
        // so they never reach the subscriber and the timer keeps running.
        try {
            sendMoveEvent();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onVehicleChanged(String vehicleType, boolean selected) {
        // A known type updates the selection and showDestination. An unknown type clears the ETA
        // text and all driver markers.
        if (vehicleDriverNear != null) {
            VehicleNear vehicleNearSelected = vehicleDriverNear.getVehicleNearByType(vehicleType);
            if (vehicleNearSelected != null) {
                updateVehicleSelection(vehicleNearSelected, selected);
                showDestination = vehicleNearSelected.isShowDestination();
                return;
            }
        }
        mPinView.setText(null);
        unsubscribeVehicles();
        clearVehicleMarkers();
    }

    @Override
    public void onVehicleClick(String vehicleType) {
        // Car price details are fetched only when the dispatch configuration enables car type
        // info.
        if (UserInfoDB.getInstance(getActivity()).getDispatchInfo().isCarTypeInfo()) {
            fetchCarPrices(vehicleType);
        }
    }

    @Override
    public void backToHome() {
        if (mRequestView.isConfirmationView()) {
            resetToRequestView();
        }
    }

    private void updateVehicleSelection(VehicleNear vehicleNear, boolean isSelectedByClick) {
        // A vehicle is selectable only with a non-null di array, which fills the book's type,
        // name, di text and destination rule. After a list refresh (not a click), the drivers
        // listed under each di key become markers. A click restarts polling and falls through to
        // clear the markers, so drivers for the new type come from the next move reply about 100
        // ms later.
        updateButtonVisibility(vehicleNear);

        JsonArray jsonArray = vehicleNear.getDi();
        if (jsonArray != null && !jsonArray.isJsonNull()) {
            vehicleType = vehicleNear.getVehicleType();
            book.setVehicleTypeRequest(vehicleType);
            book.setDisplayName(vehicleNear.getDisplayName());
            book.setVehicleType(jsonArray.toString());
            book.setIsDestRequired(vehicleNear.isDestRequired());
            if (!isSelectedByClick) {
                //get driver list by zone and car type
                JsonObject driverJSON = (JsonObject) vehicleDriverNear.getDrivers();
                JsonArray etaArray = new JsonArray();
                for (JsonElement driverElement : jsonArray) {
                    // Drivers are grouped by di value; keys missing from the drivers object are
                    // skipped.
                    JsonArray driverArr = driverJSON.getAsJsonArray(driverElement.getAsString());
                    if (driverArr != null)
                        etaArray.addAll(driverArr);
                }
                // An empty result falls through to clear the markers and the ETA text.
                if (etaArray.size() > 0) {
                    updateVehicleMarkers(vehicleNear, etaArray);
                    return;
                }
            } else
                startEtaTimer();
        }
        unsubscribeVehicles();
        clearVehicleMarkers();
        mPinView.setText(null);
    }

    /**
     * Syncs map markers with the drivers in etaArray. Every driver's "cur" position goes into
     * distArr for the ETA, but markers exist only when the type allows map display. New driver ids
     * get a marker, a rotation from "prev" and "cur", and a subscription, and every tracked driver
     * is animated to "cur". Ids missing from this round are removed, so a type without map display
     * clears all markers.
     */
    private synchronized void updateVehicleMarkers(VehicleNear vehicleNear, JsonArray etaArray) {
        ArrayList<String> ids = new ArrayList<>();
        JsonArray distArr = new JsonArray();
        String url = DeviceDB.getInstance(getActivity()).getImageUrl() + vehicleNear.getIcMap();
        for (JsonElement jsonElement : etaArray) {
            // Entries that are not JSON objects are skipped.
            if (jsonElement.isJsonObject()) {
                JsonObject jsonObject = (JsonObject) jsonElement;
                JsonArray cur = jsonObject.getAsJsonArray("cur");
                distArr.add(cur);
                if (vehicleNear.isShowMap()) {
                    JsonArray prev = jsonObject.getAsJsonArray("prev");

                    String id = jsonObject.get("userId").getAsString();
                    ids.add(id);
                    VehicleMarker vehicleMarker = findVehicleMarker(id);
                    if (vehicleMarker == null) {
                        // "cur" is a [lon, lat] array, so index 1 is the latitude.
                        QUpMarker marker = new QUpMarker.Builder<>()
                                .resId(R.drawable.ic_driver)
                                .lat(cur.get(1).getAsDouble())
                                .lon(cur.get(0).getAsDouble())
                                .v(0.5f)
                                .u(0.5f)
                                .build();
                        Object markerObject = map.addMarker(marker);

                        vehicleMarker = new VehicleMarker(id, markerObject);
                        vehicleMarkers.add(vehicleMarker);
                        vehicleMarker.rotation(prev, cur);
                        sendSubscribeEvent("subscribe", id);
                    }
                    // The icon URL is the stored image base plus the type's map icon. It is
                    // applied on every update, so an existing marker picks up a type change.
                    vehicleMarker.setUrl(url, Glide.with(getActivity()));
                    vehicleMarker.animate(cur);
                }
            }
        }
        // This runs after the loop, so only drivers absent from this update lose their markers.
        removeStaleMarkers(ids);
        requestDistanceMatrix(distArr, vehicleType, vehicleNear.getFt());
    }

    private void sendSubscribeEvent(String tag, String id) {
        // Sends a subscribe or unSubscribe request for one driver id. Unlike the other requests
        // here, it passes null instead of this fragment as the third argument.
        JSONObject jsonObject = ServiceUtils.getSubscribe(id);
        RequestEvent events = new RequestEvent(jsonObject, tag, null);
        events.setMode(7);
        sendRequest(events);
    }

    private static boolean isSameMarker(String id, VehicleMarker item) {
        // A null entry never matches, and id must not be null.
        return item != null && id.equals(item.getUserId());
    }

    private VehicleMarker findVehicleMarker(String id) {
        // Returns null when no marker tracks the id.
        return IterableUtils.tryFind(vehicleMarkers, vehicleMarker -> isSameMarker(id, vehicleMarker)).orNull();
    }

    private synchronized void removeStaleMarkers(ArrayList<String> ids) {
        // Iterates over a copy because entries are removed from vehicleMarkers inside the loop,
        // which would break an iterator over the list itself. Each removed driver is unsubscribed
        // and its marker removed through the Google Maps Marker type or the other map SDK's marker
        // type. Cast or removal errors are printed and the loop moves on.
        if (!vehicleMarkers.isEmpty()) {
            List<VehicleMarker> copyList = new ArrayList<>(vehicleMarkers);
            for (VehicleMarker vehicleMarker : copyList) {
                if (!IterableUtils.any(ids, s -> vehicleMarker.getUserId().equals(s))) {
                    vehicleMarkers.remove(vehicleMarker);
                    sendSubscribeEvent("unSubscribe", vehicleMarker.getUserId());
                    try {
                        if (vehicleMarker.getMarker() instanceof Marker)
                            ((Marker) (vehicleMarker.getMarker())).remove();
                        else
                            ((com.tencent.tencentmap.mapsdk.maps.model.Marker) vehicleMarker.getMarker()).remove();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    private synchronized void clearVehicleMarkers() {
        // Removes every marker from the map and empties the list without unsubscribing. Callers
        // that also need to unsubscribe call unsubscribeVehicles first.
        if (!vehicleMarkers.isEmpty()) {
            for (VehicleMarker vehicleMarker : vehicleMarkers) {
                try {
                    if (vehicleMarker.getMarker() instanceof Marker)
                        ((Marker) (vehicleMarker.getMarker())).remove();
                    else
                        ((com.tencent.tencentmap.mapsdk.maps.model.Marker) vehicleMarker.getMarker()).remove();
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            vehicleMarkers.clear();
        }
    }

    /**
     * Estimates pick-up time from the nearest drivers. Until the pin is measured, the positions
     * are parked in pendingEtaArray. With three or more drivers the closest two are used, and the
     * closest is removed before searching for the second; with one or two, all are used. Origins
     * are joined as "lat,lon|", so [[10,20],[11,21]] gives "20.0,10.0|21.0,11.0|", and the
     * destination is the point under the pin.
     */
    private void requestDistanceMatrix(JsonArray distArr, String vType, float eFt) {
        try {
            etaVehicleType = vType;
            etaMultiplier = eFt;
            if (pinScreenPoint != null) {
                LatLng latLng = map.fromScreenLocation(pinScreenPoint);
                mPinView.setText(null);
                mETAProgressView.setVisibility(View.VISIBLE);
                JsonElement nearestElement = findNearestElement(distArr, latLng);
                JsonArray nearestArray = new JsonArray();
                String destinationString = latLng.latitude + "," + latLng.longitude;
                String originString;
                if (distArr.size() > 2) {
                    distArr.remove(nearestElement);
                    JsonElement secondElement = findNearestElement(distArr, latLng);
                    nearestArray.add(nearestElement);
                    nearestArray.add(secondElement);
                } else
                    nearestArray.addAll(distArr);
                StringBuilder sb = new StringBuilder();
                for (JsonElement jsonElement : nearestArray) {
                    JsonArray jsonArray = jsonElement.getAsJsonArray();
                    sb.append(jsonArray.get(1).getAsDouble());
                    sb.append(",");
                    sb.append(jsonArray.get(0).getAsDouble());
                    sb.append("|");
                }
                originString = sb.toString();
                getMapProvider().distancematrix(originString, destinationString, new MapProviderCallBack() {
                    @Override
                    public void onResponse(final MapProviderResponse object) {
                        DistanceMatrixResponse response = (DistanceMatrixResponse) object;
                        // The duration is shown through postEtaResult rather than directly.
                        long duration = response.getDuration();
                        postEtaResult(duration);
                    }

                    @Override
                    public void onFailure(String message) {
                        handleMapError(1, message);
                    }

                    @Override
                    public void onAuthError() {
                        handleMapError(2, null);
                    }

                    @Override
                    public void onNetworkError(@NotNull Throwable t) {
                        handleMapError(0, null);
                    }
                });
            } else {
                pendingEtaArray = distArr;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Type 0 is a network error, 1 a provider failure with its message, and 2 an authorization
     * error. Every case turns actions back on first, so a failed geocode does not leave taps
     * blocked. An auth error also asks the activity for a new map token and discards mapProvider
     * so it is built again with that token.
     */
    private void handleMapError(int type, String error) {
        enableGestures();
        FragmentActivity activity = getActivity();
        switch (type) {
            case 1:
                if (activity != null)
                    Messages.showToast(activity, getString(R.string.google_location_error) + "(" + error + ")", false);
                break;
            case 2:
                if (activity != null) {
                    Messages.showToast(activity, getString(R.string.server_unavailable), false);
                    QUpMainActivity mainActivity = (QUpMainActivity) activity;
                    mainActivity.getMapToken();
                }
                mapProvider = null;
                break;
            default:
                if (activity != null) {
                    Messages.showToast(activity, R.string.no_connection, false);
                }
                break;
        }
    }

    /**
     * Linear search for the [lon, lat] entry closest to center, using Location.distanceBetween,
     * which takes latitude first. On a tie the earlier entry is kept, because only a strictly
     * smaller distance replaces the current best. The array must hold at least one entry.
     */
    private JsonElement findNearestElement(JsonArray distArr, LatLng center) {
        int index = 0;
        float nearest = Float.MAX_VALUE;
        int position = 0;
        float[] result = new float[1];
        for (JsonElement jsonElement : distArr) {
            JsonArray currentArr = jsonElement.getAsJsonArray();
            Location.distanceBetween(currentArr.get(1).getAsDouble(), currentArr.get(0).getAsDouble(), center.latitude, center.longitude, result);
            float distance = result[0];
            if (nearest > distance) {
                nearest = distance;
                position = index;
            }
            index++;
        }
        return distArr.get(position);
    }

    private void postEtaResult(Long duration) {
        try {
            // Posting on the progress view runs showEtaMinutes on the UI thread after 500 ms,
            // whatever thread delivered the reply.
            mETAProgressView.postDelayed(() -> showEtaMinutes(duration), 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showEtaMinutes(Long duration) {
        // A duration of -1 clears the ETA. Otherwise the value is shown only if the reply is for
        // the type still selected and the fragment is attached. The duration is scaled by
        // etaMultiplier, so 240 s × 1.5 = 360 s, and is formatted by DateUtils.getOnlyMin.
        mETAProgressView.setVisibility(View.GONE);
        if (duration == -1) {
            mPinView.setText(null);
        } else if (etaVehicleType.equals(vehicleType) && getActivity() != null) {
            mPinView.setText(DateUtils.getOnlyMin((long) (duration * etaMultiplier), 60, getActivity()));
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        onModeSelected(checkedId);
    }

    private synchronized void onModeSelected(int checkedId) {
        // Calls made while modeChecking is set are ignored; this covers programmatic check() calls
        // and callbacks nested inside this method. Auto-dispatch and queue list take effect at
        // once and drop any chosen driver. Assign-driver only opens the driver picker, and that
        // mode is set when the picker returns in onActivityResult.
        if (!modeChecking) {
            modeChecking = true;
            switch (checkedId) {
                case R.id.rbAutoDispatch:
                    selectedModeId = R.id.rbAutoDispatch;
                    book.setDriverUserId(null);
                    book.setMode(Book.Mode.AUTO_DISPATCH);
                    ((RadioButton) mModeView.findViewById(R.id.rbAssignDriver)).setText(R.string.ass_driver);
                    break;
                case R.id.rbAssignDriver:
                    Intent queueIntent = new Intent(getActivity(), QueueListActivity.class);
                    startActivityForResult(queueIntent, queueRequestCode);
                    break;
                case R.id.rbQueueList:
                    selectedModeId = R.id.rbQueueList;
                    book.setDriverUserId(null);
                    book.setMode(Book.Mode.QUEUE_LIST);
                    ((RadioButton) mModeView.findViewById(R.id.rbAssignDriver)).setText(R.string.ass_driver);
                    break;
                default:
                    break;
            }
            modeChecking = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK carries data. A search result is routed to pick-up or destination by its
        // searchType. A destination triggers routing when the fare dialog was asked for or fares
        // are estimated.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SearchLocationActivity.SEARCH_LOCATION_FOR_BOOK:
                    SearchLocationActivity.SearchType searchType = (SearchLocationActivity.SearchType) data.getSerializableExtra("searchType");
                    if (searchType == SearchLocationActivity.SearchType.from) {
                        setPickUpFromSearch(data);
                    } else if (searchType == SearchLocationActivity.SearchType.to) {
                        setDestinationFromSearch(data);
                        if (showEtaDialog || isFareEstimated())
                            requestDirections();
                    }
                    break;
                case queueRequestCode:
                    // A picked driver, read from the "results" extra, sets ASSIGN_DRIVER and
                    // labels the radio button with the driver's name on a second line.
                    selectedModeId = R.id.rbAssignDriver;
                    Driver driver = (Driver) data.getSerializableExtra("results");
                    book.setDriverUserId(driver.getUserId());
                    book.setMode(Book.Mode.ASSIGN_DRIVER);
                    String driverName = driver.getFullName();
                    String modeDisplay = String.format("%s \n%s", getString(R.string.ass_driver), driverName);
                    ((RadioButton) mModeView.findViewById(R.id.rbAssignDriver)).setText(modeDisplay);
                    break;
            }
        } else {
            // A cancelled driver picker checks the previous mode again, and modeChecking stops
            // that check from reopening the picker.
            switch (requestCode) {
                case queueRequestCode:
                    modeChecking = true;
                    mModeView.check(selectedModeId);
                    modeChecking = false;
                    break;
            }
        }
    }

    /**
     * Applies a searched pick-up. It drops the old ETA, copies the address, moves the pin (geo is
     * [lon, lat]), restarts polling and re-checks the promo. It requests the route again when a
     * destination exists and fares are estimated.
     */
    private void setPickUpFromSearch(Intent data) {
        SearchDetailResponse searchResult = (SearchDetailResponse) data.getSerializableExtra("searchResult");
        book.setBookETA(null);
        setPickUpLocation(searchResult.getSearchDetail());
        setPinLocation(new LatLng(searchResult.getSearchDetail().getGeo()[1], searchResult.getSearchDetail().getGeo()[0]));
        startEtaTimer();
        checkPromoCode(promoCode);
        if (book.getDestination() != null && isFareEstimated()) {
            requestDirections();
        }
    }

    /**
     * Stores a new BookingLocation built field by field from the search result, with setFrom taken
     * from map.isInChina().
     */
    private void setPickUpLocation(BookingLocation pickUpLocation) {
        Log.e("RequestLocationSP", "setPickUpData");
        mTextViewPickUpLocation.setText(pickUpLocation.getAddress());
        BookingLocation pickUp = new BookingLocation();
        pickUp.setAddress(pickUpLocation.getAddress());
        pickUp.setZipCode(pickUpLocation.getZipCode());
        pickUp.setGeo(new double[]{pickUpLocation.getGeo()[0], pickUpLocation.getGeo()[1]});
        pickUp.setCity(pickUpLocation.getCity());
        pickUp.setFrom(map.isInChina());
        book.setPickUp(pickUp);
    }

    @Override
    public synchronized void onSocketResponse(String action, Object object) {
        // Routes replies by action name; any other action, including replies to subscriptions,
        // falls to the default case and is ignored. The method is synchronized on the fragment,
        // the same lock held by the marker and mode methods it may call.
        switch (action) {
            case "rq":
                // Closes the progress dialog opened when the booking was sent.
                Messages.closeMessage();
                handleBookResponse(object);
                break;
            case "move":
                handleVehicleMove(object);
                break;
            case "carTypeMD":
                // If parsing throws before the assignment, the error is printed and the previous
                // vehicle data is kept.
                try {
                    parseCarTypes(object.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case "getListCard":
                handleCardList((JSONObject) object);
                break;
            case "eta":
                Messages.closeMessage();
                handleEtaResponse(object);
                break;
            case "checkPromotionCodePartner":
                handlePromoResponse(object);
                break;
            default:
                break;
        }
    }

    /**
     * A move reply with code 1 replaces the vehicle data, applies the dispatch configuration again
     * outside confirmation mode, updates the zone from the first zone id and refreshes the vehicle
     * list. Any other code means no service at the pin: confirmation mode is left and the chooser,
     * ETA text and markers are cleared. Parsing errors, including an empty zone list, are printed
     * and the reply is dropped.
     */
    private void handleVehicleMove(Object object) {
        try {
            JSONObject moveObj = (JSONObject) object;
            int moveCode = moveObj.getInt("code");
            if (moveCode == 1) {
                Gson gson = new GsonBuilder().registerTypeAdapter(VehicleNear.class, new VehicleNear.VehicleNearAdapter()).create();
                vehicleDriverNear = gson.fromJson(moveObj.getJSONObject("result").toString(), VehicleDriverNear.class);
                List<VehicleNear> vehicleNears = vehicleDriverNear.getVehicleType();
                if (!mRequestView.isConfirmationView())
                    initDispatchType(UserInfoDB.getInstance(getActivity()).getDispatchInfo());
                String newZoneId = vehicleDriverNear.getzoneIds().get(0);
                if (!TextUtils.isEmpty(newZoneId) && !newZoneId.equals(zoneId)) {
                    zoneId = newZoneId;
                    requestCardList();
                }
                updateVehicleList(vehicleNears);
            } else {
                if (mRequestView.isConfirmationView())
                    resetToRequestView();
                mPinView.setText(null);
                mRequestView.setVisibility(View.GONE);
                mRequestView.removeAllView();
                mContainDispatch.setVisibility(View.GONE);
                tvNoSupArea.setVisibility(View.VISIBLE);
                unsubscribeVehicles();
                clearVehicleMarkers();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Subscribe
    public void onUpdateDriverLocation(UpdateLocationEvent event) {
        // Location pushes move the marker of the matching driver; pushes for untracked drivers are
        // ignored.
        if (!vehicleMarkers.isEmpty()) {
            for (VehicleMarker vehicleMarker : vehicleMarkers) {
                if (vehicleMarker.getUserId().equals(event.getUserId())) {
                    vehicleMarker.animate(new LatLng(event.getLat(), event.getLon()));
                }
            }
        }
    }

    @Subscribe
    public void onReconnected(SocketEvent event) {
        // After a socket reconnect, a subscription is sent again for every tracked driver.
        switch (event.status) {
            case "reconnect":
                if (!vehicleMarkers.isEmpty()) {
                    for (VehicleMarker vehicleMarker : vehicleMarkers) {
                        sendSubscribeEvent("subscribe", vehicleMarker.getUserId());
                    }
                }
                break;
            default:
                break;
        }
    }

    private void handleCardList(JSONObject response) {
        try {
            // On code "1", the cards and payment methods are stored in UserInfoDB. When the reply
            // has the nested key object, the public key is reset and then taken from it if
            // present; a reply without that object keeps the previous key.
            if (response.getString("code").equals("1")) {
                List<CreditCard> creditCards =
                        new Gson().fromJson(response.getString("data"), new TypeToken<List<CreditCard>>() {
                        }.getType());
                List<PaymentMethod> paymentMethods =
                        new Gson().fromJson(response.getString("paymentClearanceHouses"), new TypeToken<List<PaymentMethod>>() {
                        }.getType());
                if (response.has("stripe")) {
                    JSONObject jsonStripe = response.getJSONObject("stripe");
                    stripePublicKey = null;
                    if (jsonStripe.has("publicKey")) {
                        stripePublicKey = jsonStripe.getString("publicKey");
                    }
                }
                UserInfoDB.getInstance(getActivity()).addCreditCards(creditCards, paymentMethods);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handlePromoResponse(Object object) {
        // Code 1 shows the discount. An "Amount" type is rounded for the reply's currency (empty
        // when absent); any other type is shown as a percentage, so value 10 gives "10%". A code
        // new to this session refreshes the ETA fare and shows a success toast, while
        // re-validating the same code does neither. Other codes go to showPromoError.
        try {
            Messages.closeMessage();
            JSONObject promoObj = (JSONObject) object;
            int code = Integer.parseInt(promoObj.getString("code"));
            if (code == 1) {
                String promoValue;
                JSONObject objData = promoObj.getJSONObject("data");
                if ("Amount".equals(objData.getString("type"))) {
                    String currencyISO = "";
                    if (objData.has("currencyISO")) {
                        currencyISO = objData.getString("currencyISO");
                    }
                    promoValue = NumberUtils.roundNumber(currencyISO,objData.getDouble("value"));
                } else {
                    promoValue = objData.getString("value") + "%";
                }
                book.setPromoValue(promoValue);
                mTextViewPromo.setText(String.format("-%s", promoValue));
                mTextViewPromo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_has_promo, 0, 0, 0);

                if (appliedPromoCode == null || !appliedPromoCode.equals(promoCode)) {

                    if (isFareEstimated() && book.getDestination() != null)
                        requestEta(durationSeconds, distanceMeters);
                    appliedPromoCode = promoCode;
                    Messages.showToast(getActivity(), R.string.success_promo, true);
                }

            } else {
                showPromoError(code);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A returnCode other than "200", including a missing one that leaves "0", drops the stored ETA
     * and shows "N/A". On success the fare is rounded for the reply's currency, the reply is
     * stored as BookETA, and the distance and time go into book.
     */
    private void handleEtaResponse(Object object) {
        String currencyISO;
        String unit;
        JSONObject etaResponse = (JSONObject) object;
        String returnCode = "0";
        try {
            Messages.closeMessage();
            returnCode = etaResponse.getString("returnCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (returnCode.equals("200")) {
            String etaFare = null;
            try {
                currencyISO = etaResponse.getJSONObject("response").getString("currencyISO");
                etaFare = NumberUtils.roundNumber(currencyISO,Double.parseDouble(etaResponse.getJSONObject("response").getString("etaFare")));;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //store bookETA
            try {
                // The whole response object is stored as BookETA, so book carries the server's
                // estimate into the booking request.
                BookETA bookETA = new Gson().fromJson(etaResponse.getString("response"), BookETA.class);
                book.setBookETA(bookETA);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // Falls back to miles when the unit cannot be read.
                unit = UserInfoDB.getInstance(getActivity()).getUnitDistance();
            } catch (Exception e) {
                e.printStackTrace();
                unit = "mi";
            }
            String distance, duration;
            // Metres are converted at 1609.344 per mile, so 3218.688 m gives 2 mi; otherwise they
            // are divided by 1000 to give km. Both are rounded to two decimals.
            if (unit.equals("mi")) {
                distance = String.format(getString(R.string.mile), NumberUtils.roundNumber(distanceMeters / 1609.344, 2));
            } else {
                distance = String.format(getString(R.string.km), NumberUtils.roundNumber(distanceMeters / 1000, 2));
            }
            // durationSeconds is formatted in minutes for the dialog and for book.
            duration = DateUtils.getMin(durationSeconds, 0, getActivity());

            book.setDistance(distance);
            book.setDistanceValue(distanceMeters);
            book.setTime(duration);
            book.setEstimateValue(durationSeconds);
            // A fare dialog opens once per showEtaDialog request; otherwise only the inline ETA
            // label is updated.
            if (showEtaDialog) {
                showEtaDialog = false;
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View customView = inflater.inflate(R.layout.eta_fare, null, false);
                TextView tvMin = (TextView) customView.findViewById(R.id.tvMin);
                TextView tvFare = (TextView) customView.findViewById(R.id.tvFare);
                TextView tvMi = (TextView) customView.findViewById(R.id.tvMi);

                if (isFareEstimated()) {
                    ((TextView) customView.findViewById(R.id.titleTrip)).setText(R.string.trip_info);
                    mETAView.setText(getString(R.string.price_eta, etaFare));
                }
                tvFare.setText(etaFare);
                tvMin.setText(duration);
                tvMi.setText(distance);
                Messages.showMessage(getActivity(), customView);
            } else {
                mETAView.setText(getString(R.string.price_eta, etaFare));
            }
        } else {
            book.setBookETA(null);

            if (showEtaDialog) {
                showEtaDialog = false;
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View customView = inflater.inflate(R.layout.eta_fare, null, false);
                TextView tvMin = (TextView) customView.findViewById(R.id.tvMin);
                TextView tvFare = (TextView) customView.findViewById(R.id.tvFare);
                TextView tvMi = (TextView) customView.findViewById(R.id.tvMi);
                if (isFareEstimated()) {
                    ((TextView) customView.findViewById(R.id.titleTrip)).setText(R.string.trip_info);
                    mETAView.setText(getString(R.string.price_eta, "N/A"));
                }
                tvFare.setText("N/A");
                tvMi.setText("N/A");
                tvMin.setText("N/A");
                Messages.showMessage(getActivity(), customView);
            } else {
                mETAView.setText(getString(R.string.price_eta, "N/A"));
            }
        }
    }

    private String getCurrency() {
        // Reads the currency iso from the vehicle data, and gives "USD" when no vehicle data
        // object exists.
        String currency = "USD";
        if (vehicleDriverNear != null) {
            currency = vehicleDriverNear.getCurrency().getAsJsonObject().get("iso").getAsString();
        }
        return currency;
    }

    protected void fetchCarPrices(String id) {
        // Requests prices for a vehicle type in the current zone, with traveller type 0 and an
        // empty corporate id. A result shows CarPriceDialog, and an error closes any open message.
        FragmentActivity context = getActivity();
        Map<String, Object> params = new HashMap<>();
        params.put("vehicleType", id);
        params.put("zoneId", zoneId);
        params.put("travelerType", 0);
        params.put("corporateId", "");

        addDisposable(QUpRestAdapter.createApi(context, QUpWebServiceApi.class)
                .getCarPrice(params).compose(Observables.apply()).subscribe(this::showCarPriceDialog, NewBookFragment::closeOnCarPriceError));
    }

    private void showCarPriceDialog(CarPriceResponse response) {
        // A null response just closes the message. The dialog gets the currency, the selected
        // type's entry and the distance unit, which falls back to miles.
        if (response != null) {
            Messages.closeMessage();
            String unitDistance;
            try {
                unitDistance = UserInfoDB.getInstance(getActivity()).getUnitDistance();
            } catch (Exception e) {
                e.printStackTrace();
                unitDistance = "mi";
            }
            CarPriceDialog carPriceDialog = new CarPriceDialog(this, response, getCurrency(), vehicleDriverNear.getVehicleNearByType(vehicleType), unitDistance);
            if (!carPriceDialog.isShowing()) {
                carPriceDialog.show();
            }
        } else {
            Messages.closeMessage();
        }
    }

    private static void closeOnCarPriceError(Throwable e) {
        Messages.closeMessage();
    }

    private void handleBookResponse(Object object) {
        // Decodes the booking reply from its "info" object when there is one. A false code shows
        // the first failed check in a fixed order: request limit, card required, blacklist,
        // pick-up time, pre-authorization, phone, account, then promo. A true code keeps the
        // server's pick-up, id and time, stores the book in BookDB and shows a success message
        // that resets the form.
        JSONObject requestObj = (JSONObject) object;
        if (requestObj.has("code")) {
            Gson gson = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookingTypeAdapter()).create();
            try {
                String content = requestObj.has("info") ? requestObj.getJSONObject("info").toString() : requestObj.toString();
                Book result = gson.fromJson(content, Book.class);
                if (!requestObj.getBoolean("code")) {//error Request
                    if (!result.isLimit()) {
                        Messages.showMessage(getActivity(), R.string.error_request_limit);
                    } else if (!result.isCredit()) {
                        Messages.showMessage(getActivity(), R.string.error_credit_card_require, this::onCreditClick);
                    } else if (!result.isNotBlackList()) {
                        Messages.showToast(getActivity(), R.string.error_request_un_support, false);
                    } else if (!result.isTimePickUp()
                            // with no booking-ahead limits at all, continue with the remaining checks
                            && !(result.getMinimumBookAhead().equals("-1") && result.getMaximumBookAhead().equals("-1"))) {
                        // With only a maximum (minimum "-1"), the maximum is read as days. A
                        // multiple of 30 is shown in months, so 60 becomes 2 months; anything else
                        // is shown in whole weeks, so 14 becomes 2 weeks and 10 becomes 1 week.
                        if (result.getMinimumBookAhead().equals("-1")) {
                            //handle max booking time
                            int maxBooking = Integer.parseInt(result.getMaximumBookAhead());
                            if (maxBooking % 30 == 0) {
                                int month = maxBooking / 30;
                                Messages.showToast(getActivity(), getString(R.string.error_request_over_month, String.valueOf(month)), true);
                            } else {
                                int week = maxBooking / 7;
                                Messages.showToast(getActivity(), getString(R.string.error_request_over_week, String.valueOf(week)), true);
                            }
                        } else {
                            // A minimum of "0" gives a generic invalid-time message. Otherwise the
                            // minimum is read as minutes: 45 shows as 45 minutes, 120 as 2 hours,
                            // and 90 as 1 hour 30 minutes.
                            if (result.getMinimumBookAhead().equals("0")) {
                                Messages.showToast(getActivity(), getString(R.string.error_request_invalid_time), true);
                            } else {
                                int time = Integer.parseInt(result.getMinimumBookAhead());
                                if (time < 60) {
                                    String minutes = String.valueOf(time);
                                    Messages.showToast(getActivity(), getString(R.string.error_request_overtime_minutes, minutes), true);
                                } else {
                                    if (time % 60 == 0) {
                                        String hour = String.valueOf(time / 60);
                                        Messages.showToast(getActivity(), getString(R.string.error_request_overtime, hour), true);
                                    } else {
                                        String hour = String.valueOf(time / 60);
                                        String minutes = String.valueOf(time % 60);
                                        Messages.showToast(getActivity(), getString(R.string.error_request_overtime_hour_minutes, hour, minutes), true);
                                    }
                                }
                            }
                        }
                    } else if (!result.isPreAuthorized()) {
                        // Card errors 436, 448 and 452 have their own messages. Other codes show
                        // the pre-authorized amount, rounded for the reply's currency.
                        switch (result.getPreAuthorizedCode()) {
                            case 436:
                                Messages.showMessage(getActivity(), R.string.card_error_436);
                                break;
                            case 448:
                                Messages.showMessage(getActivity(), R.string.card_error_448);
                                break;
                            case 452:
                                Messages.showMessage(getActivity(), R.string.card_error_452);
                                break;
                            default:
                                String amount = NumberUtils.roundNumber(result.getCurrencyISO(),result.getPreAuthorizedAmount());
                                Messages.showMessage(getActivity(), getString(R.string.error_request_pre_authorized, amount));
                                break;
                        }
                    } else if (!result.isPhoneNumberValid()) {
                        Messages.showMessage(getActivity(), R.string.incorrect_phone_number);
                    } else if (!result.isActive()) {
                        Messages.showMessage(getActivity(), R.string.error_account_inactive);
                    } else if (!TextUtils.isEmpty(result.getPromo())) {
                        // Here the promo field carries a numeric error code. A value that is not a
                        // number is printed and no message is shown.
                        try {
                            showPromoError(Integer.parseInt(result.getPromo()));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    //we get bookid and pickup time have confirmed by server.
                    book.setPickUp(result.getPickUp());
                    book.setBookId(result.getBookId());
                    book.setPickUpTime(result.getPickUpTime());
                    BookDB.getInstance(getActivity()).addBook(book);
                    showSuccessMessage(getString(R.string.request_success, book.getPsgFirstName()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void showPromoError(int code) {
        // Maps a promo error code to a message. -1 and 0 are connection errors, 3 to 8 have their
        // own messages, and any other code means invalid. The promo view and both promo fields are
        // cleared afterwards.
        int resPromoError = R.string.promo_invalid;
        switch (code) {
            case -1:
            case 0:
                resPromoError = R.string.error_connection;
                break;
            case 3:
                resPromoError = R.string.promo_expired;
                break;
            case 4:
                resPromoError = R.string.promo_private;
                break;
            case 5:
                resPromoError = R.string.promo_limit_quantity;
                break;
            case 6:
                resPromoError = R.string.promo_limit_use;
                break;
            case 7:
                resPromoError = R.string.promo_limit_budget;
                break;
            case 8:
                resPromoError = R.string.promo_used;
                break;
            default:
                break;
        }
        Messages.showToast(getActivity(), resPromoError, false);
        clearPromoView();
        promoCode = null;
        appliedPromoCode = null;
    }


    private void clearPromoView() {
        mTextViewPromo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_promo, 0, 0, 0);
        mTextViewPromo.setText(null);
    }

    private void showSuccessMessage(String message) {
        // resetIfAttached runs as the message's callback and resets only while the fragment is
        // still attached, since resetBooking uses the activity.
        Messages.showMessage(getActivity(), message, this::resetIfAttached);
    }

    private void resetIfAttached() {
        if (getActivity() != null)
            resetBooking();
    }

    private void setDestinationFromSearch(Intent data) {
        // Stores a searched destination, drops the old ETA, and then asks the server whether the
        // destination lies in a blacklisted area.
        book.setBookETA(null);
        SearchDetailResponse searchDetailResponse = (SearchDetailResponse) data.getSerializableExtra("searchResult");
        BookingLocation destinationLocation = searchDetailResponse.getSearchDetail();
        mTextViewDestination.setText(destinationLocation.getAddress());
        mIMCLearDestination.setVisibility(View.VISIBLE);
        book.setDestination(destinationLocation);
        checkAirportDestination();
    }

    private void checkAirportDestination() {
        // Sends the vehicle type and the destination's lng-lat string. Errors are ignored and the
        // destination stays.
        if (book.getDestination() != null) {
            String loc = book.getDestination().getLngLatString();
            addDisposable(QUpRestAdapter.createApi(getActivity(), QUpWebServiceApi.class).getFromAirport(book.getVehicleTypeRequest(), loc).compose(Observables.apply()).subscribe(o -> checkBlackListArea(o), NewBookFragment::ignoreAirportError));
        }
    }

    private void checkBlackListArea(Object object) {
        // Expects a map whose "blackListArea" list holds a Boolean first. True rejects the
        // destination and resets the ETA label the same way onClearDestinationClick does.
        LinkedTreeMap treeMap = (LinkedTreeMap) object;
        ArrayList arrayList = (ArrayList) treeMap.get("blackListArea");
        Boolean result = (Boolean) arrayList.get(0);
        if (result) {
            Messages.showMessage(getActivity(), R.string.error_des_in_black_list);
            mIMCLearDestination.setVisibility(View.GONE);
            book.setDestination(null);
            book.setBookETA(null);
            mTextViewDestination.setText(null);
            if (isFareEstimated())
                mETAView.setText(getString(R.string.price_eta, "N/A"));
            else
                mETAView.setText(R.string.fare_eta);
        }
    }

    @Override
    public void updatePhone() {
        // Runs when the phone changes. An invalid phone drops any promo, while a valid one
        // re-validates it. For a fare-estimated booking with a destination, the ETA is then
        // requested again from the stored route values, since the phone is part of that request.
        if (TextUtils.isEmpty(phoneFragment.validate())) {
            promoCode = null;
            appliedPromoCode = null;
            clearPromoView();
        } else {
            checkPromoCode(promoCode);
        }
        if (isFareEstimated() && book.getDestination() != null)
            requestEta(durationSeconds, distanceMeters);
    }

    private void requestDirections() {
        // Routes from pick-up to destination as "lat,lon" strings and then requests an ETA fare.
        // Both locations are needed; a missing one throws and the error is printed. The boolean at
        // index 4 of the vehicle info array is passed to direction() and stays false if it cannot
        // be read.
        try {
            boolean inTraffic = false;
            try {
                if (vehicleDriverNear != null) {
                    JsonArray array = vehicleDriverNear.getInfo().getAsJsonArray();
                    inTraffic = array.get(4).getAsBoolean();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            getMapProvider().direction(book.getPickUp().getGeo()[1] + "," + book.getPickUp().getGeo()[0],
                    book.getDestination().getGeo()[1] + "," + book.getDestination().getGeo()[0],
                    inTraffic,
                    new MapProviderCallBack() {
                        @Override
                        public void onResponse(final MapProviderResponse object) {
                            DirectionResponse response = (DirectionResponse) object;
                            durationSeconds = response.getDuration();
                            distanceMeters = response.getDistance();
                            Log.e("TAG", "directions2 " + distanceMeters + " - " + durationSeconds);
                            VehicleNear vehicleNear = vehicleDriverNear.getVehicleNearByType(vehicleType);
                            if (vehicleNear != null) {
                                // The compound assignment truncates back to long: 601 s × 1.5 =
                                // 901.5 becomes 901.
                                durationSeconds *= vehicleNear.getFt();
                            }
                            requestEta(durationSeconds, distanceMeters);
                        }

                        @Override
                        public void onFailure(String message) {
                            // "ZERO_RESULTS" gets its own message for a trip that cannot be
                            // routed; other failures show the provider's message.
                            if (message.equals("ZERO_RESULTS")) {
                                Messages.showToast(getActivity(), R.string.caculate_distance_error, false);
                            } else {
                                Messages.showToast(getActivity(), getString(R.string.google_location_error) + "(" + message + ")", false);
                            }
                        }

                        @Override
                        public void onAuthError() {
                            FragmentActivity activity = getActivity();
                            if (activity == null) return;
                            Messages.showToast(activity, getString(R.string.server_unavailable), false);
                            QUpMainActivity mainActivity = (QUpMainActivity) activity;
                            mainActivity.getMapToken();
                            mapProvider = null;
                        }

                        @Override
                        public void onNetworkError(@NotNull Throwable t) {
                            Messages.showToast(getActivity(), R.string.no_connection, false);
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(@IdRes int radioButtonId) {
        onModeSelected(radioButtonId);
    }

    /**
     * Runs whenever the pin is laid out. It records the pin's bottom-centre relative to the root
     * as pinScreenPoint and tells the map to focus there. When the pin's top moves, the map
     * scrolls vertically so pickUpLatLng stays under the pin. Driver positions parked before the
     * measurement are then replayed.
     */
    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            try {
                if (pickUpLatLng == null)
                    pickUpLatLng = map.target();
                Point pickUpLatLngPoint = map.toScreenLocation(pickUpLatLng);
                int[] pinViewLocation = new int[2];
                int[] rootViewLocation = new int[2];
                mPinView.getLocationOnScreen(pinViewLocation);
                rootView.getLocationOnScreen(rootViewLocation);
                // A pin at screen (480, 900) that is 40 px wide and 60 px tall, with the root's
                // top at 75, gives (500, 885).
                pinScreenPoint = new Point(pinViewLocation[0] + mPinView.getWidth() / 2, pinViewLocation[1] + mPinView.getHeight() - rootViewLocation[1]);
                if (map != null)
                    map.setFocus(pinScreenPoint);
                if (top != oldTop) {
                    // Uses the pick-up's screen point taken before any scroll in this call.
                    map.scrollBy(0f, (float) (pickUpLatLngPoint.y + rootViewLocation[1] - (pinViewLocation[1] + mPinView.getHeight())));
                }
                if (pendingEtaArray != null) {
                    // Posted, since the pin's text changed during layout would not resize the pin.
                    JsonArray pending = pendingEtaArray;
                    mPinView.post(() -> requestDistanceMatrix(pending, etaVehicleType, etaMultiplier));
                    pendingEtaArray = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Failures of the blacklist lookup are ignored, and the destination stays as set.
     */
    private static void ignoreAirportError(Throwable t) {
    }

    /**
     * An error ends the interval stream with nothing shown; polling resumes only when
     * startEtaTimer is called again.
     */
    private static void ignoreTimerError(Throwable t) {
    }
}
