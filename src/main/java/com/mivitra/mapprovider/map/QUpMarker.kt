/*
 * Wraps a map marker from either the Google Maps SDK or the Tencent map SDK behind one generic
 * class. Each operation checks the runtime type of the held marker and casts to the matching SDK
 * type. The Builder gathers position, anchors, resource id, alpha, icon and index. The SDK marker
 * can be given to the Builder or attached later through setMarker. When no marker of either type
 * is held, operations on it do nothing, though setAlpha and setPosition still record their values
 * locally.
 */
package com.mivitra.mapprovider.map

import android.graphics.Bitmap
import android.text.TextUtils
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

/**
 * The constructor is private, so instances come only from Builder.build.
 */
class QUpMarker<T> private constructor(marker: T?, lat: Double, lon: Double, resId: Int, anchorV: Float, anchorU: Float, alpha: Float?, icon: Bitmap?, index: Int?) {
    /**
     * T has no bound, so any object is accepted, but the methods below act only when it is one of
     * the two SDK Marker types.
     */
    private var marker: T? = marker

    internal val resId: Int
    val anchorV: Float
    val anchorU: Float
    /**
     * This is nullable, yet Builder always supplies a value, defaulting to 1f.
     */
    var alpha: Float?
    val icon: Bitmap?
    val index: Int?

    var lat: Double

    var lon: Double

    init {
        this.resId = resId
        this.anchorV = anchorV
        this.anchorU = anchorU
        this.alpha = alpha
        this.icon = icon
        this.index = index
        this.lat = lat
        this.lon = lon
    }

    fun getMarker(): T? {
        return this.marker
    }

    fun setMarker(marker: T?) {
        this.marker = marker
    }

    fun setAlpha(alpha: Float) {
        this.alpha = alpha
        // The local alpha is stored before the type check, so it is kept even while no SDK marker
        // is attached.
        if (this.marker is Marker) {
            (this.marker as Marker).alpha = alpha
        } else if (this.marker is com.tencent.tencentmap.mapsdk.maps.model.Marker) {
            (this.marker as com.tencent.tencentmap.mapsdk.maps.model.Marker).setAlpha(alpha)
        }
    }

    fun setIcon(icon: Int) {
        // This method uses a drawable resource id and leaves the resId field unchanged.
        if (this.marker is Marker) {
            (this.marker as Marker).setIcon(BitmapDescriptorFactory.fromResource(icon))
        } else if (this.marker is com.tencent.tencentmap.mapsdk.maps.model.Marker) {
            (this.marker as com.tencent.tencentmap.mapsdk.maps.model.Marker).setIcon(com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory.fromResource(icon))
        }
    }

    /**
     * The icon field is a val, so the bitmap given here is applied only to the SDK marker and is
     * not recorded on this object.
     */
    fun setIcon(icon: Bitmap) {
        if (this.marker is Marker) {
            (this.marker as Marker).setIcon(BitmapDescriptorFactory.fromBitmap(icon))
        } else if (this.marker is com.tencent.tencentmap.mapsdk.maps.model.Marker) {
            (this.marker as com.tencent.tencentmap.mapsdk.maps.model.Marker).setIcon(com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory.fromBitmap(icon))
        }
    }

    fun setTitle(title: String) {
        if (this.marker is Marker) {
            (this.marker as Marker).title = title
            // An empty or null-like title hides any open info window. A non-empty title does not
            // open one; showInfoWindow does that.
            if (TextUtils.isEmpty(title)) {
                (this.marker as Marker).hideInfoWindow()
            }
        } else if (this.marker is com.tencent.tencentmap.mapsdk.maps.model.Marker) {
            (this.marker as com.tencent.tencentmap.mapsdk.maps.model.Marker).setTitle(title)
            if (TextUtils.isEmpty(title)) {
                (this.marker as com.tencent.tencentmap.mapsdk.maps.model.Marker).hideInfoWindow()
            }
        }
    }

    fun setSnippet(snippet: String) {
        if (this.marker is Marker) {
            (this.marker as Marker).snippet = snippet
            if (TextUtils.isEmpty(snippet)) {
                (this.marker as Marker).hideInfoWindow()
            }
        } else if (this.marker is com.tencent.tencentmap.mapsdk.maps.model.Marker) {
            (this.marker as com.tencent.tencentmap.mapsdk.maps.model.Marker).setSnippet(snippet)
            if (TextUtils.isEmpty(snippet)) {
                (this.marker as com.tencent.tencentmap.mapsdk.maps.model.Marker).hideInfoWindow()
            }
        }
    }

