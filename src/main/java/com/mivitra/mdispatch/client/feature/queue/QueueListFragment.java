/*
 * Shows the drivers waiting in the dispatcher's queuing area and lets the user search, remove or
 * request drivers. A single-thread scheduler calls requestQueue shortly after the view is created
 * and then every minute. The getQueue reply arrives in onSocketResponse and replaces the adapter
 * contents through updateQueue. In ASSIGN mode a tap posts AssignDriverEvent on the bus. Otherwise
 * rows are multi-selected in a contextual action mode and deleted with a removeFromQueue request.
 * Search text goes to the adapter's filter.
 */
package com.mivitra.mdispatch.client.feature.queue;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.BindView;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.app.DispatchFragment;
import com.mivitra.mdispatch.client.core.database.UserInfoDB;
import com.mivitra.mdispatch.client.core.event.AssignDriverEvent;
import com.mivitra.mdispatch.client.core.event.RequestEvent;
import com.mivitra.mdispatch.client.core.model.DispatchInfo;
import com.mivitra.mdispatch.client.core.model.Driver;
import com.mivitra.mdispatch.client.core.utils.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueueListFragment extends DispatchFragment implements
        SearchView.OnCloseListener,
        SearchView.OnQueryTextListener,
        AbsListView.MultiChoiceModeListener,
        AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    public static final String TYPE = "type";

    @Inject
    ActionBar actionBar;

    @BindView(R.id.lvQueueList)
    ListView mListViewDriver;
    /**
     * Serializes updateQueue's clear-and-refill of the adapter.
     */
    private final Object lock = new Object();
    /**
     * Runs refreshRunnable off the UI thread, so requestQueue executes on this scheduler's single
     * worker; onDestroy shuts it down.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private QueueListAdapter adapter;
    /**
     * Drivers checked in action mode, keyed by list position; null until the first check and reset
     * to null when a selection starts and after deletion.
     */
    private HashMap<Integer, Driver> selectedDrivers;
    /**
     * Set by onStop so that onStart restarts polling only after a stop; onViewCreated handles the
     * first start.
     */
    private boolean paused;
    /**
     * Default when there are no arguments. If arguments exist without TYPE, getSerializable yields
     * null, which takes the non-ASSIGN branch.
     */
    private Type type = Type.NORMAN;
    private Runnable refreshRunnable = this::requestQueue;
    private ScheduledFuture<?> refreshTask;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            type = (Type) args.getSerializable(TYPE);
        }

        // Non-assign lists use modal multi-choice, so a long press starts the delete action mode;
        // assign lists react to a single tap instead.
        if (type != Type.ASSIGN) {
            mListViewDriver.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
            mListViewDriver.setMultiChoiceModeListener(this);
        } else {
            mListViewDriver.setOnItemClickListener(this);
        }

        setHasOptionsMenu(true);
        setActionBarTitle(R.string.menu_queue);

        setupList();
        startRefresh();
    }

    /**
     * cancel(true) also interrupts a run in progress; clearing the field makes repeated calls
     * harmless.
     */
    private void cancelRefresh() {
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (paused) {
            paused = false;
            startRefresh();
        }
    }

    @Override
    public void onStop() {
        cancelRefresh();
        paused = true;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        scheduler.shutdownNow();
        super.onDestroy();
    }

    private void startRefresh() {
        cancelRefresh();
        // The first run comes after 100 ms, then every 60 000 ms at a fixed rate; cancelling first
        // keeps a single schedule active.
        refreshTask = scheduler
                .scheduleAtFixedRate(refreshRunnable, 100, 60 * 1000, TimeUnit.MILLISECONDS);
    }

    private void requestQueue() {
        // Reads the queuing area from stored dispatch info on every tick; the reply comes back
        // under the command getQueue.
        final DispatchInfo info = UserInfoDB.getInstance(getActivity()).getDispatchInfo();
        final JSONObject params = new JSONObject();
        try {
            params.put("queueId", info.getQueuingArea().getQueuingAreaId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestEvent requestEvent = new RequestEvent(params, "getQueue", this);
        requestEvent.setMode(7);
        sendRequest(requestEvent);
    }

    private void requestDrivers(String number) {
        JSONObject info = new JSONObject();
        try {
            // If number does not parse as an int, the exception is only logged and the request
            // goes out without numberDrv. onSocketResponse does not handle rqDrvQueue replies.
            info.put("numberDrv", Integer.parseInt(number));
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestEvent requestEvent = new RequestEvent(info, "rqDrvQueue", this);
        requestEvent.setMode(7);
        sendRequest(requestEvent);
    }

    private void setupList() {
        adapter = new QueueListAdapter(getActivity());
        mListViewDriver.setOnScrollListener(this);
        mListViewDriver.setAdapter(adapter);
    }

    private void removeSelectedDrivers() {
        if (selectedDrivers == null) return;
        final ArrayList<String> uuids = new ArrayList<>();
        // Removes each selected driver locally before the server replies and gathers their user
        // ids for one request.
        for (Map.Entry<Integer, Driver> entry : selectedDrivers.entrySet()) {
            adapter.remove(entry.getValue());
            adapter.notifyDataSetChanged();
            uuids.add(entry.getValue().getUserId());
        }

        // Cleared so the next action mode starts with an empty selection.
        selectedDrivers = null;
        final JSONObject info = new JSONObject();
        final DispatchInfo dispatchInfo = UserInfoDB.getInstance(getActivity()).getDispatchInfo();
        try {
            info.put("userId", new JSONArray(uuids));
            info.put("queueId", dispatchInfo.getQueuingArea().getQueuingAreaId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(new RequestEvent(info, "removeFromQueue", this));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.queue_list, menu);

        // In ASSIGN mode the request-car item is hidden, so showRequestCarDialog can be reached
        // only in the other mode.
        if (type == Type.ASSIGN) {
            menu.findItem(R.id.actionRequestCar).setVisible(false);
        }

        SearchManager searchManager = (SearchManager) getActivity()
                .getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu
                .findItem(R.id.actionSearch));
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(getActivity().getComponentName()));

        searchView.setIconified(true);
        // Typing drives onQueryTextChange, which filters the adapter.
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionRefresh:
                // Manual refresh reschedules polling, so a fetch happens after 100 ms and the
                // one-minute interval restarts from then.
                startRefresh();
                return true;
            case R.id.actionRequestCar:
                showRequestCarDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showRequestCarDialog() {
        @SuppressLint("InflateParams")
        final View requestCarView = getActivity().getLayoutInflater().inflate(R.layout.request_car_view, null, false);
        Messages.showMessageConfirm(getActivity(),
                R.string.request_more_car,
                requestCarView,
                R.string.cancel,
                R.string.ok,
                () -> onRequestCarConfirm(requestCarView));
    }

    private void onRequestCarConfirm(View view) {
        EditText editTextNumber = view.findViewById(R.id.numberDrv);
        final String number = editTextNumber.getText().toString();
        // An empty field sends no request.
        if (!TextUtils.isEmpty(number)) {
            requestDrivers(number);
        }
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        if (selectedDrivers == null) selectedDrivers = new HashMap<>();

        if (checked) {
            // Keyed by position, so checking and then unchecking the same row removes exactly the
            // entry it added.
            selectedDrivers.put(position, adapter.getItem(position));
        } else {
            selectedDrivers.remove(position);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.action_delete, menu);
        selectedDrivers = null;
        // The app's action bar stays hidden while the contextual bar is up; onDestroyActionMode
        // shows it again.
        actionBar.hide();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // false means the action menu needs no refresh after creation.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionDelete:
                removeSelectedDrivers();
                // Finishing the mode ends selection and triggers onDestroyActionMode, which
                // restores the action bar.
                mode.finish();
                return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionBar.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Driver driver = adapter.getItem(position);
        // Posted on the bus; QueueListActivity turns this event into its result.
        bus.post(new AssignDriverEvent(driver));
    }

    @Override
    public void onSocketResponse(String command, Object result) {
        // Only getQueue replies change the screen; other commands arriving here are ignored.
        switch (command) {
            case "getQueue":
                updateQueue(result);
                break;
        }
    }

    private void updateQueue(Object result) {
        // Gson parses the reply's string form as a JSON array of Driver; for example, a reply with
        // three entries yields three rows numbered 1 to 3.
        List<Driver> drivers = new Gson().fromJson(result.toString(), new TypeToken<List<Driver>>() {}.getType());
        synchronized (lock) {
            // Clear then addAll replaces the whole list; the lock keeps two updateQueue calls from
            // interleaving.
            adapter.clear();
            adapter.addAll(drivers);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        //ignore
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //ignore
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // adapter is null before setupList; the filter runs asynchronously and publishes its
        // result to the list later.
        if (adapter != null) {
            adapter.getFilter().filter(newText);
        }
        // Returning false leaves SearchView's default handling in place.
        return false;
    }

    @Override
    public boolean onClose() {
        return false;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.queue_list_fragment;
    }

    /**
     * Chooses the list behaviour set in onViewCreated and whether onCreateOptionsMenu hides the
     * request-car item.
     */
    public enum Type {
        ASSIGN,
        NORMAN
    }

}
