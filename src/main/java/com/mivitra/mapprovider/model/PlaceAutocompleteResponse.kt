/*
 * Converts a JSON body with an optional "status" string and a "predictions" array into a
 * PlaceAutocompleteResponse through a Gson JsonDeserializer. Each prediction becomes a
 * PlaceAutocomplete. When a prediction embeds a "result" object,
 * PlaceDetailResponse.getBookingLocation turns it into that suggestion's location. Any failure is
 * caught and printed, so the caller still gets a response holding whatever was set before the
 * error.
 */
package com.mivitra.mapprovider.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class PlaceAutocompleteResponse : MapProviderResponse() {
    var autocompleteList: ArrayList<PlaceAutocomplete>? = null

    class PlaceDetailAutocompleteTypeAdapter : JsonDeserializer<PlaceAutocompleteResponse> {
        override fun deserialize(json: JsonElement, typeOfT: Type,
                                 context: JsonDeserializationContext): PlaceAutocompleteResponse? {
            val response = PlaceAutocompleteResponse()
            try {
                val jsonObject = json.asJsonObject
                if (jsonObject.has("status")) {
                    val statusElement = jsonObject["status"]
                    response.status = statusElement.asString
                }
                // Without "predictions" this is null and the loop throws, so autocompleteList
                // stays null rather than empty.
                val resultList = jsonObject.getAsJsonArray("predictions")
                val lstAutocompletePredictions = ArrayList<PlaceAutocomplete>()
                for (result in resultList) {
                    val prediction = result.getAsJsonObject()
                    // A prediction without "place_id" gets an empty id, but one without
                    // "description" throws and the whole list is lost.
                    val autocompletePlacesId = if (prediction.has("place_id")) prediction["place_id"].asString else ""
                    val autocompleteDescription = prediction["description"].asString
                    val autocompletePlace = PlaceAutocomplete(autocompletePlacesId, autocompleteDescription)
                    val searchDetailObject = if (prediction.has("result")) prediction.getAsJsonObject("result") else null
                    if (searchDetailObject != null) {
                        autocompletePlace.searchDetail = PlaceDetailResponse.getBookingLocation(searchDetailObject)
                    }
                    lstAutocompletePredictions.add(autocompletePlace)
                }
                response.autocompleteList = lstAutocompletePredictions
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return response
        }
    }
}
