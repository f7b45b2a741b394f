/*
 * Lists the operations QUpMap forwards to whichever map fragment it hosts, covering camera moves,
 * coordinate conversion, drawing, gestures and callbacks. This lets QUpMapBoxFragment and
 * QUpSupportMapFragment stand behind the same calls.
 */
package com.mivitra.mapprovider.map

import android.graphics.Point
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions

interface QUpMapInterface {
    fun target(): LatLng
    fun toScreenLocation(latLng: LatLng): Point
    fun fromScreenLocation(point: Point): LatLng
    fun scrollBy(xPixel: Float, yPixel: Float)
    fun zoomTo(zoom: Float)
    fun newLatLngZoom(latLng: LatLng, isAnimate: Boolean)
    fun newLatLngBounds(latLngBounds: LatLngBounds)
    fun clear()
    /**
     * Marker and polyline results are typed Any so each implementation can return its own provider
     * object.
     */
    fun addMarker(marker: QUpMarker<*>) : Any
    fun addPolyline(rectOptions: PolylineOptions) : Any
    fun setMyLocationEnabled(enable: Boolean)
    fun setOnMarkerClickListener()
    fun setOnMarkerClick(listener: (Any) -> Unit)
    fun setPadding(left: Int,top: Int, right: Int, bottom: Int)
    fun getMapId() : Int
    fun setListener(listener: QUpMap.Listener)
    fun setGestureEnable(enable: Boolean)
    fun setRotateGesturesEnabled(enable: Boolean)
    fun setFocus(focus: Point)
}
