/*
 * Wraps a Tencent map view in a fragment and serves it through QUpMapInterface, converting Google
 * Maps LatLng, bounds and polyline options to Tencent types on each call. onCreateView builds a
 * QUpMapView, places it inside a MapViewExtension that reports touch and zoom gestures back here,
 * and configures the map. Lifting a finger starts a repeating ping that runs syncLocation. When
 * the coordinate under the focus point (or the camera target) has moved, a 600 ms timer calls
 * listener.onRequest and stops the ping. Touch-down, touch-move and the zooming flag cancel or
 * suppress these timers, and most methods dereference tencentMap with !!, so they need
 * onCreateView to have run first.
 */
package com.mivitra.mapprovider.map

import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import com.mivitra.mapprovider.database.LocationDB
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory
import com.tencent.tencentmap.mapsdk.maps.model.LatLng

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class QUpMapBoxFragment : Fragment(), MapTouchEventListener, QUpMapInterface, MapViewExtension.Listener {
    private var mapViewExtension: MapViewExtension? = null
    private var tencentMap: TencentMap? = null
    private var mapView: QUpMapView? = null
    /**
     * Screen point whose map coordinate syncLocation tracks; while null, the camera target is used
     * instead.
     */
    private var focus: Point? = null
    private var listener: QUpMap.Listener? = null
    /**
     * True from onZoomStart or onDoubleTap until onZoomEnd or the next touch-down; while set,
     * syncLocation neither schedules a request nor updates lastLatLng.
     */
    private var zooming: Boolean = false
    /**
     * Map coordinate recorded at the last sync that counted as a move; syncLocation compares the
     * current coordinate against it exactly.
     */
    private var lastLatLng: LatLng? = null
    /**
     * Repeating interval started on touch-up; cancelPing disposes it and sets it to null.
     */
    private var pingDisposable: Disposable? = null
    /**
     * One-shot 600 ms timer whose firing calls listener.onRequest; each ping tick and each
     * touch-move disposes it while it is still pending.
     */
    private var requestDisposable: Disposable? = null

    override fun setListener(listener: QUpMap.Listener) {
        this.listener = listener
    }

    override fun getMapId(): Int {
        return 559
    }

    override fun setFocus(focus: Point) {
        this.focus = focus
        mapView!!.setFocus(focus)
        mapViewExtension!!.setCenterCoordinates(focus)

        val projection = tencentMap!!.projection
        // Resets the baseline to the coordinate now under the new focus, so the next sync reports
        // a move only if the map shifts after this call.
        lastLatLng = projection.fromScreenLocation(this.focus!!)
    }

    override fun setGestureEnable(enabled: Boolean) {
        if (mapView != null) {
            tencentMap!!.uiSettings.isScrollGesturesEnabled = enabled
            tencentMap!!.uiSettings.isZoomGesturesEnabled = enabled
        }
    }

    override fun setRotateGesturesEnabled(rotateGesturesEnabled: Boolean) {}


    /**
     * The extension, not the map view, is returned as the fragment's root, so it receives touches
     * and zoom gestures first and forwards them to this fragment.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mapView = QUpMapView(activity!!)
        mapViewExtension = MapViewExtension(activity!!)
        mapViewExtension!!.addView(mapView)
        mapViewExtension!!.addTouchEventListener(this)
        mapViewExtension!!.addZoomListener(this)
        tencentMap = mapView!!.map
        if (tencentMap != null) {
            setupUiSettings()
            moveToLastKnownLocation()
            // Runs after setupUiSettings, which enables the my-location layer, so the layer ends
            // up turned off.
            setMyLocationEnabled(false)
            tencentMap?.setOnMapLoadedCallback {
                listener?.onMapLoaded()
            }
        }
        return mapViewExtension
    }

    /**
     * Moves the camera without animation to the stored last known location at zoom 15; if no
     * location is stored, the camera stays where it is.
     */
    private fun moveToLastKnownLocation() {
        val locationDB = LocationDB.getInstance(activity!!)
        val location = locationDB.lastKnowLocation
        location?.let {
            newLatLngZoom(com.google.android.gms.maps.model.LatLng(it.latitude, it.longitude), false)
        }
    }

    override fun onResume() {
        super.onResume()
        mapView!!.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView!!.onPause()
    }

    override fun onTwoFingerTap() {

    }

    override fun onDestroyView() {
        // The ping and a pending request timer are disposed, so neither fires after the view is
        // gone.
        pingDisposable?.dispose()
        requestDisposable?.dispose()
        mapView?.onDestroy()
        super.onDestroyView()
    }

    /**
     * Reads the Tencent camera target and copies its coordinates into a Google Maps LatLng.
     */
    override fun target(): com.google.android.gms.maps.model.LatLng {
        val latLng = tencentMap!!.cameraPosition.target
        return com.google.android.gms.maps.model.LatLng(latLng.latitude, latLng.longitude)
    }

    /**
     * Converts the Google coordinate to a Tencent LatLng before projecting it to pixels.
     */
    override fun toScreenLocation(latLng: com.google.android.gms.maps.model.LatLng): Point {
        val tencentLatLng = LatLng(latLng.latitude, latLng.longitude)
        return tencentMap!!.projection.toScreenLocation(tencentLatLng)
    }

    override fun fromScreenLocation(point: Point): com.google.android.gms.maps.model.LatLng {
        val latLng = tencentMap!!.projection.fromScreenLocation(point)
        return com.google.android.gms.maps.model.LatLng(latLng.latitude, latLng.longitude)
    }

    override fun scrollBy(x: Float, y: Float) {
        tencentMap!!.moveCamera(CameraUpdateFactory.scrollBy(x, y))
    }

    override fun zoomTo(zoom: Float) {
        tencentMap!!.moveCamera(CameraUpdateFactory.zoomTo(zoom))
    }

    /**
     * Zoom level is always 15; isAnimate only chooses between an animated and an immediate camera
     * change.
     */
    override fun newLatLngZoom(latLng: com.google.android.gms.maps.model.LatLng, isAnimate: Boolean) {
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(LatLng(latLng.latitude, latLng.longitude), 15f)
        if (isAnimate) {
            tencentMap!!.animateCamera(cameraUpdate)
        } else {
            tencentMap!!.moveCamera(cameraUpdate)
        }
    }

    /**
     * Padding grows with the smaller side of the extension view. For example, a 1080x1920 view
     * gives factor 1080, so 270 is added left and right, 90 at the top and 360 at the bottom.
     * These amounts are added to the map's current padding values. If the extension is null,
     * nothing happens.
     */
    override fun newLatLngBounds(latLngBounds: LatLngBounds) {
        mapViewExtension?.let {
            val factor = Math.min(it.height, it.width)
            val horizontal = factor / 4
            val vertical = factor / 12
            val bottom = factor / 3

            val padding = tencentMap!!.mapPadding
            padding.left += horizontal
            padding.right += horizontal
            padding.top += vertical
            padding.bottom += bottom

            val southWest = LatLng(latLngBounds.southwest.latitude, latLngBounds.southwest.longitude)
            val northEast = LatLng(latLngBounds.northeast.latitude, latLngBounds.northeast.longitude)
            val bounds = com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds(southWest, northEast)
            // Padding values are passed in the order left, right, top, bottom.
            tencentMap!!.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, padding.left, padding.right, padding.top, padding.bottom))
        }
    }

    /**
     * Copies each point into a Tencent LatLng and draws them with a fixed color and width 5;
     * returns the Tencent polyline as Any.
     */
    override fun addPolyline(rectOptions: PolylineOptions): Any {
        val latLngs = arrayListOf<LatLng>()
        rectOptions.points.forEach {
            latLngs.add(LatLng(it.latitude, it.longitude))
        }
        return tencentMap!!.addPolyline(com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions().color(Color.parseColor("#ff3a34")).width(5f).addAll(latLngs))
    }

    override fun clear() {
        tencentMap!!.clear()
    }

    /**
     * alpha must be non-null because of the !!. The icon comes from the resource when resId is
     * positive and otherwise from the bitmap; if neither is set, no icon is given.
     */
    override fun addMarker(marker: QUpMarker<*>): Any {
        val markerOptions = com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions(LatLng(marker.lat, marker.lon))
                .alpha(marker.alpha!!)

        if (marker.resId > 0) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(marker.resId))
        } else if (marker.icon != null) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(marker.icon))
        }

        // The anchor is set only when both values are positive, and it is passed as anchorV then
        // anchorU.
        if (marker.anchorV > 0 && marker.anchorU > 0) {
            markerOptions.anchor(marker.anchorV, marker.anchorU)
        }

        if (marker.index != null) {
            markerOptions.zIndex(marker.index!!.toFloat())
        }

        return tencentMap!!.addMarker(markerOptions)
    }

    override fun setMyLocationEnabled(enabled: Boolean) {
        tencentMap!!.isMyLocationEnabled = enabled
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        tencentMap!!.setPadding(left, top, right, bottom)
    }

    /**
     * Replaces any listener set through setOnMarkerClick. Returning true consumes the click, and
     * only markers with a non-empty title open an info window.
     */
    override fun setOnMarkerClickListener() {
        tencentMap!!.setOnMarkerClickListener { marker ->
            if (!TextUtils.isEmpty(marker.title)) {
                marker.showInfoWindow()
            }
            true
        }
    }

    /**
     * Replaces the title-based listener above; whichever of the two setters runs last is the one
     * in effect.
     */
    override fun setOnMarkerClick(listener: (Any) -> Unit) {
        tencentMap!!.setOnMarkerClickListener { marker ->
            listener(marker)
            true
        }
    }

    override fun onDestroy() {
        mapView?.onDestroy()
        super.onDestroy()
    }

    private fun cancelPing() {
        pingDisposable?.dispose()
        pingDisposable = null
    }

    /**
     * The first tick comes after 100 ms and later ticks every 5000 ms, delivered on the main
     * thread. Each tick drops a still-pending request timer before syncing again, so a request
     * fires only if a timer survives its full 600 ms before the next tick.
     */
    private fun startPingLocation() {
        cancelPing()
        pingDisposable = Observable.interval(100, 5000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (requestDisposable != null) {
                        if (!requestDisposable!!.isDisposed) {
                            requestDisposable!!.dispose()
                        }
                    }
                    syncLocation()
                }, {
                    it.printStackTrace()
                })
    }


    /**
     * Scroll and zoom gestures are enabled, while tilt, on-screen zoom controls and the scale view
     * are disabled.
     */
    private fun setupUiSettings() {
        tencentMap!!.uiSettings.isZoomGesturesEnabled = true
        tencentMap!!.uiSettings.isScrollGesturesEnabled = true
        tencentMap!!.uiSettings.isTiltGesturesEnabled = false
        tencentMap!!.uiSettings.isZoomControlsEnabled = false
        tencentMap!!.uiSettings.isScaleViewEnabled = false
        setMyLocationEnabled(true)
    }

    /**
     * Handle event when drag map
     */
    private fun syncLocation() {
        // Any exception is printed and swallowed, so a failed projection does not reach the ping
        // subscriber's error path.
        try {
            var latLng: LatLng
            if (focus != null) {
                latLng = tencentMap!!.projection.fromScreenLocation(focus!!)
            } else {
                latLng = tencentMap!!.cameraPosition.target
            }
            if (lastLatLng != null) {
                // Only an unchanged position counts as no movement.
                if (latLng.latitude == lastLatLng!!.latitude && latLng.longitude == lastLatLng!!.longitude) {
                    return
                }
            }
            // During a pinch or double-tap zoom the focus point's coordinate changes without a
            // drag, so no request is scheduled. lastLatLng keeps the last synced position, so a
            // sync after the zoom still sees the change.
            if (!zooming) {
                // Replaces the reference to any earlier timer; the ping tick disposes a pending
                // one just before this runs.
                requestDisposable = Observable.timer(600, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            listener?.onRequest()
                            // After one request the ping stops, and the next touch-up starts a new
                            // cycle.
                            cancelPing()
                        }, {
                            it.printStackTrace()
                        })
            }
            if (!zooming) lastLatLng = latLng
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * A new touch clears any zoom state left over from a double-tap, stops the ping and disables
     * clicks until the finger lifts.
     */
    override fun onMapTouchDown() {
        zooming = false
        cancelPing()
        listener?.onEnableClick(false)
    }

    /**
     * Any movement discards a pending request, so the request timer can only complete once the map
     * has settled.
     */
    override fun onMapTouchMove(motionEvent: MotionEvent) {
        if (requestDisposable != null) {
            if (!requestDisposable!!.isDisposed) {
                requestDisposable!!.dispose()
            }
        }
    }

    override fun onMapTouchUp() {
        listener?.onEnableClick(true)
        startPingLocation()
    }

    /**
     * zooming stays true until onZoomEnd, when zoom gestures are enabled, or the next touch-down.
     * Returning true marks the double-tap as handled.
     */
    override fun onDoubleTap(): Boolean {
        zooming = true
        listener?.zoom()
        return true
    }

    /**
     * Restores scrolling only if zoom gestures are enabled, matching the condition in onZoomStart
     * that disabled it.
     */
    override fun onZoomEnd() {
        if (tencentMap!!.uiSettings.isZoomGesturesEnabled) {
            zooming = false
            tencentMap!!.uiSettings.isScrollGesturesEnabled = true
        }
        listener?.zoom()
    }

    override fun onZoomStart() {
        // Scrolling is turned off during a pinch, so the map does not pan while the zoom gesture
        // is in progress.
        if (tencentMap!!.uiSettings.isZoomGesturesEnabled) {
            zooming = true
            tencentMap!!.uiSettings.isScrollGesturesEnabled = false
        }

    }
}
