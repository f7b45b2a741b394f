/*
 * Wraps a support map fragment so its map view sits inside a MapViewExtension, which reports
 * touches and zoom gestures back to this class. Most QUpMapInterface calls delegate to the
 * GoogleMap once getMapAsync has delivered it. After a finger lifts, a ping interval keeps calling
 * syncLocation, which compares the coordinate under the focus point (or the camera target) with
 * the last synced one and, on a change, schedules a delayed onRequest to the listener. Touch down
 * stops the ping, touch move drops a pending request, and zoom callbacks toggle a zooming flag
 * that holds requests back.
 */
package com.mivitra.mapprovider.map

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.mivitra.mapprovider.database.LocationDB

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlin.math.min

class QUpSupportMapFragment : SupportMapFragment(), MapTouchEventListener,
    MapViewExtension.Listener, QUpMapInterface {
    /**
     * Created in onCreateView and returned as the fragment's root view; it holds the map's own
     * view as a child and feeds this class touch and zoom callbacks.
     */
    private var mapViewExtension: MapViewExtension? = null
    private var googleMap: GoogleMap? = null
    /**
     * Screen point whose map coordinate is synced instead of the camera target; null until
     * setFocus is called.
     */
    private var focusPoint: Point? = null

    private var listener: QUpMap.Listener? = null
    /**
     * True from a zoom start or double tap until zoom end or the next touch down; while true,
     * syncLocation neither schedules a request nor updates lastLatLng.
     */
    private var zooming = false
    override fun setListener(listener: QUpMap.Listener) {
        this.listener = listener
    }

    override fun getMapId(): Int {
        return 555
    }

    override fun setFocus(focus: Point) {
        focusPoint = focus
        // Records the coordinate now under the focus point as already synced, so the next sync
        // reacts only once the map moves away from it. The map must already be delivered, since
        // googleMap is dereferenced with !!.
        lastLatLng = googleMap!!.projection.fromScreenLocation(focus)
        mapViewExtension!!.setCenterCoordinates(focus)
    }

    override fun setGestureEnable(enabled: Boolean) {
        if (googleMap != null) {
            googleMap!!.uiSettings.isScrollGesturesEnabled = enabled
            googleMap!!.uiSettings.isZoomGesturesEnabled = enabled
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The map's own view is nested inside the extension so the extension sees touches; when
        // super returns null, the extension is returned without a child.
        val parent = super.onCreateView(inflater, container, savedInstanceState) as ViewGroup?
        mapViewExtension = MapViewExtension(activity!!)
        if (parent != null) {
            mapViewExtension!!.addView(parent)
        }
        mapViewExtension!!.addTouchEventListener(this)
        mapViewExtension!!.addZoomListener(this)
        // Runs once the map is ready: the UI settings turn the location layer on, the camera jumps
        // to the stored location, and then the layer is turned off again, so it ends up disabled.
        getMapAsync { googleMap ->
            this.googleMap = googleMap
            setupUiSettings()
            moveToLastKnownLocation()
            setMyLocationEnabled(false)
            googleMap.setOnMapLoadedCallback {
                if (listener != null) {
                    listener?.onMapLoaded()
                }
            }
        }
        return mapViewExtension
    }

    override fun onDestroyView() {
        // Stops the ping interval and a pending request so neither can touch googleMap or the
        // listener after the view is gone.
        if (pingDisposable != null) pingDisposable!!.dispose()
        if (syncDisposable != null) syncDisposable!!.dispose()
        super.onDestroyView()
    }

    private fun moveToLastKnownLocation() {
        val locationDB = LocationDB.getInstance(activity!!)
        val lastKnowLocation = locationDB.lastKnowLocation
        // Does nothing when no location is stored; otherwise moves without animation at zoom 15.
        if (lastKnowLocation != null) {
            newLatLngZoom(LatLng(lastKnowLocation.latitude, lastKnowLocation.longitude), false)
        }
    }

    private var pingDisposable: Disposable? = null
    /**
     * Disposing and then nulling lets repeated calls and a later restart work without leaving the
     * previous interval running.
     */
    private fun cancelPing() {
        if (pingDisposable != null) pingDisposable!!.dispose()
        pingDisposable = null
    }

    private fun startPingLocation() {
        cancelPing()
        // The first tick comes after 100 ms, then one every 5000 ms. The ping keeps running while
        // the target stays unchanged and stops once a request fires, because the timer callback
        // calls cancelPing.
        pingDisposable = Observable.interval(100, 5000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (syncDisposable != null && !syncDisposable!!.isDisposed()) syncDisposable!!.dispose()
                syncLocation()
            }) { throwable -> throwable.printStackTrace() }
    }

    private fun setupUiSettings() {
        // Tilt, rotation and the zoom buttons are off, so the camera pans and zooms only by
        // gesture.
        googleMap!!.uiSettings.isZoomGesturesEnabled = true
        googleMap!!.uiSettings.isScrollGesturesEnabled = true
        googleMap!!.uiSettings.isTiltGesturesEnabled = false
        googleMap!!.uiSettings.isZoomControlsEnabled = false
        googleMap!!.uiSettings.isRotateGesturesEnabled = false
        setMyLocationEnabled(true)
    }

    private var lastLatLng: LatLng? = null
    private var syncDisposable: Disposable? = null
    private fun syncLocation() {
        try {
            val target: LatLng
            if (focusPoint != null) {
                // With a focus point of (540, 800), the coordinate under that pixel is compared,
                // not the camera centre.
                target = googleMap!!.projection.fromScreenLocation(focusPoint)
            } else {
                target = googleMap!!.cameraPosition.target
            }
            // Returns early only when the target is the last synced one.
            if (lastLatLng != null && (target.latitude == lastLatLng!!.latitude && target.longitude == lastLatLng!!.longitude)) {
                return
            }
            if (!zooming) {
                // The request fires 600 ms after a changed target is seen and is skipped while a
                // zoom is in progress, which keeps the last synced target so a later sync still
                // sees the change. A later touch-move or ping tick disposes the pending timer,
                // so only a target that holds still for 600 ms reaches onRequest.
                syncDisposable = Observable.timer(600, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if (listener != null) {
                            listener?.onRequest()
                        }
                        cancelPing()
                    }) { throwable -> throwable.printStackTrace() }
            }
            if (!zooming) lastLatLng = target
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun target(): LatLng {
        return googleMap!!.cameraPosition.target
    }

    override fun toScreenLocation(latLng: LatLng): Point {
        return googleMap!!.projection.toScreenLocation(latLng)
    }

    override fun fromScreenLocation(point: Point): LatLng {
        return googleMap!!.projection.fromScreenLocation(point)
    }

    override fun scrollBy(x: Float, y: Float) {
        googleMap!!.moveCamera(CameraUpdateFactory.scrollBy(x, y))
    }

    override fun zoomTo(zoom: Float) {
        googleMap!!.moveCamera(CameraUpdateFactory.zoomTo(zoom))
    }

    override fun newLatLngZoom(latLng: LatLng, isAnimate: Boolean) {
        // Zoom is fixed at 15 whatever the current level; the update is built before the null
        // check but applied only when the map exists.
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15f)
        if (googleMap == null) return
        if (isAnimate) googleMap!!.animateCamera(cameraUpdate) else googleMap!!.moveCamera(
            cameraUpdate
        )
    }

    override fun clear() {
        googleMap!!.clear()
    }

    override fun addMarker(marker: QUpMarker<*>): Any {
        val markerOptions = MarkerOptions()
            .alpha(marker.alpha!!)
            .position(LatLng(marker.lat, marker.lon))
        // A positive resource id takes priority over a bitmap; with neither, the default marker
        // icon is kept.
        if (marker.resId > 0) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(marker.resId))
        } else {
            val icon = marker.icon
            if (icon != null) {
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon))
            }
        }
        // Anchors are applied only when both values are above zero, so a 0 in either keeps the
        // default anchor.
        if (marker.anchorV > 0 && marker.anchorU > 0) {
            markerOptions.anchor(marker.anchorV, marker.anchorU)
                .infoWindowAnchor(marker.anchorV, marker.anchorU)
        }
        val index = marker.index
        // The index goes through toInt before use as the z-index, so any fraction is dropped.
        if (index != null) markerOptions.zIndex(index.toInt().toFloat())
        return googleMap!!.addMarker(markerOptions)
    }

    override fun setOnMarkerClickListener() {
        googleMap!!.setOnMarkerClickListener { marker ->
            if (!TextUtils.isEmpty(marker.title)) {
                marker.showInfoWindow()
            }
            true
        }
    }

    override fun setOnMarkerClick(listener: (Any) -> Unit) {
        // Replaces any listener set by setOnMarkerClickListener, since the map keeps a single
        // marker-click listener; the map's Marker is passed as Any.
        googleMap!!.setOnMarkerClickListener { marker ->
            listener(marker)
            true
        }
    }

    override fun setRotateGesturesEnabled(rotateGesturesEnabled: Boolean) {
        googleMap!!.uiSettings.isRotateGesturesEnabled = rotateGesturesEnabled
    }

    override fun newLatLngBounds(latLngBounds: LatLngBounds) {
        mapViewExtension?.run {
            // Padding is a quarter of the shorter side, e.g. a 1080x1920 view gives 270 px;
            // nothing moves while the extension is null.
            val padding = min(height, width) / 4
            googleMap!!.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, padding))
        }
    }

    override fun addPolyline(rectOptions: PolylineOptions): Any {
        rectOptions.color(Color.parseColor("#ff3a34"))
        rectOptions.width(5f)
        return googleMap!!.addPolyline(rectOptions)
    }

    override fun setMyLocationEnabled(enabled: Boolean) {
        val activity = activity
        if (activity != null) {
            // Without either fine or coarse location permission the call returns and the layer
            // keeps its state; with no activity attached nothing happens either.
            if (ActivityCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            googleMap!!.isMyLocationEnabled = enabled
        }
    }

    override fun onMapTouchDown() {
        // A new touch clears any zooming state left over from a double tap and stops the ping
        // while the finger is down.
        zooming = false
        cancelPing()
        if (listener != null) listener?.onEnableClick(false)
    }

    override fun onMapTouchMove(motionEvent: MotionEvent) {
        // Drops a pending request so that dragging never triggers onRequest mid-gesture; the ping
        // restarted at touch up resyncs afterwards.
        if (syncDisposable != null && !syncDisposable!!.isDisposed()) syncDisposable!!.dispose()
    }

    override fun onMapTouchUp() {
        if (listener != null) listener?.onEnableClick(true)
        // Restarting the ping makes the first sync run 100 ms after the finger lifts.
        startPingLocation()
    }

    override fun onTwoFingerTap() {}
    override fun onDoubleTap(): Boolean {
        // Marks zooming so syncs during the double-tap zoom neither request nor record the target,
        // until zoom end or the next touch down clears it.
        zooming = true
        if (listener != null) listener?.zoom()
        return false
    }

    override fun onZoomEnd() {
        if (googleMap == null) return
        // Acts only when zoom gestures are on, matching onZoomStart, so scrolling switched off
        // there is switched back on here.
        if (googleMap!!.uiSettings.isZoomGesturesEnabled) {
            zooming = false
            googleMap!!.uiSettings.setScrollGesturesEnabled(true)
        }
        if (listener != null) listener?.zoom()
    }

    override fun onZoomStart() {
        if (googleMap == null) return
        if (googleMap!!.uiSettings.isZoomGesturesEnabled) {
            zooming = true
            // Scroll gestures stay off during the pinch until onZoomEnd turns them back on.
            googleMap!!.uiSettings.setScrollGesturesEnabled(false)
        }
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        googleMap!!.setPadding(left, top, right, bottom)
    }
}
