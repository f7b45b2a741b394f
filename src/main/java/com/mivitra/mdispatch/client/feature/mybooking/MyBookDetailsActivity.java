/*
 * Shows one booking, read from the local BookDB, on a screen with a map. The user can edit the
 * booking's note, destination and dispatch mode, or cancel it, and can follow the assigned driver
 * live. The booking id comes from the intent or from saved state, and bindBooking picks a layout
 * from the status and asks for fleet info. Requests go out through callSocket, and their replies
 * come back through onSocketResponse, keyed by event name. Bus events marked @Subscribe push
 * booking, receipt, cancel and driver location updates. Map work waits for onMapLoaded: until
 * mMapLoaded is true, routes are kept in mPendingOrigin and mPendingDestination.
 */
package com.mivitra.mdispatch.client.feature.mybooking;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.mivitra.mapprovider.MapProvider;
import com.mivitra.mapprovider.api.MapProviderCallBack;
import com.mivitra.mapprovider.database.LocationDB;
import com.mivitra.mapprovider.map.QUpMap;
import com.mivitra.mapprovider.map.QUpMarker;
import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.mapprovider.model.DirectionResponse;
import com.mivitra.mapprovider.model.MapProviderResponse;
import com.mivitra.mapprovider.model.SearchDetailResponse;
import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.app.DispatchActivity;
import com.mivitra.mdispatch.client.core.app.QUpMainActivity;
import com.mivitra.mdispatch.client.core.control.RoundedImageView;
import com.mivitra.mdispatch.client.core.database.BookDB;
import com.mivitra.mdispatch.client.core.database.DeviceDB;
import com.mivitra.mdispatch.client.core.database.UserInfoDB;
import com.mivitra.mdispatch.client.core.event.CancelResponseEvent;
import com.mivitra.mdispatch.client.core.event.FragmentEvent;
import com.mivitra.mdispatch.client.core.event.RequestEvent;
import com.mivitra.mdispatch.client.core.event.UpdateBookEvent;
import com.mivitra.mdispatch.client.core.event.UpdateLocationEvent;
import com.mivitra.mdispatch.client.core.event.UpdateReceiptEvent;
import com.mivitra.mdispatch.client.core.model.DispatchInfo;
import com.mivitra.mdispatch.client.core.model.Driver;
import com.mivitra.mdispatch.client.core.model.book.Book;
import com.mivitra.mdispatch.client.core.model.vehicle.VehicleMarker;
import com.mivitra.mdispatch.client.core.utils.AnimationUtils;
import com.mivitra.mdispatch.client.core.utils.DateUtils;
import com.mivitra.mdispatch.client.core.utils.DirectionUtils;
import com.mivitra.mdispatch.client.core.utils.Messages;
import com.mivitra.mdispatch.client.core.utils.NumberUtils;
import com.mivitra.mdispatch.client.core.utils.ServiceUtils;
import com.mivitra.mdispatch.client.feature.location.SearchLocationActivity;
import com.mivitra.mdispatch.client.feature.queue.QueueListActivity;
import com.mivitra.mdispatch.library.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.text.WordUtils;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBookDetailsActivity extends DispatchActivity {
	/**
	 * Request code for the queue list screen. It differs from 2 (destination search) and 1001
	 * (messages), so onActivityResult can tell the results apart.
	 */
	final int REQUEST_QUEUE_LIST = 321;
	@BindView(R.id.btnCancel)
	Button mBtnCancel;
	@BindView(R.id.btnUpdate)
	Button mBtnUpdate;
	/**
	 * mState starts at -1, so the first onResume after onCreate does not resubscribe to the
	 * driver; updateMapForStatus does that once the map loads. onUpdateLocation ignores fixes unless mState
	 * is STATE_RESUMED.
	 */
	private final int STATE_PAUSED = 1;
	private final int STATE_RESUMED = 2;
	private Book mBook;
	@BindView(R.id.imAvatar)
	RoundedImageView imAvatar;
	@BindView(R.id.imVehicle)
	RoundedImageView imVehicle;
	@BindView(R.id.progressAvatar)
	View mProAvatar;
	@BindView(R.id.progressVehicle)
	View mProVehicle;
	private AlertDialog mDispatchDialog;
	private int mDispatchChoice;
	/**
	 * Parallel to the dialog's choice strings: the index `which` of a clicked item is looked up
	 * here to get its mode. buildDispatchOptions rebuilds it every time the dialog is shown.
	 */
	private ArrayList<Book.Mode> mDispatchModes = new ArrayList<>();
	/**
	 * Set from the search result and written to mBook and BookDB only after the server answers
	 * updateDestinationMD with code 1.
	 */
	private BookingLocation mNewDestination;
	private VehicleMarker mVehicleMarker;
	private String mIconOnMap;
	private QUpMarker<Object> mBookMarker;
	private QUpMarker<Object> mDriverMarker;
	private QUpMap mMap;
	private String mPendingDestination;
	private String mPendingOrigin;
	private boolean mMapLoaded;
	/**
	 * Snapshot of the book status taken when a route is requested. The response callback compares
	 * it with the current status and drops the response if they differ.
	 */
	private int mRouteStatus;
	/**
	 * Holds route lines as Object because the map wrapper can return either of two SDKs' polyline
	 * types; clearPolylines checks each type.
	 */
	private ArrayList<Object> mPolylines;
	private int mState = -1;
	/**
	 * Metres the driver has moved since the route was last redrawn, summed from consecutive fixes.
	 */
	private double mDistanceMoved = 0;
	/**
	 * Note text waiting for the editNoteBooking reply; applyNoteUpdate applies it only when the
	 * reply code is 1.
	 */
	private String mNewNote;
	private Location mLastLocation = null;
	@BindView(R.id.llScroll)
	LinearLayout mScrollView;
	/**
	 * Static, so the value is shared by all instances. A negative value means fleet info has not
	 * arrived yet, and the ETA title is skipped. Otherwise it scales the route duration: a
	 * duration of 600 with a factor of 1.5 passes 900 to DateUtils.getMin.
	 */
	private static float sEtaFactor = -1;
	MapProvider mMapProvider;

	public Book getBook() {
		return this.mBook;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		startServiceIfNotRunning();
		super.onCreate(savedInstanceState);
		String bookId;
		// On recreation, the booking id and mState come from the bundle written by
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			Log.d(className, "savedInstanceState != null");
			bookId = savedInstanceState.getString("book");
			mState = savedInstanceState.getInt("state");
		}
		else {
			bookId = getIntent().getStringExtra("book");
			// dismiss notifications if not coming from rotation of screen
			NotificationManager nm = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
			// The notification is keyed by the tag plus the booking id parsed as an int, so the id
			// extra must be a decimal number here.
			nm.cancel("direct_tag", Integer.parseInt(bookId));
		}
		Log.d(className, "bookId : " + bookId);
		Book book = BookDB.getInstance(this).getBooking(bookId);
		// The booking is not stored locally, so the user is sent to the main screen. Calling
		// finish() inside onCreate makes the system go straight to onDestroy, so onResume, which
		// reads mBook, is not reached.
		if (book == null) {
			boolean isHistory = false;
			FragmentEvent event = new FragmentEvent(3,isHistory);
			Intent mainIntent = new Intent(MyBookDetailsActivity.this,QUpMainActivity.class);
			mainIntent.putExtra("event",event);
			startActivity(mainIntent);
			finish();
		}
		else {
			// Already on the UI thread, so setupMap runs at once: it finds the map view and
			// asks for a location to initialise the map. bindBooking's updateMapForStatus call is skipped
			// until onMapLoaded, which then calls updateMapForStatus itself.
			runOnUiThread(this::setupMap);
			bindBooking(book);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMap != null)
			mMap.onResume();
		int oldState = mState;
		mState = STATE_RESUMED;
		// onPause unsubscribed from the driver, so coming back from a pause renews tracking for the
		// statuses updateMapForStatus tracks: 1, 7 and 2.
		if (oldState == STATE_PAUSED) {
			if ( (mBook.getStatus() == Book.CONFIRM || mBook.getStatus() == Book.ARRIVED || mBook.getStatus() == Book.IN_CAR) && (!TextUtils.isEmpty(mBook.getDriverUserId()))) {
				sendDriverSubscription("getTrackingDrv",mBook.getDriverUserId());
				sendDriverSubscription("subscribe",mBook.getDriverUserId());
			}
		}
	}

	@Override
	protected void onPause() {
		if (mMap != null)
			mMap.onPause();
		mState = STATE_PAUSED;
		// Unsubscribes for any status that has a driver id, so no location pushes are requested
		// while the screen is hidden.
		if (mBook != null && !TextUtils.isEmpty(mBook.getDriverUserId())) {
			sendDriverSubscription("unSubscribe",mBook.getDriverUserId());
		}
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String bookId = intent.getStringExtra("book");
		Book book = BookDB.getInstance(this).getBooking(bookId);
		// A booking not stored locally sends the user to the main screen, as in onCreate.
		if (book == null) {
			Intent mainIntent = new Intent(MyBookDetailsActivity.this,QUpMainActivity.class);
			mainIntent.putExtra("event",new FragmentEvent(3,false));
			startActivity(mainIntent);
			finish();
			return;
		}
		// Reuses this instance for the booking in the new intent. Markers, polylines and
		// mLastLocation stay as they are and are repositioned by bindBooking and updateMapForStatus.
		bindBooking(book);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.booing_details_activity;
	}

	/**
	 * Central re-render of the screen, called from onCreate, onNewIntent and onUpdateBook. The
	 * status picks one of four layouts, and every call also asks for fleet info again.
	 */
	private void bindBooking(Book book) {
		mBook = book;
		setTitle(WordUtils.capitalize(getString(book.getStatusString())));
		// Hidden first so that only configureEditableLayout shows the edit-note link again; a
		// status change while the screen is open therefore removes it.
		findViewById(R.id.tvEditNote).setVisibility(View.GONE);
		switch (book.getStatus()) {
			case Book.PRE:
				configureCancelLayout(book);
				break;
			case Book.CONFIRM:
			case Book.CONFIRM_PRE:
			case Book.ARRIVED:
				configureDriverLayout(book);
				break;
			case Book.DISPATCH:
				configureDispatchLayout(book);
				break;
			default:
				configureEditableLayout(book);
				break;
		}
		// The reply is handled by applyFleetInfo, which sets sEtaFactor, the vehicle icon and
		// whether the edit-destination link is visible.
		fetchFleetInfo(mBook.getFleetId(), mBook.getVehicleTypeRequest());

		// Markers are placed only once the map is ready; before that, onMapLoaded calls updateMapForStatus
		// itself.
		if (mMapLoaded)
			updateMapForStatus();
	}
	@OnClick(R.id.tvEditNote)
	void onEditNoteClick() {
		EditText input = new EditText(this);
		InputFilter filter = new InputFilter() {
			// If the inserted text contains any listed symbol, the whole chunk is replaced with an
			// empty string rather than having the symbol stripped. Pasting "a-b" inserts nothing,
			// while typing plain letters passes through.
			Pattern pattern = Pattern.compile("[!@#$%&*()_^+=|<>?{}/\"\\[\\]~-]");
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				if (pattern.matcher(source).find()) {
					return "";
				}
				return source;
			}
		};
		// The 100-character length filter runs before the symbol filter.
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100), filter });
		input.setText(mBook.getNote());
		input.setSelection(input.length());
		Messages.showMessageConfirm(this,input,()->saveNoteFromInput(input));
	}

	private void saveNoteFromInput(EditText input) {
		String note = input.getText().toString();
		// Empty or unchanged text sends nothing, so this dialog cannot clear an existing note.
		if (!TextUtils.isEmpty(note) && !note.equals(mBook.getNote())) {
			sendNoteUpdate(note);
		}
	}

	private void sendNoteUpdate(String note) {
		JSONObject params = new JSONObject();
		// Stored before sending so that the reply can apply it. A second edit sent before the
		// first reply overwrites it.
		mNewNote = note;
		try {
			params.put("note", note);
			params.put("bookId", mBook.getBookId());
			callSocket(new RequestEvent(params,"editNoteBooking",this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private synchronized void fetchFleetInfo(String fleetId,String vehicleTypeRequest) {
		JSONObject params = ServiceUtils.getJSONGetIconOnMap(fleetId,vehicleTypeRequest);
		RequestEvent request = new RequestEvent(params,"getFleetInfo",this);
		// Same request mode as the driver subscriptions in sendDriverSubscription.
		request.setMode(7);
		callSocket(request);
	}

	/**
	 * Every layout shows Cancel; this one hides Update and the driver panel.
	 */
	private void configureDispatchLayout(Book book) {
		mBtnCancel.setVisibility(View.VISIBLE);
		mBtnUpdate.setVisibility(View.GONE);
		findViewById(R.id.containerDriver).setVisibility(View.GONE);
		findViewById(R.id.llMain).setBackgroundResource(R.color.white);
		bindBookDetails(book);
	}

	/**
	 * The only layout that shows both Update and the edit-note link.
	 */
	private void configureEditableLayout(Book book) {
		mBtnCancel.setVisibility(View.VISIBLE);
		mBtnUpdate.setVisibility(View.VISIBLE);
		findViewById(R.id.containerDriver).setVisibility(View.GONE);
		findViewById(R.id.llMain).setBackgroundResource(R.color.white);
		findViewById(R.id.tvEditNote).setVisibility(View.VISIBLE);
		bindBookDetails(book);
	}
	
	private void configureCancelLayout(Book book) {
		mBtnCancel.setVisibility(View.VISIBLE);
		mBtnUpdate.setVisibility(View.GONE);
		findViewById(R.id.containerDriver).setVisibility(View.GONE);
		findViewById(R.id.llMain).setBackgroundResource(R.color.white);
		bindBookDetails(book);
	}

	/**
	 * Unlike the other layouts, this one shows the driver panel and leaves the llMain background
	 * as it was.
	 */
	private void configureDriverLayout(Book book) {
		mBtnCancel.setVisibility(View.VISIBLE);
		mBtnUpdate.setVisibility(View.GONE);
		findViewById(R.id.containerDriver).setVisibility(View.VISIBLE);
		bindBookDetails(book);
		// A plate number is taken as proof that the driver details are already on the book.
		// Without one, drvInfo is requested and the reply goes to updateDriverInfo.
		if (!TextUtils.isEmpty(book.getPlateNumber())) {
			// driver info has been set
			bindDriverDetails(book);
		}
		else {
			// request driver
			JSONObject request = new JSONObject();
			try {
				request.put("userId",book.getDriverUserId());
				callSocket(new RequestEvent(request,"drvInfo",this));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void bindBookDetails(Book book) {
		((TextView)findViewById(R.id.tvPickUp)).setText(book.getPickUp().getAddress());
		// The destination text is written only when an address exists, so an address from an
		// earlier bind stays on screen if a later bind has none.
		if (book.getDestination() != null && !TextUtils.isEmpty(book.getDestination().getAddress()))
		((TextView)findViewById(R.id.tvAddToPickUp)).setText(book.getDestination().getAddress());
		// The pickup time is formatted in the pickup location's timezone, not the device's.
		String date = DateUtils.formatDate(book.getPickUpTime(), book.getPickUp().getTimezone(),this);
		((TextView)findViewById(R.id.tvTimeBook)).setText(date);
		((TextView)findViewById(R.id.tvNote)).setText(book.getNote());
	}

	private void bindDriverDetails(Book book) {
		((TextView)findViewById(R.id.tvLike)).setText(book.getLiked());
		((TextView)findViewById(R.id.driverName)).setText(book.getDriverFirstName());
		if (!TextUtils.isEmpty(book.getVhcPhone())) {
			((TextView)findViewById(R.id.tvPhone)).setText(book.getVhcPhone());
		}
		else {
			((TextView)findViewById(R.id.tvPhone)).setText(book.getDriverPhone());
		}
		((TextView)findViewById(R.id.vehicleType)).setText(book.getPlateNumber());
		((TextView)findViewById(R.id.vehicleModel)).setText(book.getVehicleModeAndMake());
		// Both spinners are hidden first. Each is shown only while its Glide load runs, and the
		// listeners hide it on success or failure. Returning false lets Glide go on and set the
		// result into the view.
		mProAvatar.setVisibility(View.GONE);
		mProVehicle.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(book.getDriverAvatar())) {
			mProAvatar.setVisibility(View.VISIBLE);
			// The avatar value is a path appended to the image base URL stored in DeviceDB.
			String uri = DeviceDB.getInstance(this).getImageUrl() + book.getDriverAvatar();
			Glide.with(this)
				.load(uri)
				.asBitmap()
				.listener(new RequestListener<String, Bitmap>() {
					@Override
					public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
						mProAvatar.setVisibility(View.GONE);
						return false;
					}

					@Override
					public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
						mProAvatar.setVisibility(View.GONE);
						return false;
					}
				})
				.into(imAvatar);
		}
		if (!TextUtils.isEmpty(book.getVehicleAvatar())) {
			mProVehicle.setVisibility(View.VISIBLE);
			String uri = DeviceDB.getInstance(this).getImageUrl() + book.getVehicleAvatar();
			Glide.with(this)
				.load(uri)
				.asBitmap()
				.listener(new RequestListener<String, Bitmap>() {
					@Override
					public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
						mProVehicle.setVisibility(View.GONE);
						return false;
					}

					@Override
					public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
						mProVehicle.setVisibility(View.GONE);
						return false;
					}
				})
				.into(imVehicle);
		}
		else {
			// Only the vehicle image falls back to a default drawable; with no avatar path, the
			// avatar view keeps its previous content.
			imVehicle.setImageResource(R.drawable.image_default);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the id and mState are saved; onCreate reads the full book from BookDB again.
		outState.putString("book",mBook.getBookId());
		outState.putInt("state",mState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_scroll, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id)
		{
			case android.R.id.home:
				// getCallingActivity is non-null only when this screen was started for a result.
				// Otherwise the main screen is opened with clear-top before finishing, so Up never
				// leaves the app.
				if (getCallingActivity() == null)
					startActivityClearTop(QUpMainActivity.class);
				finish();
				return true;
			case R.id.actionScroll:
				// Toggles the details panel.
				toggleDetailsPanel();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed()
	{
		if (getCallingActivity() == null)
			startActivityClearTop(QUpMainActivity.class);	
		finish();
	}

	// shows or hides the details panel
	private void toggleDetailsPanel()
	{
		// isShown is false when the view or any ancestor is not visible, so the panel slides up
		// when it is hidden and down when it is shown.
		if (!mScrollView.isShown())
		{
			AnimationUtils.slideUp(this, mScrollView, mScrollView);
		}
		else
		{
			AnimationUtils.slideDown(this, mScrollView, mScrollView);	
		}
	}

	private void setupMap() {
		mMap = ButterKnife.findById(this, R.id.map);
		// requestLocation calls back with the location, possibly null, and initMapWithLocation
		// builds the map from it.
		requestLocation(this::initMapWithLocation);
	}

	private void initMapWithLocation(Location location) {
		LatLng latLng = null;
		if(location != null) {
			latLng = new LatLng(location.getLatitude(), location.getLongitude());
		}
		// A null latLng is passed through when no location was found; the map provider choice
		// comes from DeviceDB.isSwitchMap.
		mMap.initialize(getSupportFragmentManager(),
				DeviceDB.getInstance(this).isSwitchMap(),latLng,new QUpMap.Listener() {
					@Override
					public void onMapLoaded() {
						// Set first so that later onUpdateLocation calls draw routes directly
						// instead of storing them as pending. Markers are then placed, and a route
						// stored before loading is drawn with the camera fitted to it.
						mMapLoaded = true;
						mMap.setMyLocationEnabled(false);
						mMap.setRotateGesturesEnabled(false);
						mMap.setOnMarkerClickListener();
						updateMapForStatus();
						if (!TextUtils.isEmpty(mPendingOrigin))
						drawRoute(mPendingOrigin,mPendingDestination,true);
					}

					@Override
					public void onEnableClick(boolean enableClicked) {

					}

					@Override
					public void onRequest() {

					}
				});
	}

	/**
	 * Builds the MapProvider on first use from the China flag, server location, fleet id, map
	 * token and API key, then reuses it. onAuthError clears it so that the next call rebuilds it
	 * with a refreshed token.
	 */
	private MapProvider getMapProvider() {
		if (mMapProvider == null) {
			mMapProvider = new MapProvider(LocationDB.getInstance(this).isInChina(),
					DeviceDB.getInstance(this).getMapServer(),
					DeviceDB.getInstance(this).getFleetId(),
					DeviceDB.getInstance(this).getTokenMap(), "MAP_PROVIDER_APP_ID",getGoogleApiKey());
		}
		return mMapProvider;
	}

	private void drawRoute(String origin, String destination, boolean fitMaps) {
		// Statuses other than 1, 7 and 2, or status 2 with no destination, reach this point with a
		// null endpoint, and no route is drawn.
		if (origin == null || destination == null)
			return;
		mRouteStatus = mBook.getStatus();
		getMapProvider().direction(origin, destination,false, new MapProviderCallBack(){

			@Override
			public void onResponse(MapProviderResponse response) {
				try {
					// make sure the request is the latest request
					if (mRouteStatus == mBook.getStatus())
					{
						DirectionResponse directionResponse = (DirectionResponse) response;

						long duration = directionResponse.getDuration();
						Log.e("TAG","directions22 "+directionResponse.getDistance() + " - " + duration );
						clearPolylines();
						// The route is decoded from the overview polyline only, and exceptions
						// anywhere in this block are caught below and only printed.
						List<LatLng> pathRoute = new ArrayList<>(DirectionUtils.decodePolyLineDirection(directionResponse.getOverview_polyline())); // get path points
						// The ETA is shown on the driver marker only after fleet info has set a
						// non-negative factor. Statuses 1 and 7 time the route to pickup, and
						// status 2 times it to the destination, with the same formula.
						if (sEtaFactor >= 0) {
							if (mBook.getStatus() == Book.CONFIRM || mBook.getStatus() == Book.ARRIVED)
							{
								Log.d(className,"onPostExecute CONFIRM");
								mDriverMarker.setTitle(DateUtils.getMin((long) (duration * sEtaFactor), 0L,MyBookDetailsActivity.this));
								mDriverMarker.showInfoWindow();
							}
							else if (mBook.getStatus() == Book.IN_CAR)
							{
								Log.d(className,"onPostExecute IN_CAR");
								mDriverMarker.setTitle(DateUtils.getMin((long) (duration * sEtaFactor), 0L,MyBookDetailsActivity.this));
								mDriverMarker.showInfoWindow();
							}
						}
						// The list is created on the first route; after that the old line is
						// removed, so only one route is on the map at a time.
						if (mPolylines == null) {
							mPolylines = new ArrayList<>();
						} else {
							clearPolylines();
						}
						PolylineOptions lineOptions = new PolylineOptions().addAll(pathRoute);
						Object polyline = mMap.addPolyline(lineOptions);
						mPolylines.add(polyline);
						LatLng northeast = directionResponse.getBounds().northeast;
						LatLng southwest = directionResponse.getBounds().southwest;
						// The camera is fitted only when the bounds span both latitude and
						// longitude; bounds that collapse to a line or a point leave the camera
						// alone. An IllegalStateException from the camera update is ignored.
						if (fitMaps && northeast.latitude != southwest.latitude && northeast.longitude != southwest.longitude) {
							try {
								mMap.newLatLngBounds(directionResponse.getBounds());
							} catch (IllegalStateException e) {
								// ignored
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String message) {
				// ZERO_RESULTS gets its own message. Any other failure shows the generic location
				// error with the provider's message in parentheses.
				if (message.equals("ZERO_RESULTS")) {
					Messages.showToast(MyBookDetailsActivity.this, R.string.caculate_distance_error, false);
				} else {
					String str = getString(R.string.google_location_error);
					Messages.showToast(MyBookDetailsActivity.this, str + "(" + message + ")", false);
				}
			}

			@Override
			public void onAuthError() {
				Messages.showToast(MyBookDetailsActivity.this, getString(R.string.server_unavailable), false);
				// Asks for a new map token and drops the cached provider, so the next drawRoute
				// builds a provider with that token.
				getMapToken();
				mMapProvider = null;
			}

			@Override
			public void onNetworkError(@NotNull Throwable throwable) {
				Messages.showToast(MyBookDetailsActivity.this, R.string.no_connection, false);
			}
		});

	}

	/**
	 * Places the booking marker for the current status, starts or stops driver
	 * tracking, and zooms to the marker. Geo arrays hold longitude at index 0 and latitude at
	 * index 1: a geo of {106.7, 10.8} gives lat 10.8 and lon 106.7.
	 */
	private void updateMapForStatus() {
		try {
			double[] coords = null;
			switch (mBook.getStatus()) {
				case Book.CONFIRM:
				case Book.ARRIVED:
				case Book.IN_CAR:
					if (!TextUtils.isEmpty(mBook.getDriverUserId())) {
						sendDriverSubscription("getTrackingDrv",mBook.getDriverUserId());
						sendDriverSubscription("subscribe",mBook.getDriverUserId());
					}
					// For status 2, the marker goes to the destination and is always recreated.
					// Without a destination, the route, the booking marker and the ETA title are
					// cleared, coords stay null, and no zoom happens.
					if (mBook.getStatus() == Book.IN_CAR)
					{
						if (mBook.getDestination() != null && !TextUtils.isEmpty(mBook.getDestination().getAddress()))
						{
							coords = mBook.getDestination().getGeo();
							if (mBookMarker != null)
								mBookMarker.remove();
							mBookMarker = new QUpMarker.Builder<>()
									.resId(R.drawable.ic_psg)
									.lat(coords[1])
									.lon(coords[0])
									.build();
							Object marker = mMap.addMarker(mBookMarker);
							mBookMarker.setMarker(marker);
						}
						else {
							clearPolylines();
							if (mBookMarker != null) {
								mBookMarker.remove();
								mBookMarker = null;
							}
							if (mDriverMarker != null)
								mDriverMarker.setTitle("");
						}
					}
					else
					{
						// For statuses 1 and 7, the marker sits at pickup; it is moved if it
						// exists and created otherwise.
						coords = mBook.getPickUp().getGeo();
						if (mBookMarker != null)
							mBookMarker.setPosition(coords[1],coords[0]);
						else {
							mBookMarker = new QUpMarker.Builder<>()
									.resId(R.drawable.ic_psg)
									.lat(coords[1])
									.lon(coords[0])
									.build();
							Object marker = mMap.addMarker(mBookMarker);
							mBookMarker.setMarker(marker);
						}
					}
					break;
				// For status 3, tracking stops, and the route and driver marker are removed. The
				// marker moves to the destination with the ic_des icon, or to pickup with ic_psg
				// when there is no destination address.
				case Book.DROP_OFF:
					if (!TextUtils.isEmpty(mBook.getDriverUserId())) {
						sendDriverSubscription("unSubscribe",mBook.getDriverUserId());
					}
					clearPolylines();
					if (mDriverMarker != null)
					{
						mDriverMarker.remove();
						mDriverMarker = null;
					}
					int icon = R.drawable.ic_psg;
					if (mBook.getDestination() != null && !TextUtils.isEmpty(mBook.getDestination().getAddress()))
					{
						icon = R.drawable.ic_des;
						coords = mBook.getDestination().getGeo();
					}
					else
					{
						coords = mBook.getPickUp().getGeo();
					}
					if(mBookMarker != null)
					{
						mBookMarker.setPosition(coords[1],coords[0]);
						mBookMarker.setIcon(icon);
					}
					else
					{
						mBookMarker = new QUpMarker.Builder<>()
								.resId(icon)
								.lat(coords[1])
								.lon(coords[0])
								.build();
						Object marker  = mMap.addMarker(mBookMarker);
						mBookMarker.setMarker(marker);
					}
					break;
				// For every other status, the marker is at pickup, no driver is tracked, and any
				// driver marker is removed.
				default:
					coords = mBook.getPickUp().getGeo();
					if (mBookMarker != null)
						mBookMarker.setPosition(coords[1],coords[0]);
					else {
						mBookMarker = new QUpMarker.Builder<>()
								.resId(R.drawable.ic_psg)
								.lat(coords[1])
								.lon(coords[0])
								.build();
						Object marker = mMap.addMarker(mBookMarker);
						mBookMarker.setMarker(marker);
					}
					if (mDriverMarker != null) {
						mDriverMarker.remove();
						mDriverMarker = null;
					}
					break;
			}
			// Every case except status 2 without a destination sets coords, so the camera follows
			// the marker.
			if (coords != null) {
				zoomToLocation(new LatLng(coords[1],coords[0]));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loaded with the application context, so the load is not tied to this activity's lifecycle.
	 * It is called from applyFleetInfo and when the driver marker is first created; the icon is
	 * applied only if the marker exists when the bitmap arrives, so whichever call comes second
	 * supplies it.
	 */
	private void loadVehicleIcon(String icon) {
		if (!TextUtils.isEmpty(icon)) {
			String url = DeviceDB.getInstance(this).getImageUrl() + icon;
			Glide.with(getApplicationContext())
				.load(url)
				.asBitmap()
				.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
						if (mDriverMarker != null) {
							try {
								mDriverMarker.setIcon(bitmap);
								mDriverMarker.showInfoWindow();
							} catch (Exception e) {

							}
						}
					}
				});
		}
	}

	/**
	 * Removes lines of either polyline type from the map; entries of any other type are skipped,
	 * and the list itself is not emptied.
	 */
	private void clearPolylines()
	{
		if (mPolylines != null) {
			for (Object polyline :mPolylines) {
				if (polyline instanceof Polyline)
				{
					((Polyline)polyline).remove();
				}
				else if (polyline instanceof com.tencent.tencentmap.mapsdk.maps.model.Polyline)
				{
					((com.tencent.tencentmap.mapsdk.maps.model.Polyline)polyline).remove();
				}
			}
		}
	}

	private void zoomToLocation(LatLng latLng) {
		if (mMap != null) {
			mMap.newLatLngZoom(latLng,false);
		}
	}

	/**
	 * The same driver params serve getTrackingDrv, subscribe and unSubscribe; type is the socket
	 * event name. The getTrackingDrv reply is handled by updateDriverLocation.
	 */
	private void sendDriverSubscription(String type,String driverId) {
		JSONObject params = ServiceUtils.getSubscribe(driverId);
		RequestEvent request = new RequestEvent(params,type,this);
		request.setMode(7);
		callSocket(request);
	}

	@OnClick(R.id.imvMessages)
	void onMessageClick() {
		Intent intent = new Intent(this,MessagesActivity.class);
		intent.putExtra("book",mBook.getBookId());
		// No branch of onActivityResult handles request code 1001, so nothing happens when the
		// messages screen returns.
		startActivityForResult(intent, 1001);
	}

	@OnClick(R.id.imCall)
	void onCallClick() {
		try {
			String phoneNumber = mBook.getDriverPhone();
			String vhcPhone = mBook.getVhcPhone();
			// The vehicle phone replaces the driver phone only when the driver phone is non-empty.
			// A driver phone of "" with any vehicle phone shows the none_phone toast and dials
			// nothing.
			if (TextUtils.isEmpty(phoneNumber)) {
				Messages.showToast(this, R.string.none_phone, false);
				return;
			}
			else {
				phoneNumber = "tel: " + phoneNumber;
				if (!TextUtils.isEmpty(vhcPhone)) {
					phoneNumber  = "tel: " + vhcPhone;
				}
			}
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call
			// itself.
			Intent dial = new Intent("android.intent.action.DIAL", Uri.parse(phoneNumber));
			dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(dial);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
	                                       @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	@OnClick(R.id.btnCancel)
	void onCancelClick() {
		// Cancelling takes two steps: getCancelAmount fetches any fee, the reply closes the
		// progress and asks confirmCancel, and only then does sendCancelJob send the cancel
		// request.
		JSONObject request = new JSONObject();
		try {
			request.put("bookId",mBook.getBookId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Messages.showProgress(this);
		callSocket(new RequestEvent(request,"getCancelAmount",this));
	}

	@OnClick(R.id.btnUpdate)
	void updateBook() {
		DispatchInfo dispatchInfo = UserInfoDB.getInstance ( this ).getDispatchInfo ( );
		// The mode dialog is offered only when the account allows assign-driver or queue-list and
		// the booking is not a reservation; otherwise only an auto redispatch is confirmed.
		if ((dispatchInfo.isAssignDriver () || dispatchInfo.isQueueList())&& !mBook.isReservation ())
		{
			// Index 0 is preselected in the list; Yes sends its mode unless another item is
			// clicked.
			showDispatchChoice(0,buildDispatchOptions(getString ( R.string.ass_driver ), dispatchInfo ));
		}
		else
		{
			Messages.showMessageConfirm(this,R.string.confirm_redispatch,()->autoDispatch());
		}
	}

	private void autoDispatch() {
		mBook.setMode(Book.Mode.AUTO_DISPATCH);
		sendUpdateDispatch();
	}

	@OnClick(R.id.tvEditTo)
	public void onEditDestinationClick()
	{
		Intent intent = new Intent(this,SearchLocationActivity.class);
		intent.putExtra("searchType", SearchLocationActivity.SearchType.to);
		// Request code 2 is handled in onActivityResult.
		startActivityForResult(intent, SearchLocationActivity.SEARCH_LOCATION_FOR_DESTINATION);
	}

	@Override
	public void onSocketResponse(String event, final Object response) {
		// Each case casts the reply to the type its handler expects; events not listed here are
		// ignored.
		switch (event) {
			case "getCancelAmount" :
				Messages.closeMessage();
				// The progress opened by onCancelClick is closed before the confirm dialog
				// appears.
				confirmCancel((JSONObject) response);
				break;
			case "editNoteBooking" :
				applyNoteUpdate((JSONObject) response);
				break;
			case "getTrackingDrv" :
				updateDriverLocation((JSONObject) response);
				break;
			case "updateDestinationMD" :
				applyDestinationUpdate(response);
				break;
			case "getFleetInfo" :
				applyFleetInfo(response);
				break;
			case "drvInfo" :
				updateDriverInfo(response);
				break;
			case "updateDispatch" :
				Messages.closeMessage();
				applyDispatchResult((JSONObject) response);
				break;
			default:
				break;
		}
	}

	private void confirmCancel(JSONObject response) {

		String message = getString(R.string.confirm_cancel_book);
		try {
			// The fee is optional, and "value" arrives as a string parsed to a double. If the JSON
			// is malformed, the plain confirmation text is kept.
			if (response.has("charge") && response.getBoolean("charge")) {
				String currencyIso = response.getString("currencyISO");
				double charge = Double.parseDouble(response.getString("value"));
				message = getString(R.string.confirm_cancel_book_charge, NumberUtils.roundNumber(currencyIso,charge));
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		Messages.showMessageConfirm(this,message,()->sendCancelJob());
	}

	private void applyNoteUpdate(JSONObject response) {
		try {
			int code = response.getInt("code");
			// On code 1, memory, BookDB and the view are all updated; any other code leaves
			// everything unchanged and shows nothing.
			if (code == 1) {
				mBook.setNote(mNewNote);
				BookDB.getInstance(this).updateNote(mBook.getBookId(),mNewNote);
				((TextView)findViewById(R.id.tvNote)).setText(mNewNote);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void updateDriverLocation(JSONObject jsonObject) {
		try {
			int code = jsonObject.getInt("code");
			if (code == 1) {
				// This array holds latitude at index 0, unlike the booking geo arrays. Focus
				// direction forces a route redraw regardless of distance moved.
				JSONArray cur = jsonObject.getJSONArray("cur");
				UpdateLocationEvent event = new UpdateLocationEvent();
				event.setUserId(mBook.getDriverUserId());
				event.setLat(cur.getDouble(0));
				event.setLon(cur.getDouble(1));
				event.setFocusDirection(true);
				onUpdateLocation(event);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void applyDestinationUpdate(Object response) {
		JSONObject jsonObject = (JSONObject) response;
		try {
			int code = jsonObject.getInt("code");
			// On code 1, mBook, the address view and BookDB all take the destination held from the
			// search result.
			if (code == 1) {
				mBook.setDestination(mNewDestination);
				((TextView)findViewById(R.id.tvAddToPickUp)).setText(mNewDestination.getAddress());
				BookDB.getInstance(this).updateDestination(mBook.getBookId(),mNewDestination);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void applyFleetInfo(Object response) {
		JSONObject jsonObject = (JSONObject) response;
		try {
			// ft and iconOnMap share one try block, so a missing ft also leaves mIconOnMap at its
			// earlier value; the icon load below still runs with that value.
			sEtaFactor = (float) jsonObject.getDouble("ft");
			mIconOnMap = jsonObject.getString("iconOnMap");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		loadVehicleIcon(mIconOnMap);
		try {
			// For status 3, the edit-destination link's visibility is left as it is.
			if (mBook.getStatus() != Book.DROP_OFF)
			{
				if(!jsonObject.getBoolean("editDestination"))
					findViewById(R.id.tvEditTo).setVisibility(View.GONE);
				else
					findViewById(R.id.tvEditTo).setVisibility(View.VISIBLE);
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

	private void updateDriverInfo(Object response) {
		JSONObject jsonObject = (JSONObject) response;
		try {
			// The book is read again from BookDB by the shown booking's id. Only the keys present in
			// the reply are copied, and the result is written back, replaces mBook, and is shown.
			String bookId = mBook.getBookId();
			Book book = BookDB.getInstance(this).getBooking(bookId);
			if (jsonObject.has("plateNumber"))
				book.setPlateNumber(jsonObject.getString("plateNumber"));
			if (jsonObject.has("liked"))
				book.setLiked(jsonObject.getString("liked"));
			if (jsonObject.has("firstName"))
				book.setDriverFirstName(jsonObject.getString("firstName"));
			if (jsonObject.has("lastName"))
				book.setDriverLastName(jsonObject.getString("lastName"));
			if (jsonObject.has("avatar"))
				book.setDriverAvatar(jsonObject.getString("avatar"));
			if (jsonObject.has("phone"))
				book.setDriverPhone(jsonObject.getString("phone"));
			BookDB.getInstance(this).updateBook(book);
			mBook = book;
			bindDriverDetails(book);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void applyDispatchResult(JSONObject response) {
		try {
			int code = response.getInt("code");
			if (code == 1) {
				// On success, the local copy is marked with status 6 and the user returns to the
				// main screen.
				BookDB.getInstance(this).updateStatus(mBook.getBookId(), Book.DISPATCH);
				returnToMainAfterUpdate();
			} else {
				if (response.has("status")) {
					String status = response.getString("status");
					// A failure reply's status string is mapped to a code by
					// Book.getStatus(String).
					switch (mBook.getStatus(status)) {
						case Book.STATUS_NOW:
						case Book.CONFIRM:
						case Book.ARRIVED:
							Messages.showToast(this, R.string.error_update_book, false);
							break;
						case Book.DISPATCH:
							Messages.showToast(this, R.string.book_being_dispatch, false);
							break;
						default:
							// For any other status, the local booking is deleted before returning
							// to the main screen.
							BookDB.getInstance(this).deleteBooking(mBook.getBookId());
							returnToMainAfterUpdate();
							Messages.showToast(this, R.string.error_update_book, false);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Subscribe
	public void onCancelResponse(CancelResponseEvent event) {
		// Closes the progress shown by sendCancelJob. Replies for other bookings are ignored, and
		// this one reads the fee from "total" rather than "value".
		Messages.closeMessage();
		JSONObject response = (JSONObject) event.getObject();
		try {
			if (mBook.getBookId().equals(response.getString("bookId"))) {
				BookDB.getInstance(this).deleteBooking(mBook.getBookId());
				boolean charge = response.getBoolean("charge");
				if (charge) {
					double chargeValue = Double.parseDouble(response.getString("total"));
					Messages.showMessage(this, getString(R.string.inform_cancel_charged, NumberUtils.roundNumber(response.getString("currencyISO"), chargeValue)), () -> returnToMainAfterCancel());
				}
				else {
					returnToMainAfterCancel();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Subscribe
	public void onUpdateBook(UpdateBookEvent event) {
		Log.e(className, "onUpdateBook :" + event.getBook().getBookId());
		// Pushes for other bookings, and those with an update status of -1, are ignored.
		if (event.getBook().getBookId().equals(mBook.getBookId()) && event.getBook().getUpdateStatus() != Book.REMOVE) {
			bindBooking(event.getBook());
		}
	}

	@Subscribe
	public void onUpdateReceiptEvent(UpdateReceiptEvent event) {
		if (event.getBookId().equals(mBook.getBookId())) {
			// Action 1 shows the event's message first and leaves only after it is dismissed.
			if (event.getAction() == 1) {
				Messages.showMessage(this,event.getMessage(),()->returnToMainAfterCancel());
			}
			else {
				returnToMainAfterCancel();
			}
		}
	}

	@Subscribe
	public void onUpdateLocation(UpdateLocationEvent event) {
		if (event == null) return;
		// Fixes for other users, or fixes received while not resumed, are dropped, so paused time
		// neither moves markers nor adds distance.
		if (event.getUserId().equals(mBook.getDriverUserId()) && mState == STATE_RESUMED) {
			if (mDriverMarker != null) {
				// The camera follows only if it was within 0.002 degrees of the marker on both
				// axes. A camera at latitude 10.800 and a marker at 10.8015 differ by 0.0015, so
				// it follows; after the user pans away, it stops.
				if (Math.abs(mMap.target().latitude - mDriverMarker.getLat()) < 0.002 && Math.abs(mMap.target().longitude - mDriverMarker.getLon()) < 0.002) {
					mMap.newLatLngZoom(new LatLng(event.getLat(),event.getLon()),true);
				}
				moveVehicleMarker(new LatLng(event.getLat(),event.getLon()));
			}
			else {
				// The first fix creates a centre-anchored driver marker, asks for its fleet icon
				// and zooms to it.
				mDriverMarker = new QUpMarker.Builder<>()
						.resId(R.drawable.ic_driver)
						.lat(event.getLat())
						.lon(event.getLon())
						.v(0.5f)
						.u(0.5f)
						.build();
				Object marker = mMap.addMarker(mDriverMarker);
				mDriverMarker.setMarker(marker);
				loadVehicleIcon(mIconOnMap);
				zoomToLocation(new LatLng(event.getLat(), event.getLon()));
			}

			// Built only to measure distanceTo in metres; the provider name is not used.
			Location location = new Location("");
			location.setLatitude(event.getLat());
			location.setLongitude(event.getLon());
			if (mLastLocation != null) {
				mDistanceMoved += mLastLocation.distanceTo(location);
			}
			// redraw the route after 30 m of movement or on request
			if (mLastLocation == null || mDistanceMoved > 30 || event.isFocusDirection()) {
				try {
					mDistanceMoved = 0;
					double lat = event.getLat();
					double lon = event.getLon();
					String origin = null, destination = null;
					// Statuses 1 and 7 route from the driver to pickup, and status 2 routes to the
					// destination if there is one. The origin is written as "lat,lon".
					if (mBook.getStatus() == Book.CONFIRM
							|| mBook.getStatus() == Book.ARRIVED) {
						origin = lat + "," + lon;
						destination = mBook.getPickUp().getLatLngString();
					} else if (mBook.getStatus() == Book.IN_CAR) {
						if (mBook.getDestination() != null) {
							origin = lat + "," + lon;
							destination = mBook.getDestination().getLatLngString();
						}
					}
					// Before the map loads, the route is kept and onMapLoaded draws it.
					if (mMapLoaded) {
						drawRoute(origin, destination, false);
					} else {
						mPendingOrigin = origin;
						mPendingDestination = destination;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Updated for every accepted fix, so the distance is summed step by step: moves of 12,
			// 10 and 9 metres reach 31, which passes 30 on the third fix.
			mLastLocation = location;
		}
	}

	private void moveVehicleMarker(LatLng latLng) {
		if (mVehicleMarker == null) {
			// Wraps the driver marker's underlying map marker once and reuses the wrapper for
			// every later animation.
			mVehicleMarker = new VehicleMarker(mDriverMarker.getMarker());
		}
		mVehicleMarker.animate(latLng);
	}
	private void returnToMainAfterCancel() {
		FragmentEvent event = new FragmentEvent(2);
		Intent mainIntent = new Intent(MyBookDetailsActivity.this,QUpMainActivity.class);
		// Both exits clear the back stack above the main screen and differ only in the
		// FragmentEvent value sent to it.
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mainIntent.putExtra("event",event);
		startActivity(mainIntent);
		finish();
	}

	private void returnToMainAfterUpdate() {
		FragmentEvent event = new FragmentEvent(3);
		Intent mainIntent = new Intent(MyBookDetailsActivity.this,QUpMainActivity.class);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mainIntent.putExtra("event",event);
		startActivity(mainIntent);
		finish();
	}

	// Alert dialog
	private void showDispatchChoice(int selected, String[] choices){
		// The adapter's positions match mDispatchModes, which buildDispatchOptions must have
		// filled just before this call.
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this,android.R.layout.select_dialog_singlechoice,choices);
		AlertDialog.Builder builder = Messages.getBuilder(this).setTitle(R.string.update_dispatch)
				.setSingleChoiceItems(adapter, selected, (dialog, which) -> onDispatchChoiceSelected(dialog, which))
				.setPositiveButton(R.string.yes, (dialog, which) -> confirmDispatch(dialog, which))
				.setNegativeButton(R.string.no, (dialog, which) -> cancelDialog(dialog, which));
		// Any dialog still showing is cancelled so that only one is on screen, for example after
		// returning from the queue list.
		if (mDispatchDialog != null && mDispatchDialog.isShowing()) {
			mDispatchDialog.cancel();
			mDispatchDialog = null;
		}
		mDispatchDialog = builder.create();
		mDispatchDialog.show();
	}
	private static void cancelDialog(DialogInterface dialog, int which) {
		dialog.cancel();
	}

	private void confirmDispatch(DialogInterface dialog, int which) {
		// Sends the highlighted choice's mode, also when it was preselected and never clicked;
		// Assign Driver without a picked driver opens the queue list instead.
		int checked = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
		if (mDispatchModes.get(checked) != mBook.getMode()) {
			selectDispatchMode(checked);
			if (mDispatchModes.get(checked) == Book.Mode.ASSIGN_DRIVER) return;
		}
		sendUpdateDispatch();
	}

	private void onDispatchChoiceSelected(DialogInterface dialog, int which) {
		selectDispatchMode(which);
	}

	private void sendUpdateDispatch() {
		Messages.showProgress(this);
		JSONObject params = new JSONObject();
		try {
			params.put("bookId", mBook.getBookId());
			// dispatchType comes from the mode's value. Only ASSIGN_DRIVER adds drvInfo, carrying
			// the driver id set in onActivityResult.
			params.put("dispatchType", mBook.getMode().getValues());
			if (mBook.getMode() == Book.Mode.ASSIGN_DRIVER) {
				JSONObject drvInfo = new JSONObject();
				drvInfo.put("userId",mBook.getDriverUserId());
				params.put("drvInfo",drvInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callSocket(new RequestEvent(params,"updateDispatch",this));
	}

	private void selectDispatchMode(int which) {
		// Assign Driver opens the queue list without changing the mode or choice; the list's
		// result sets both.
		switch (mDispatchModes.get(which)) {
			case ASSIGN_DRIVER:
				openQueueList(); // choice Assign Driver
				break;
			case AUTO_DISPATCH:
				mDispatchChoice = which;
				mBook.setMode(Book.Mode.AUTO_DISPATCH);
				break;
			case QUEUE_LIST:
				mDispatchChoice = which;
				mBook.setMode(Book.Mode.QUEUE_LIST);
				break;
		}
	}

	private String[] buildDispatchOptions(String typeAssDrv, DispatchInfo dispatchInfo) {
		List<String> choices = new ArrayList<> (  );
		// Choices are always in the order queue list, assign driver, auto dispatch, with auto
		// dispatch always last. With both options enabled, the indices are 0, 1 and 2; with only
		// assign-driver, the list is [assign, auto].
		mDispatchModes.clear();
		if (dispatchInfo.isQueueList())
		{
			// #1 Queue List
			mDispatchModes.add ( Book.Mode.QUEUE_LIST );
			choices.add (getString ( R.string.queue_list ));
		}
		if (dispatchInfo.isAssignDriver())
		{
			// #2 Assign Driver
			mDispatchModes.add ( Book.Mode.ASSIGN_DRIVER );
			choices.add ( typeAssDrv );
		}
		// #3 Auto Dispatch
		mDispatchModes.add ( Book.Mode.AUTO_DISPATCH );
		choices.add (getString ( R.string.auto_dispatch )) ;
		return choices.toArray(new String[choices.size()]);
	}

	private void openQueueList() {
		Intent queueListIntent = new Intent(this, QueueListActivity.class);
		// The result comes back to onActivityResult under REQUEST_QUEUE_LIST.
		startActivityForResult(queueListIntent, REQUEST_QUEUE_LIST);
	}

	private void sendCancelJob() {
		Messages.showProgress(this);
		JSONObject params = ServiceUtils.getJSONCancelJob(mBook.getFleetId(),mBook.getBookId());
		RequestEvent request = new RequestEvent(params,"cancel",this);
		// The final outcome arrives on the bus as a CancelResponseEvent, handled in
		// onCancelResponse.
		request.setMode(8);
		callSocket(request);
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data ) {
		super.onActivityResult(requestCode,resultCode,data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_QUEUE_LIST) {
				//select Driver for Assign Driver
				Driver driverObj = (Driver) data.getSerializableExtra ("results");
				// The chosen driver and ASSIGN_DRIVER are stored on mBook, and the dialog reopens
				// with the driver's full name after the assign label.
				mBook.setDriverUserId(driverObj.getUserId());
				mBook.setMode(Book.Mode.ASSIGN_DRIVER);
				mDispatchChoice = mDispatchModes.indexOf(Book.Mode.ASSIGN_DRIVER); // set back position of Alert dialog
				DispatchInfo dispatchInfo = UserInfoDB.getInstance(this).getDispatchInfo();
				showDispatchChoice(mDispatchChoice,buildDispatchOptions(getString ( R.string.ass_driver)+" "+driverObj.getFullName(), dispatchInfo ));
			} else if (requestCode == SearchLocationActivity.SEARCH_LOCATION_FOR_DESTINATION) {
				SearchLocationActivity.SearchType type = (SearchLocationActivity.SearchType) data.getSerializableExtra("searchType");
				if (type == SearchLocationActivity.SearchType.to) {
					SearchDetailResponse result = (SearchDetailResponse) data.getSerializableExtra("searchResult");
					// Copies address, zip code, geo and city from the search result into a new
					// BookingLocation; the book itself changes only when the server confirms.
					mNewDestination = new BookingLocation();
					mNewDestination.setAddress(result.getSearchDetail().getAddress());
					mNewDestination.setZipCode(result.getSearchDetail().getZipCode());
					double[] geo = new double[] { result.getSearchDetail().getGeo()[0], result.getSearchDetail().getGeo()[1] };
					mNewDestination.setGeo(geo);
					mNewDestination.setCity(result.getSearchDetail().getCity());
					try {
						Gson gson = new Gson();
						// The location is serialised with Gson, then bookId and fleetId are added,
						// to form the updateDestinationMD request.
						String json = gson.toJson(mNewDestination);
						JSONObject jsonObject = new JSONObject(json);
						jsonObject.put("bookId",mBook.getBookId());
						jsonObject.put("fleetId",mBook.getFleetId());
						RequestEvent request = new RequestEvent(jsonObject,"updateDestinationMD",this);
						callSocket(request);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.d(className, "onActivityResult" );
				}
			}
		}
		else {
			// A cancelled queue list reopens the dialog at the last saved choice, with the plain
			// assign label.
			if (requestCode == REQUEST_QUEUE_LIST) {
				DispatchInfo dispatchInfo = UserInfoDB.getInstance(this).getDispatchInfo();
				showDispatchChoice(mDispatchChoice,buildDispatchOptions(getString ( R.string.ass_driver), dispatchInfo ));
			}
		}
	}
}