    fun showInfoWindow() {
        if (this.marker is Marker) {
            // The info window opens only when the marker's title is non-empty, so a marker with
            // only a snippet never shows one through this method.
            if (!TextUtils.isEmpty((this.marker as Marker).title)) {
                (this.marker as Marker).showInfoWindow()
            }
        } else if (this.marker is com.tencent.tencentmap.mapsdk.maps.model.Marker) {
            if (!TextUtils.isEmpty((this.marker as com.tencent.tencentmap.mapsdk.maps.model.Marker).title)) {
                (this.marker as com.tencent.tencentmap.mapsdk.maps.model.Marker).showInfoWindow()
            }
        }
    }

    /**
     * The lat and lon fields change even when no SDK marker is held, so they can be set before a
     * marker is attached.
     */
    fun setPosition(lat: Double, lon: Double) {
        this.lat = lat
        this.lon = lon
        if (this.marker is Marker) {
            (this.marker as Marker).position = LatLng(lat, lon)
        } else if (this.marker is com.tencent.tencentmap.mapsdk.maps.model.Marker) {
            (this.marker as com.tencent.tencentmap.mapsdk.maps.model.Marker).setPosition(com.tencent.tencentmap.mapsdk.maps.model.LatLng(lat, lon))
        }
    }

    /**
     * Reads the live SDK position as [latitude, longitude] rather than the lat and lon fields, and
     * returns null when no recognised marker is held.
     */
    fun getPosition(): DoubleArray? {
        if (this.marker is Marker) {
            return doubleArrayOf((this.marker as Marker).position.latitude, (this.marker as Marker).position.longitude)
        } else if (this.marker is com.tencent.tencentmap.mapsdk.maps.model.Marker) {
            return doubleArrayOf((this.marker as com.tencent.tencentmap.mapsdk.maps.model.Marker).position.latitude, (this.marker as com.tencent.tencentmap.mapsdk.maps.model.Marker).position.longitude)
        }
        return null
    }

    /**
     * Removal goes through the SDK marker only, and the marker field keeps its reference
     * afterwards.
     */
    fun remove() {
        if (this.marker is Marker) {
            (this.marker as Marker).remove()
        } else if (this.marker is com.tencent.tencentmap.mapsdk.maps.model.Marker) {
            (this.marker as com.tencent.tencentmap.mapsdk.maps.model.Marker).remove()
        }
    }

    /**
     * Unset fields default to lat and lon 0.0, both anchors 0, resId 0, alpha 1f, and null icon
     * and index.
     */
    class Builder<T> {
        private var marker: T? = null
        private var lat: Double = 0.0
        private var lon: Double = 0.0
        private var anchorV: Float = 0.toFloat()
        private var anchorU: Float = 0.toFloat()
        private var resId: Int = 0
        private var index: Int? = null
        private var icon: Bitmap? = null
        private var alpha = 1f

        /**
         * Sets anchorV, which build passes through unchanged; u sets anchorU.
         */
        fun v(anchorV: Float): Builder<T> {
            this.anchorV = anchorV
            return this
        }

        fun `object`(marker: T): Builder<T> {
            this.marker = marker
            return this
        }

        fun lat(lat: Double): Builder<T> {
            this.lat = lat
            return this
        }

        fun lon(lon: Double): Builder<T> {
            this.lon = lon
            return this
        }

        fun resId(resId: Int): Builder<T> {
            this.resId = resId
            return this
        }

        fun alpha(alpha: Float): Builder<T> {
            this.alpha = alpha
            return this
        }

        fun u(anchorU: Float): Builder<T> {
            this.anchorU = anchorU
            return this
        }

        fun icon(icon: Bitmap): Builder<T> {
            this.icon = icon
            return this
        }

        fun index(index: Int): Builder<T> {
            this.index = index
            return this
        }

        /**
         * Values are passed as given, without validation, and marker may still be null here.
         */
        fun build(): QUpMarker<T> {
            return QUpMarker(marker, lat, lon, resId, anchorV, anchorU, alpha, icon, index)
        }
    }
}
