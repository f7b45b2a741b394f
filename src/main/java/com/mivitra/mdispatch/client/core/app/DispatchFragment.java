package com.mivitra.mdispatch.client.core.app;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.event.RequestEvent;
import com.mivitra.mdispatch.client.core.interf.QUpListener;
import com.mivitra.mdispatch.client.core.utils.Messages;
import com.mivitra.mdispatch.library.util.Log;
import com.squareup.otto.Bus;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import javax.inject.Inject;

/**
 * Base fragment that injects itself through the host activity's graph and sends requests through
 * that activity.
 */
public abstract class DispatchFragment extends Fragment implements QUpListener {

    @SuppressWarnings("FieldCanBeLocal")
    @Inject
    protected Bus bus;

    public final String TAG = getClass().getSimpleName();

    private DispatchActivity activity;

    /**
     * Set in onResume and never cleared, so it may refer to a fragment whose view is gone.
     */
    private static DispatchFragment instance;

    public static DispatchFragment getInstance() {
        return instance;
    }

    /**
     * Get the layout resource id the implementation.
     * @return Layout resource id
     */
    protected abstract int getLayoutResource();

    /**
     * Fragment dependency should be injected
     * Bind the view using ButterKnife
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        // The host must be a DispatchActivity, otherwise this cast throws.
        activity = (DispatchActivity) getActivity();
        activity.inject(this);
        // Registered on every view creation and unregistered in onDestroyView, so the two must
        // stay paired.
        bus.register(this);
        View view = inflater.inflate(getLayoutResource(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }


    /**
     * Called when the fragment is resumed.
     * Set current fragment instance.
     */
    @Override
    public void onResume() {
        super.onResume();
        instance = this;
    }

    /**
     * Remove all waiting jobs, unregister the Bus.
     */
    @Override
    public void onDestroyView() {
        bus.unregister(this);
        // Once the view is gone, requests, location and toasts become silent no-ops until the next
        // onCreateView.
        activity = null;
        disposables.clear();

        Log.e(TAG, "onDestroyView");
        super.onDestroyView();
    }

    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * We add this to comply with interface.
     * This method will be overided in implementation
     * @param actionType actionType
     * @param response response
     */
    @Override
    public synchronized void onSocketResponse(String actionType, Object response) {
    }

    /**
     * Request current location.
     * @param consumer callback
     */
    protected void requestLocation(Consumer<Location> consumer) {
        if (activity != null) {
            activity.requestLocation(consumer);
        }
    }

    /**
     * Request Google API key.
     * @return Google API key
     */
    protected String getGoogleApiKey() {
        if (activity != null) {
            return activity.getGoogleApiKey();
        }
        // Null when no view is attached; callers must handle it.
        return null;
    }

    /**
     * Add an RxRequest to be cleared in onDestroyView().
     * @param disposable RxRequest
     */
    @SuppressWarnings("WeakerAccess")
    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * called when request socket fail
     */
    @Override
    public void onRequestNetworkError() {
        if (activity != null) {
            Messages.showToast(activity, R.string.error_connection, false);
        }
    }

    /**
     * Set the title of the toolbar.
     * @param titleResource resource of title
     */
    protected final void setActionBarTitle(int titleResource) {
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(titleResource);
            }
        }
    }

    /**
     * Send request to QUpService.
     * @param requestEvent RequestEvent contains socked data
     */
    protected final void sendRequest(RequestEvent requestEvent) {
        if (activity != null) {
            // No activity means no view, and the request is dropped without being queued.
            activity.callSocket(requestEvent);
        }
    }

    /**
     * Start activity with FLAG_ACTIVITY_CLEAR_TOP.
     * @param cls Class name to start.
     */
    protected final void startActivityClearTop(Class<?> cls) {
        Intent intent = new Intent(getActivity(), cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
