/*
 * Holds a pickup, drop-off or saved place that Gson reads from and writes to JSON, with its
 * coordinates kept in geo as longitude then latitude. The companion parses one location or a list
 * from the toString text of any object and serializes a list back. getLatLng and both string forms
 * index geo the same way and throw if geo is null.
 */
package com.mivitra.mapprovider.model

import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.io.Serializable
import java.util.TimeZone

class BookingLocation : Serializable {

    /**
     * Gson fills this from either the geo or the coordinates key; index 0 is longitude and index 1
     * is latitude, as getLatLng shows.
     */
    @SerializedName(value = "geo", alternate = ["coordinates"])
    var geo: DoubleArray? = null

    var address: String? = null
    var zipCode: String? = null
    var city: String? = null
    var cityName: String? = null

    // Falls back to the device time zone when none is set
    var timezone: String? = null
        get() = if (field == null || field == "") TimeZone.getDefault().id else field

    var vicinity: String? = null
    /**
     * @return from = 3rd, tencent or gg
     */
    var from: String? = null

    var distanceTour = 0.0
    var bookId: String? = null

    var zoneId: String = ""

    /**
     * Puts latitude first, so geo [106.7, 10.8] gives "10.8,106.7"; lngLatString below gives the
     * reverse order.
     */
    val latLngString: String
        get() = StringBuilder().append(geo!![1].toString()).append(",").append(geo!![0]).toString()

    val lngLatString: String
        get() = StringBuilder().append(geo!![0].toString()).append(",").append(geo!![1]).toString()

    fun getLatLng(): LatLng {
        return LatLng(geo!![1], geo!![0])
    }

    constructor() {}

    constructor(address: String) {
        this.address = address
    }

    /**
     * A source already marked 3rd is kept; otherwise true sets tencent and false sets gg.
     */
    fun setFrom(isTc: Boolean) {
        if ("3rd" != from) {
            from = if (isTc) "tencent" else "gg"
        }
    }

    /**
     * Equality compares only the two coordinates; a location without geo equals only itself.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is BookingLocation && geo != null && other.geo != null) {
            geo!![0] == other.geo!![0] && geo!![1] == other.geo!![1]
        } else other === this
    }

    /**
     * Hashes the two coordinates alone, as equals compares them.
     */
    override fun hashCode(): Int {
        var result = geo?.get(0)?.hashCode() ?: 0
        result = 31 * result + (geo?.get(1)?.hashCode() ?: 0)
        return result
    }

    companion object {

        const val TYPE_FROM = 1
        const val TYPE_TO = 2
        const val TYPE_HOME = 3
        const val TYPE_FREQUENT = 4

        @JvmStatic
        fun get(json: Any): BookingLocation {
            // Parses json.toString(), so a Gson JsonObject or a raw JSON string both work as
            // input.
            return Gson().fromJson(json.toString(), BookingLocation::class.java)
        }

        @JvmStatic
        fun getList(json: Any?): ArrayList<BookingLocation>? {
            // A null argument yields null rather than an empty list.
            return json?.let {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // BookingLocation items instead of maps.
                val listType = object : TypeToken<ArrayList<BookingLocation>>() {

                }.type
                Gson().fromJson<ArrayList<BookingLocation>>(it.toString(), listType)
            }
        }

        @JvmStatic
        fun to(extraDestination: List<BookingLocation>): String {
            val listType = object : TypeToken<ArrayList<BookingLocation>>() {

            }.type

            return Gson().toJson(extraDestination, listType)
        }
    }
}

/**
 * Returns the address of this location.
 */
fun BookingLocation.address(): String? = address
