/*
 * Turns a distance-matrix JSON reply into a DistanceMatrixResponse. When rows are present, each
 * row is represented by its last element's distance and duration. The row with the smallest
 * distance wins, with ties going to the shorter duration, and every element is also summed into
 * the totals. Without rows it copies four values from a data object instead. Errors are printed
 * and the partly filled response is returned.
 */
package com.mivitra.mapprovider.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class DistanceMatrixResponse : MapProviderResponse() {
    var distance = 0.0
    var duration: Long = 0
    var totalDistance = 0.0
    var totalDuration: Long = 0

    class DistanceMatrixResponseTypeAdapter : JsonDeserializer<DistanceMatrixResponse> {
        override fun deserialize(
            json: JsonElement, typeOfT: Type,
            context: JsonDeserializationContext
        ): DistanceMatrixResponse {
            val matrixResponse = DistanceMatrixResponse()
            try {
                val obj = json.asJsonObject
                if (obj.has("status")) {
                    matrixResponse.status = obj.get("status").asString
                }
                if (obj.has("rows")) {
                    val array = obj.getAsJsonArray("rows")
                    var minDistance = Double.MAX_VALUE
                    var minDuration = Long.MAX_VALUE
                    var totalDistance = 0.0
                    var totalDuration: Long = 0
                    for (value in array) {
                        val row = value.asJsonObject
                        val elements = row.getAsJsonArray("elements")
                        var elementDistance = 0.0
                        var elementDuration: Long = 0
                        // Each pass overwrites elementDistance, so only a row's last element
                        // competes; a row with no elements competes with 0.0 and 0.
                        for (element in elements) {
                            val elementObject = element.asJsonObject
                            elementDistance = elementObject.getAsJsonObject("distance")
                                .get("value").asDouble
                            elementDuration = elementObject.getAsJsonObject("duration")
                                .get("value").asLong
                            // Totals add every element of every row, e.g. elements of 1000 m and
                            // 2500 m give 3500.
                            totalDistance += elementObject.getAsJsonObject("distance")
                                .get("value").asDouble
                            totalDuration += elementObject.getAsJsonObject("duration")
                                .get("value").asDouble.toLong()
                        }
                        // Strict comparisons keep the earlier row when both values tie.
                        if (minDistance > elementDistance || minDistance == elementDistance
                            && minDuration > elementDuration
                        ) {
                            minDistance = elementDistance
                            minDuration = elementDuration
                        }
                    }
                    // With an empty rows array these are left at Double.MAX_VALUE and
                    // Long.MAX_VALUE while the totals stay 0.
                    matrixResponse.distance = minDistance
                    matrixResponse.duration = minDuration
                    matrixResponse.totalDistance = totalDistance
                    matrixResponse.totalDuration = totalDuration
                } else {
                    // In this fallback shape, distance and duration fill the totals and distance1
                    // and duration1 fill the single values; a missing data key throws into the
                    // handler.
                    matrixResponse.totalDistance = obj.getAsJsonObject("data")["distance"].asDouble
                    matrixResponse.distance = obj.getAsJsonObject("data")["distance1"].asDouble
                    matrixResponse.totalDuration =
                        obj.getAsJsonObject("data")["duration"].asLong
                    matrixResponse.duration = obj.getAsJsonObject("data")["duration1"].asLong
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return matrixResponse
        }
    }
}
