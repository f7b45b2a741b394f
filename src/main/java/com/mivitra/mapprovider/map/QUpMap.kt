/*
 * Hosts one map fragment inside this layout and forwards every map call to it. initialize decides
 * once whether the start location lies inside the region tested by MathUtils.contains, stores the
 * answer in LocationDB, and picks QUpMapBoxFragment or QUpSupportMapFragment. attachMapInterface
 * then swaps the chosen fragment into this view. onPause and onResume gate that transaction, so an
 * attach requested while paused runs on the next resume. Until a fragment is attached, the
 * forwarding methods do nothing and return null.
 */
package com.mivitra.mapprovider.map

import android.content.Context
import android.graphics.Point
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import com.mivitra.mapprovider.R
import com.mivitra.mapprovider.database.LocationDB

class QUpMap : FrameLayout {
    companion object {
        private const val STATE_PAUSED = 1
        private const val STATE_RESUMED = 2
    }

    private var mapInterface: QUpMapInterface? = null

    private var listener: Listener? = null
    private var fragmentManager: FragmentManager? = null
    /**
     * Null until initialize runs; isInChina reports false in that case.
     */
    private var inChina: Boolean? = null

    /**
     * True from the moment an attach is requested until its transaction commits, which lets
     * onResume repeat a deferred or failed attach.
     */
    private var isPendingAttach = false
    private var state = STATE_RESUMED

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initView()
    }

    /**
     * Only marks the state; the hosted fragment is not told about the pause here.
     */
    fun onPause() {
        state = STATE_PAUSED
    }

    fun onResume() {
        state = STATE_RESUMED
        if (isPendingAttach) {
            try {
                attachMapInterface(fragmentManager, mapInterface)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.qup_map_view, this)
    }

    // Uses the MapBox map inside China when switching is allowed, the Google map otherwise
    fun initialize(fragmentManager: FragmentManager,
                   isSwitchMap: Boolean,
                   latLng: LatLng?,
                   listener: Listener) {
        // Starts at false so the check below has a value even when latLng is null; the Google map
        // fragment is then always chosen.
        inChina = false
        this.listener = listener
        latLng?.apply {
            inChina = MathUtils.contains(context, this)
            LocationDB.getInstance(context).setInChina(inChina!!)
        }

        if (isSwitchMap && inChina!!) {
            attachMapInterface(fragmentManager, QUpMapBoxFragment())
        } else {
            attachMapInterface(fragmentManager, QUpSupportMapFragment())
        }
    }

    // Attaching is deferred to onResume while the view is paused
    private fun attachMapInterface(fragmentManager: FragmentManager?, newMapInterface: QUpMapInterface?) {
        if (newMapInterface == null || fragmentManager == null) {
            throw IllegalArgumentException("Either mapInterface or fragmentManager is null")
        }
        // The fragment, manager and listener are stored before committing, so onResume can repeat
        // the attach with the same objects.
        mapInterface = newMapInterface
        this.fragmentManager = fragmentManager
        listener?.let {
            mapInterface?.setListener(it)
        }
        isPendingAttach = true
        if (state != STATE_PAUSED) {
            try {
                // Replaces whatever sits in the container with this view's own id, so the view
                // needs an id. commitAllowingStateLoss lets the commit go through after the
                // activity's state is saved. A throw is swallowed and leaves isPendingAttach true
                // for the next onResume.
                fragmentManager.beginTransaction().replace(id, mapInterface as Fragment).commitAllowingStateLoss()
                isPendingAttach = false
            } catch (e: Throwable) {

            }
        }
    }

    fun setFocus(focus: Point) {
        mapInterface?.setFocus(focus)
    }

    fun setGestureEnable(enable: Boolean) {
        mapInterface?.setGestureEnable(enable)
    }

    fun target(): LatLng? {
        return mapInterface?.target()
    }

    fun toScreenLocation(latLng: LatLng): Point? {
        return mapInterface?.toScreenLocation(latLng)
    }

    fun fromScreenLocation(point: Point): LatLng? {
        return mapInterface?.fromScreenLocation(point)
    }

    fun scrollBy(xPixel: Float, yPixel: Float) {
        mapInterface?.scrollBy(xPixel, yPixel)
    }

    fun zoomTo(zoom: Float) {
        mapInterface?.zoomTo(zoom)
    }

    fun newLatLngZoom(latLng: LatLng, isAnimate: Boolean) {
        mapInterface?.newLatLngZoom(latLng, isAnimate)
    }

    fun newLatLngBounds(latLngBounds: LatLngBounds) {
        mapInterface?.newLatLngBounds(latLngBounds)
    }

    fun clear() {
        mapInterface?.clear()
    }

    /**
     * Returns whatever marker object the active fragment creates, so its type depends on which map
     * was chosen.
     */
    fun addMarker(marker: QUpMarker<*>): Any? {
        return mapInterface?.addMarker(marker)
    }

    fun addPolyline(rectOptions: PolylineOptions): Any? {
        return mapInterface?.addPolyline(rectOptions)
    }

    fun setMyLocationEnabled(enable: Boolean) {
        mapInterface?.setMyLocationEnabled(enable)
    }

    fun setOnMarkerClickListener() {
        mapInterface?.setOnMarkerClickListener()
    }

    fun setOnMarkerClick(listener: (Any) -> Unit) {
        mapInterface?.setOnMarkerClick(listener)
    }

    fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int) {
        mapInterface?.setPadding(left,top,right,bottom)
    }

    fun setRotateGesturesEnabled(enable: Boolean) {
        mapInterface?.setRotateGesturesEnabled(enable)
    }

    fun isInChina(): Boolean {
        return inChina ?: false
    }

    abstract class AbsListener {
        abstract fun onMapLoaded()
        abstract fun zoom()
        abstract fun onEnableClick(enable: Boolean)
        abstract fun onRequest()
    }

    /**
     * Gives empty bodies for every callback so a caller overrides only the events it needs.
     */
    open class Listener : AbsListener() {
        override fun onMapLoaded() {
        }

        override fun zoom() {
        }

        override fun onEnableClick(enable: Boolean) {
        }

        override fun onRequest() {
        }
    }
}
