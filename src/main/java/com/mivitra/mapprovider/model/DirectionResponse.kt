/*
 * Turns a directions JSON reply into a DirectionResponse holding the chosen route's distance,
 * duration, encoded overview polyline and bounds. It sums leg distances and durations for each
 * route and keeps the route with the least distance, breaking ties by shorter duration. It then
 * reads the polyline and bounds from that route. Any parse error is printed and the partly filled
 * object is returned, so fields may keep their defaults.
 */
package com.mivitra.mapprovider.model

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class DirectionResponse : MapProviderResponse() {
    var distance = 0.0
    var duration: Long = 0
    var bounds: LatLngBounds? = null
    var overview_polyline: String? = null

    class DirectionResponseTypeAdapter : JsonDeserializer<DirectionResponse> {
        override fun deserialize(
            json: JsonElement, typeOfT: Type,
            context: JsonDeserializationContext
        ): DirectionResponse {
            val directionResponse = DirectionResponse()
            try {
                val obj = json.asJsonObject
                if (obj.has("status")) {
                    directionResponse.status = obj.get("status").asString
                }
                val array = obj.getAsJsonArray("routes")
                // try to choose shortest route and shortest time
                var minDistance = Double.MAX_VALUE
                var minDuration = Long.MAX_VALUE
                var bestIndex = 0
                // Example: routes totalling 5000 m/600 s and 5000 m/540 s pick index 1, since
                // equal distance falls back to the lower duration.
                for ((index, value) in array.withIndex()) {
                    val route = value.asJsonObject
                    val legs = route.getAsJsonArray("legs")
                    var routeDistance = 0.0
                    var routeDuration: Long = 0
                    for (leg in legs) {
                        val legObject = leg.asJsonObject
                        routeDistance += legObject.getAsJsonObject("distance").get("value").asDouble
                        // Duration is read as a double and then truncated, so 12.9 becomes 12.
                        routeDuration += legObject.getAsJsonObject("duration").get("value")
                            .asDouble.toLong()
                    }
                    // Strict comparisons keep the earliest route when distance and duration both
                    // tie.
                    if (minDistance > routeDistance || minDistance == routeDistance && minDuration > routeDuration) {
                        minDistance = routeDistance
                        minDuration = routeDuration
                        bestIndex = index
                    }
                }
                // With an empty routes array these stay at Double.MAX_VALUE and Long.MAX_VALUE,
                // and array[bestIndex] below throws into the handler.
                directionResponse.distance = minDistance
                directionResponse.duration = minDuration
                val bestRoute = array[bestIndex].asJsonObject
                directionResponse.overview_polyline = bestRoute.getAsJsonObject("overview_polyline")
                    .get("points").asString
                val bounds = bestRoute.getAsJsonObject("bounds")
                val northeast = bounds.getAsJsonObject("northeast")
                val southwest = bounds.getAsJsonObject("southwest")
                val southwestPoint = LatLng(
                    southwest["lat"].asDouble,
                    southwest["lng"].asDouble
                )
                val northeastPoint = LatLng(
                    northeast["lat"].asDouble,
                    northeast["lng"].asDouble
                )
                // LatLngBounds takes the southwest corner first, hence the two points built above.
                directionResponse.bounds = LatLngBounds(southwestPoint, northeastPoint)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return directionResponse
        }
    }
}
