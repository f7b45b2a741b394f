/*
 * Turns place-detail or geocoding data into a BookingLocation wrapped in a response. The Gson
 * deserializer reads an optional status, then takes the "result" object or else the first entry of
 * "results", and passes it to getBookingLocation. Three getBookingLocation overloads accept raw
 * JSON, a GeocodingResult or a PlaceDetails from the Google Maps Java client. All three store
 * longitude before latitude, pick region, country, locality and postal code from the address
 * components, remove the country from the formatted address and build a composite city key.
 * PlaceAutocompleteResponse also uses the JSON overload.
 */
package com.mivitra.mapprovider.model

import android.text.TextUtils

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.maps.model.GeocodingResult
import com.google.maps.model.PlaceDetails

import java.lang.reflect.Type

class PlaceDetailResponse : MapProviderResponse() {
    var searchDetail: BookingLocation? = null

    class PlaceDetailResponseTypeAdapter : JsonDeserializer<PlaceDetailResponse> {
        override fun deserialize(json: JsonElement, typeOfT: Type,
                                 context: JsonDeserializationContext): PlaceDetailResponse {
            val response = PlaceDetailResponse()
            try {
                val jsonObject = json.asJsonObject
                if (jsonObject.has("status")) {
                    val statusElement = jsonObject["status"]
                    response.status = statusElement.asString
                }
                // getAsJsonObject yields null when "result" is absent, which is what sends parsing
                // to the "results" fallback.
                var searchDetailObject = jsonObject.getAsJsonObject("result")
                if (searchDetailObject == null) {
                    // If "results" is missing as well, size() throws and searchDetail stays null.
                    val results = json.asJsonObject.getAsJsonArray("results")
                    searchDetailObject = if (results.size() > 0) results.get(0).asJsonObject else null
                }
                // An empty "results" array leaves null here, so the !! throws and the response
                // keeps only its status.
                response.searchDetail = getBookingLocation(searchDetailObject!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return response
        }
    }

    companion object {
        /**
         * "geometry.location" with "lng" and "lat", "address_components" and "formatted_address"
         * must all be present or this throws; "vicinity" is optional.
         */
        fun getBookingLocation(searchDetailObject: JsonObject): BookingLocation {
            val searchDetail = BookingLocation()
            val geometryObject = searchDetailObject.getAsJsonObject("geometry")
            val locationObject = geometryObject.getAsJsonObject("location")
            // The order is [longitude, latitude], so lat 12.5 and lng 77.5 give [77.5, 12.5].
            val geo = DoubleArray(2)
            geo[0] = locationObject["lng"].asDouble
            geo[1] = locationObject["lat"].asDouble
            searchDetail.geo = geo
            var cityName: String? = null
            var country: String? = null
            var locality: String? = null
            // A component can list several types, and each match assigns its value, so a later
            // component of the same type overwrites an earlier one.
            for (componentElement in searchDetailObject.getAsJsonArray("address_components")) {
                val componentObject = componentElement.asJsonObject
                val typeList = componentObject.getAsJsonArray("types")
                for (typeElement in typeList) {
                    val type = typeElement.asString
                    // The first-level administrative area becomes cityName, while locality feeds
                    // only the city key.
                    when (type) {
                        "administrative_area_level_1" -> cityName = componentObject["long_name"].asString
                        "country" -> country = componentObject["long_name"].asString
                        "locality" -> locality = componentObject["long_name"].asString
                        "postal_code" -> searchDetail.zipCode = componentObject["long_name"].asString
                    }
                }
            }
            var srcAddress = searchDetailObject["formatted_address"].asString
            // Every ", country" substring is removed, so "Street, Town, Land" with country "Land"
            // becomes "Street, Town". A country at the very start has no leading comma and is
            // kept.
            if (!TextUtils.isEmpty(country)) {
                srcAddress = srcAddress.replace(", $country", "")
            }
            searchDetail.address = srcAddress
            if (searchDetailObject.has("vicinity")) {
                searchDetail.vicinity = searchDetailObject["vicinity"].asString
            }
            searchDetail.cityName = cityName
            // The key is zip_locality_cityName_country, with missing parts left blank. For
            // example, zip 10001, no locality, region R and country C give "10001__R_C".
            searchDetail.city = ((if (TextUtils.isEmpty(searchDetail.zipCode)) "" else searchDetail.zipCode) + "_" +
                    (if (TextUtils.isEmpty(locality)) "" else locality) + "_" +
                    (if (TextUtils.isEmpty(cityName)) "" else cityName) + "_" +
                    if (TextUtils.isEmpty(country)) "" else country)
            return searchDetail
        }

        /**
         * Same mapping for a GeocodingResult, except that a null geometry leaves geo unset instead
         * of throwing, and vicinity is not copied.
         */
        fun getBookingLocation(result: GeocodingResult): BookingLocation {
            val searchDetail = BookingLocation()
            val geometry = result.geometry
            if (geometry != null) {
                val geo = DoubleArray(2)
                geo[0] = geometry.location.lng
                geo[1] = geometry.location.lat
                searchDetail.geo = geo
            }
            var cityName: String? = null
            var country: String? = null
            var locality: String? = null
            for (componentObject in result.addressComponents) {
                val typeList = componentObject.types
                for (type in typeList) {
                    // Matching goes through each type's toString(), so only types whose text
                    // equals these strings are picked up.
                    when (type.toString()) {
                        "administrative_area_level_1" -> cityName = componentObject.longName
                        "country" -> country = componentObject.longName
                        "locality" -> locality = componentObject.longName
                        "postal_code" -> searchDetail.zipCode = componentObject.longName
                    }
                }
            }
            var srcAddress = result.formattedAddress
            if (!TextUtils.isEmpty(country)) {
                srcAddress = srcAddress.replace(", $country", "")
            }
            searchDetail.cityName = cityName
            searchDetail.address = srcAddress
            searchDetail.city = ((if (TextUtils.isEmpty(searchDetail.zipCode)) "" else searchDetail.zipCode) + "_" +
                    (if (TextUtils.isEmpty(locality)) "" else locality) + "_" +
                    (if (TextUtils.isEmpty(cityName)) "" else cityName) + "_" +
                    if (TextUtils.isEmpty(country)) "" else country)
            return searchDetail
        }

        /**
         * Same mapping as the GeocodingResult overload, except that it also copies vicinity.
         */
        fun getBookingLocation(result: PlaceDetails): BookingLocation {
            val searchDetail = BookingLocation()
            val geometry = result.geometry
            if (geometry != null) {
                val geo = DoubleArray(2)
                geo[0] = geometry.location.lng
                geo[1] = geometry.location.lat
                searchDetail.geo = geo
            }
            var cityName: String? = null
            var country: String? = null
            var locality: String? = null
            for (componentObject in result.addressComponents) {
                val typeList = componentObject.types
                for (type in typeList) {
                    when (type.toString()) {
                        "administrative_area_level_1" -> cityName = componentObject.longName
                        "country" -> country = componentObject.longName
                        "locality" -> locality = componentObject.longName
                        "postal_code" -> searchDetail.zipCode = componentObject.longName
                    }
                }
            }
            var srcAddress = result.formattedAddress
            if (!TextUtils.isEmpty(country)) {
                srcAddress = srcAddress.replace(", $country", "")
            }
            searchDetail.cityName = cityName
            searchDetail.address = srcAddress
            searchDetail.vicinity = result.vicinity
            searchDetail.city = ((if (TextUtils.isEmpty(searchDetail.zipCode)) "" else searchDetail.zipCode) + "_" +
                    (if (TextUtils.isEmpty(locality)) "" else locality) + "_" +
                    (if (TextUtils.isEmpty(cityName)) "" else cityName) + "_" +
                    if (TextUtils.isEmpty(country)) "" else country)
            return searchDetail
        }
    }
}
