/*
 * Lets the user type a place query, waits for a pause in typing, and lists autocomplete results
 * from MapProvider; picking a result returns a SearchDetailResponse to the caller through
 * setResult. Typing goes onQueryTextChange, then scheduleSearch, performAutocomplete and
 * updateViewPlace; a click goes onItemClick, then fetchPlaceDetail (with fetchGeocodeDetail as a
 * fallback), then onPlaceDetail and finish. Every request shares the lazily built mapProvider and
 * the single sessionToken, and an auth error drops mapProvider so the next call builds a new one.
 * Back and home both cancel with RESULT_CANCELED.
 */
package com.mivitra.mdispatch.client.feature.location;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.google.maps.PlaceAutocompleteRequest;
import com.mivitra.mapprovider.MapProvider;
import com.mivitra.mapprovider.api.MapProviderCallBack;
import com.mivitra.mapprovider.database.LocationDB;
import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.mapprovider.model.MapProviderResponse;
import com.mivitra.mapprovider.model.PlaceAutocomplete;
import com.mivitra.mapprovider.model.PlaceAutocompleteResponse;
import com.mivitra.mapprovider.model.PlaceDetailResponse;
import com.mivitra.mapprovider.model.SearchDetailResponse;
import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.app.DispatchActivity;
import com.mivitra.mdispatch.client.core.database.DeviceDB;
import com.mivitra.mdispatch.client.core.database.UserInfoDB;
import com.mivitra.mdispatch.client.core.utils.Messages;
import com.mivitra.lib.library.util.Observables;
import com.mivitra.mdispatch.library.util.KeyboardUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class SearchLocationActivity extends DispatchActivity
        implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    // Define type of search.
    public static final String SEARCH_TYPE = "searchType";
    // Intent extra key of the selected search result.
    public static final String SEARCH_RESULT = "searchResult";
    public static final int SEARCH_LOCATION_FOR_BOOK = 1;
    public static final int SEARCH_LOCATION_FOR_DESTINATION = 2;
    @BindView(R.id.lvLocation) ListView mListViewLocation;
    /**
     * Description of the clicked suggestion, kept until onPlaceDetail may cut it down and use it
     * as the returned address.
     */
    private CharSequence selectedDescription;
    private SearchType searchType;
    /**
     * Pending delayed search; it is replaced on every change to the query text.
     */
    private Disposable queryDisposable;
    private MapProvider mapProvider;
    /**
     * One token for the whole activity, created in onCreate and passed to the autocomplete, detail
     * and geocode calls alike.
     */
    private PlaceAutocompleteRequest.SessionToken sessionToken;

    public enum SearchType {
        from,
        to
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionToken = new PlaceAutocompleteRequest.SessionToken();
        // The caller supplies a SearchType under SEARCH_TYPE; here it only chooses the hint in
        // onCreateOptionsMenu.
        searchType = (SearchType) getIntent().getSerializableExtra(SEARCH_TYPE);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.search_location_activity;
    }

    @OnItemClick(R.id.lvLocation)
    public void onItemClick(final int position) {
        KeyboardUtils.hideKeyboard(this);

        final PlaceAutocomplete placeAutocomplete = (PlaceAutocomplete) mListViewLocation.getAdapter().getItem(position);
        // A place id means details must be fetched first; a row that already holds a search detail
        // is returned at once; a row with neither does nothing.
        if (!TextUtils.isEmpty(placeAutocomplete.getPlaceId())) {
            final String id = String.valueOf(placeAutocomplete.getPlaceId());
            selectedDescription = placeAutocomplete.getDescription();
            fetchPlaceDetail(id);
        } else if (placeAutocomplete.getSearchDetail() != null) {
            // Callback to the calling activity
            Intent data = getIntent();
            data.putExtra(SEARCH_RESULT, new SearchDetailResponse(placeAutocomplete.getSearchDetail()));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    public void onPlaceDetail(PlaceDetailResponse response) {
        BookingLocation bookingLocation = response.getSearchDetail();
        if (bookingLocation != null) {
            // When getGoogleAddress() is 1, the text after the last comma is cut from the chosen
            // description, so "12 Main St, Springfield, USA" becomes "12 Main St, Springfield",
            // and that replaces the address. With no comma, lastIndexOf gives -1, substring
            // throws, the exception is printed and the fetched address is kept.
            if (UserInfoDB.getInstance(SearchLocationActivity.this).getDispatchInfo().getGoogleAddress() == 1) {
                try {
                    selectedDescription = selectedDescription.toString().substring(0, selectedDescription.toString().lastIndexOf(","));
                    bookingLocation.setAddress(selectedDescription.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Callback to the calling activity
            Intent data = getIntent();
            data.putExtra(SEARCH_RESULT, new SearchDetailResponse(bookingLocation));
            setResult(RESULT_OK, data);
            finish();
        } else {
            // A response without a location leaves the screen open with a toast.
            Messages.showToast(SearchLocationActivity.this, R.string.google_location_error, false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_search, menu);

        MenuItem item = menu.findItem(R.id.actionSearch);
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(item);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Read here as well as in onCreate; any value other than from or to keeps the default
        // hint.
        searchType = (SearchType) getIntent().getSerializableExtra(SEARCH_TYPE);
        if (searchType == SearchType.from) {
            mSearchView.setQueryHint(getString(R.string.hint_pickup));
        } else if (searchType == SearchType.to) {
            mSearchView.setQueryHint(getString(R.string.hint_destination_location));
        }

        // Opened expanded, so the query field shows at once.
        mSearchView.setIconified(false);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnCloseListener(this);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home behaves like back: cancel and close.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        // Submit is not handled; searches run only from text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Each change cancels the previous timer, so only text left unchanged for 1.5 s is
        // searched: typing "ab" and then "abc" within that time searches only "abc".
        if (queryDisposable != null && !queryDisposable.isDisposed()) {
            queryDisposable.dispose();
        }
        queryDisposable = scheduleSearch(query);
        // Disposed with the screen, so a search typed just before leaving never runs.
        addDisposable(queryDisposable);
        return true;
    }

    Disposable scheduleSearch(String query) {
        // Emits once after 1500 ms; the tick value is ignored and the query captured at scheduling
        // time is searched.
        return Observable.timer(1500L, TimeUnit.MILLISECONDS)
                .compose(Observables.apply())
                .subscribe(tick -> onSearchTimerTick(query, tick), SearchLocationActivity::onSearchError);
    }

    private static void onSearchError(Throwable throwable) {}

    private void onSearchTimerTick(String query, Long tick) {
        performAutocomplete(query);
    }

    /**
     * Shows the given places in the list.
     * @param placeAutocompletes places to show
     */
    public void updateViewPlace(List<PlaceAutocomplete> placeAutocompletes) {
        try {
            // A new adapter replaces the list each time instead of updating the old one; any
            // exception while filling it is printed and the previous list stays on screen.
            PlaceAdapter mPlaceAdapter = new PlaceAdapter(SearchLocationActivity.this);
            mPlaceAdapter.addAll(placeAutocompletes);
            mListViewLocation.setAdapter(mPlaceAdapter);
            mPlaceAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onClose() {
        return false;
    }

    @Override
    protected void onStop() {
        KeyboardUtils.hideKeyboard(this);
        super.onStop();
    }

    private void performAutocomplete(String query) {
        // Empty text sends no request, so clearing the box leaves the last results shown.
        if (TextUtils.isEmpty(query)) return;

        // The keyword is lower-cased and trimmed, so "  Paris " becomes "paris".
        String keyword = query.toLowerCase().trim();
        Location location = LocationDB.getInstance(this).getLastKnowLocation();
        // Without a last known location the bias point is 0,0, giving the coordinates "0.0,0.0".
        if (location == null) {
            location = new Location("");
            location.setLatitude(0);
            location.setLongitude(0);
        }
        String coordinates = String.format("%s,%s", location.getLatitude(), location.getLongitude());

        Messages.showProgress(this);
        getMapProvider().autocomplete(keyword, sessionToken.toUrlValue(), coordinates, new MapProviderCallBack() {
            @Override
            public void onNetworkError(@NotNull Throwable e) {
                Messages.showToast(SearchLocationActivity.this, R.string.error_connection, false);
            }

            @Override
            public void onResponse(MapProviderResponse mapProviderResponse) {
                // Closes the progress shown before the request, then shows the returned
                // suggestions.
                Messages.closeMessage();
                PlaceAutocompleteResponse response = (PlaceAutocompleteResponse) mapProviderResponse;
                ArrayList<PlaceAutocomplete> list = response.getAutocompleteList();
                updateViewPlace(list);
            }

            @Override
            public void onFailure(String message) {
                Messages.showToast(SearchLocationActivity.this, getString(R.string.google_location_error) + "(" + message + ")", false);
            }

            @Override
            public void onAuthError() {
                // Dropping mapProvider makes the next getMapProvider build a new one, reading the
                // token map from DeviceDB again after getMapToken has been called.
                mapProvider = null;
                getMapToken();
                Messages.showToast(SearchLocationActivity.this, getString(R.string.error_connection) + "401", false);
            }
        });
    }

    /**
     * Fetches the details of a place; falls back to geocoding when there is no
     * detail or its address equals its vicinity.
     * @param id place id
     */
    private void fetchPlaceDetail(String id) {
        Messages.showProgress(this);
        getMapProvider().detail(id, sessionToken.toUrlValue(), new MapProviderCallBack() {
            @Override
            public void onNetworkError(@NotNull Throwable e) {
                Messages.showToast(SearchLocationActivity.this, R.string.error_connection, false);
            }

            @Override
            public void onResponse(MapProviderResponse mapProviderResponse) {
                PlaceDetailResponse response = (PlaceDetailResponse) mapProviderResponse;
                BookingLocation result = response.getSearchDetail();
                // Both outcomes end in onPlaceDetail, through fetchGeocodeDetail in the fallback
                // case, so the description trimming applies either way.
                if (result != null && !result.getAddress().equals(result.getVicinity())) {
                    onPlaceDetail(response);
                } else {
                    fetchGeocodeDetail(id);
                }
            }

            @Override
            public void onFailure(String message) {
                Messages.showToast(SearchLocationActivity.this, getString(R.string.google_location_error) + "(" + message + ")", false);
            }

            @Override
            public void onAuthError() {
                mapProvider = null;
                getMapToken();
                Messages.showToast(SearchLocationActivity.this, getString(R.string.error_connection) + "401", false);
            }
        });
    }

    private void fetchGeocodeDetail(String id) {
        // Uses the same place id and session token as the detail lookup; its response goes
        // straight to onPlaceDetail without the address and vicinity check.
        getMapProvider().geocodeDetail(id, sessionToken.toUrlValue(), new MapProviderCallBack() {
            @Override
            public void onNetworkError(@NotNull Throwable e) {
                Messages.showToast(SearchLocationActivity.this, R.string.error_connection, false);
            }

            @Override
            public void onResponse(MapProviderResponse mapProviderResponse) {
                PlaceDetailResponse response = (PlaceDetailResponse) mapProviderResponse;
                onPlaceDetail(response);
            }

            @Override
            public void onFailure(String message) {
                Messages.showToast(SearchLocationActivity.this, getString(R.string.google_location_error) + "(" + message + ")", false);
            }

            @Override
            public void onAuthError() {
                mapProvider = null;
                getMapToken();
                Messages.showToast(SearchLocationActivity.this, getString(R.string.error_connection) + "401", false);
            }
        });
    }

    private MapProvider getMapProvider() {
        // Built once on first use from the stored region flag, server location, fleet id and map
        // token plus the Google API key; onAuthError sets it back to null to force a rebuild.
        if (mapProvider == null) {
            mapProvider = new MapProvider(
                    LocationDB.getInstance(this).isInChina(),
                    DeviceDB.getInstance(this).getMapServer(),
                    DeviceDB.getInstance(this).getFleetId(),
                    DeviceDB.getInstance(this).getTokenMap(),
                    "android_v3_wsilhmdispatcher",
                    getGoogleApiKey());
        }
        return mapProvider;
    }
}
