/*
 * Holds small geometry helpers and a point-in-region test. contains reads latitude,longitude
 * vertices from an app asset on every call. isInPolygon then counts how many edges an eastward ray
 * from the point crosses, using isRayCrossingSegment for each edge.
 */
package com.mivitra.mapprovider.map

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object MathUtils {
    private const val CHINA_POLYGON_FILE = "china_polygon.txt"
    @JvmStatic
    fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        return Math.sqrt(Math.pow(x1 - x2.toDouble(), 2.0) + Math.pow(y1 - y2.toDouble(), 2.0)).toFloat()
    }

    @JvmStatic
    fun degreesToRadians(degrees: Float): Float {
        return (degrees.toDouble() * Math.PI).toFloat() / 180f
    }

    @JvmStatic
    fun radiansToDegrees(radians: Float): Float {
        return ((radians * 180f).toDouble() / Math.PI).toFloat()
    }

    @JvmStatic
    fun normalizeRadians(angleRadians: Float): Float {
        var angleRadians = angleRadians
        if (angleRadians < 0 || angleRadians > 2 * Math.PI) {
            angleRadians = if (angleRadians < 0) {
                Math.abs(2.0 * Math.PI).toFloat() - Math.abs(angleRadians)
            } else {
                Math.abs(angleRadians) - Math.abs(2.0 * Math.PI).toFloat()
            }
        }
        return angleRadians
    }

    @JvmStatic
    fun contains(context: Context, location: LatLng?): Boolean {
        location ?: return false // within China location check
        var reader: BufferedReader? = null
        val polygon = ArrayList<LatLng>()
        try {
            reader = BufferedReader(
                    InputStreamReader(context.assets.open(CHINA_POLYGON_FILE), "UTF-8"))

            // Each line must hold latitude then longitude, separated by a comma. A line that does
            // not parse throws out of this method, since only IOException is caught here.
            reader.readLines().forEach {
                val arrayString = it.split(",".toRegex()).dropLastWhile { part -> part.isEmpty() }.toTypedArray()
                val polygonLatLng = LatLng(arrayString[0].toDouble(), arrayString[1].toDouble())
                polygon.add(polygonLatLng)
            }

        } catch (e: IOException) {
            // Ignored
        } finally {
            if (reader != null) {
                try {
                    reader.close()
                } catch (e: IOException) {
                    // Ignored as this is just closing the reader.
                }
            }
        }
        return isInPolygon(location, polygon)
    }

    /**
     * Tests whether a ray from the point toward increasing longitude crosses the edge from first
     * to second. Here x stands for latitude and y for longitude, so the edge is sorted by latitude
     * first.
     */
    private fun isRayCrossingSegment(point: LatLng, first: LatLng, second: LatLng): Boolean {
        var y1 = first.longitude
        var x1 = first.latitude
        var y2 = second.longitude
        var x2 = second.latitude
        var px = point.longitude
        var py = point.latitude


        if (x1 > x2) { // Edges should be ordered such that x1 <= x2.
            var temp = x1
            x1 = x2
            x2 = temp
            temp = y1
            y1 = y2
            y2 = temp
        }
        // Shift longitudes into the positive range when any of them is negative.
        if (px < 0 || y1 < 0 || y2 < 0) {
            px += 360.0
            y1 += 360.0
            y2 += 360.0
        }

        // Move the point slightly off a vertex latitude.
        if (py == x1 || py == x2) {
            py += 1e-08
        }
        // Test some components first, for quick return if they fail.
        if (py > x2 || py < x1 || px > Math.max(y1, y2)) {
            return false
        }
        // A point inside the edge's latitude span and west of both ends always has its eastward
        // ray cross the edge.
        if (px < Math.min(y1, y2)) {
            return true
        }

        // Test the hard one.
        val pointSlope = if (y1 != px) (py - x1) / (px - y1) else Double.POSITIVE_INFINITY

        val edgeSlope = if (y1 != y2) (x2 - x1) / (y2 - y1) else Double.POSITIVE_INFINITY

        return pointSlope >= edgeSlope
    }

    /**
     * Closes the ring with i % n: with three vertices the edges are 0-1, 1-2 and 2-0. An odd
     * crossing count means the point is inside.
     */
    private fun isInPolygon(point: LatLng, polygon: ArrayList<LatLng>): Boolean {
        var p1: LatLng
        var p2: LatLng
        var intersecters = 0
        val n = polygon.size
        var i = 0
        if (n == 0) return false
        p1 = polygon[i]
        i++
        while (i <= n) {
            p2 = polygon[i % n]
            if (isRayCrossingSegment(point, p1, p2)) intersecters++
            p1 = p2
            i++
        }
        return (intersecters % 2 == 1)
    }
}
